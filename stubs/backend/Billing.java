// Backend replacement used for development and tests, not the real service: a plain stand-in for
// the card/phone payment provider.
package backend;

import java.security.SecureRandom;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Payments of the stand-in provider. A payment is created pending and nothing in the server ever
 * marks it paid: only a test's own call to {@link #markPaid(String)} does.
 *
 * The payments are kept as text in the JVM's system properties, locked on that shared object, so
 * that a test running in another class loader than the server (Robolectric loads test classes in
 * its own sandbox) still marks the payments the server sees. One payment is the property
 * "backend.billing.payment.ID" = "amount:paid:credited" (paid and credited are 0 or 1).
 */
public final class Billing {

    private static final String PREFIX = "backend.billing.payment.";
    private static final String LAST = "backend.billing.last";
    private static final SecureRandom RANDOM = new SecureRandom();

    private Billing() {
    }

    /** Marks a payment paid, as if the provider had confirmed it. For tests only. */
    public static synchronized void markPaid(String paymentId) {
        Properties shared = System.getProperties();
        synchronized (shared) {
            int[] payment = read(paymentId);
            if (payment == null) {
                throw new IllegalArgumentException("unknown payment " + paymentId);
            }
            payment[1] = 1;
            write(paymentId, payment);
        }
    }

    /** The id of the payment created last, or null when there is none yet. For tests. */
    public static synchronized String lastPaymentId() {
        return System.getProperty(LAST);
    }

    /** payByCard (35). */
    static JSONObject payByCard(int amount) throws JSONException {
        return create(amount);
    }

    /** payByPhone (36). */
    static JSONObject payByPhone(int amount) throws JSONException {
        return create(amount);
    }

    /**
     * confirmPayment (37): the SMS code must be six digits (the app's SMS dialog lets longer codes
     * through). The answer says whether the provider has marked the payment paid.
     */
    static JSONObject confirm(String paymentId, String smsCode) throws JSONException {
        int[] payment = ownPayment(paymentId);
        requireDigits(smsCode, 6, 6, "Неверный код из SMS");
        return new JSONObject().put("status", "success").put("payment_id", paymentId)
                .put("paid", payment[1] == 1);
    }

    /**
     * Hands over the amount of the payment once it is paid: the first call after markPaid gives
     * the amount, every other call 0.
     */
    static int credit(String paymentId) {
        Properties shared = System.getProperties();
        synchronized (shared) {
            int[] payment = ownPayment(paymentId);
            if (payment[1] == 0 || payment[2] == 1) {
                return 0;
            }
            payment[2] = 1;
            write(paymentId, payment);
            return payment[0];
        }
    }

    private static JSONObject create(int amount) throws JSONException {
        byte[] bytes = new byte[8];
        RANDOM.nextBytes(bytes);
        StringBuilder id = new StringBuilder("pay-");
        for (byte b : bytes) {
            id.append(String.format("%02x", b));
        }

        Properties shared = System.getProperties();
        synchronized (shared) {
            write(id.toString(), new int[]{amount, 0, 0});
            shared.setProperty(LAST, id.toString());
        }
        // the SMS code would be sent to the phone here
        return new JSONObject().put("status", "success").put("payment_id", id.toString());
    }

    /** The payment of the id (the app sends only ids it was given for its own account). */
    private static int[] ownPayment(String paymentId) {
        int[] payment = read(paymentId);
        if (payment == null) {
            throw ApiError.notFound("Платёж не найден");
        }
        return payment;
    }

    /** Spaces, dashes, brackets, slashes and a plus of formatted input are ignored. */
    private static void requireDigits(String value, int min, int max, String message) {
        String digits = value == null ? "" : value.replaceAll("[\\s\\-()/+]", "");
        if (digits.length() < min || digits.length() > max || !digits.matches("[0-9]+")) {
            throw ApiError.badInput(message);
        }
    }

    /** {amount, paid, credited}, or null for an unknown id. */
    private static int[] read(String paymentId) {
        String text = paymentId == null ? null : System.getProperty(PREFIX + paymentId);
        if (text == null) {
            return null;
        }
        String[] parts = text.split(":");
        int[] payment = new int[3];
        for (int i = 0; i < 3; i++) {
            payment[i] = Integer.parseInt(parts[i]);
        }
        return payment;
    }

    private static void write(String paymentId, int[] payment) {
        System.setProperty(PREFIX + paymentId, payment[0] + ":" + payment[1] + ":" + payment[2]);
    }
}
