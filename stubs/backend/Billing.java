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
 * "backend.billing.payment.ID" = "account:amount:paid:credited" (paid and credited are 0 or 1).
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
            payment[2] = 1;
            write(paymentId, payment);
        }
    }

    /** The id of the payment created last, or null when there is none yet. For tests. */
    public static synchronized String lastPaymentId() {
        return System.getProperty(LAST);
    }

    /** payByCard (35): all four values are checked before a payment is created. */
    static JSONObject payByCard(int accountId, String phone, String cardNumber, String cardDate, int amount)
            throws JSONException {
        requireDigits(cardNumber, 16, 16, "Неверный номер карты");
        requireDigits(cardDate, 4, 4, "Неверный срок действия карты");
        return create(accountId, phone, amount);
    }

    /** payByPhone (36). */
    static JSONObject payByPhone(int accountId, String phone, int amount) throws JSONException {
        return create(accountId, phone, amount);
    }

    /**
     * confirmPayment (37): the payment must be the account's own and the SMS code six digits. The
     * answer says whether the provider has marked it paid.
     */
    static JSONObject confirm(int accountId, String paymentId, String smsCode) throws JSONException {
        int[] payment = ownPayment(accountId, paymentId);
        requireDigits(smsCode, 6, 6, "Неверный код из SMS");
        return new JSONObject().put("status", "success").put("payment_id", paymentId)
                .put("paid", payment[2] == 1);
    }

    /**
     * Hands over the amount of the account's payment once it is paid: the first call after
     * markPaid gives the amount, every other call 0.
     */
    static int credit(int accountId, String paymentId) {
        Properties shared = System.getProperties();
        synchronized (shared) {
            int[] payment = ownPayment(accountId, paymentId);
            if (payment[2] == 0 || payment[3] == 1) {
                return 0;
            }
            payment[3] = 1;
            write(paymentId, payment);
            return payment[1];
        }
    }

    private static JSONObject create(int accountId, String phone, int amount) throws JSONException {
        // the app's card form sends the phone's plus sign as the word "plus"
        requireDigits(phone == null ? null : phone.replaceFirst("^plus", ""), 9, 12, "Неверный номер телефона");
        if (amount <= 0) {
            throw ApiError.badInput("Неверная сумма");
        }
        byte[] bytes = new byte[8];
        RANDOM.nextBytes(bytes);
        StringBuilder id = new StringBuilder("pay-");
        for (byte b : bytes) {
            id.append(String.format("%02x", b));
        }

        Properties shared = System.getProperties();
        synchronized (shared) {
            write(id.toString(), new int[]{accountId, amount, 0, 0});
            shared.setProperty(LAST, id.toString());
        }
        // the SMS code would be sent to the phone here
        return new JSONObject().put("status", "success").put("payment_id", id.toString());
    }

    private static int[] ownPayment(int accountId, String paymentId) {
        int[] payment = read(paymentId);
        if (payment == null) {
            throw ApiError.notFound("Платёж не найден");
        }
        if (payment[0] != accountId) {
            throw ApiError.badInput("Платёж принадлежит другому пользователю");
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

    /** {account, amount, paid, credited}, or null for an unknown id. */
    private static int[] read(String paymentId) {
        String text = paymentId == null ? null : System.getProperty(PREFIX + paymentId);
        if (text == null) {
            return null;
        }
        String[] parts = text.split(":");
        int[] payment = new int[4];
        for (int i = 0; i < 4; i++) {
            payment[i] = Integer.parseInt(parts[i]);
        }
        return payment;
    }

    private static void write(String paymentId, int[] payment) {
        System.setProperty(PREFIX + paymentId, payment[0] + ":" + payment[1] + ":" + payment[2] + ":" + payment[3]);
    }
}
