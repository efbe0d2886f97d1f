/*
 * Base class for Robolectric tests that drive the real screens against a stub backend. startFresh
 * runs before each test and clears the static user and banner state, so no test inherits a
 * sign-in. Screens are started with buildActivity(...).setup() and driven through their views.
 * Server replies are awaited by repeatedly idling the main looper until a condition holds, and
 * answered does this by watching the threads a step creates. Higher-level flows such as signIn,
 * signUpFresh and startUp are built from these pieces.
 */
package uz.ssd.onlinetvmobile;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import backend.StubServer;
import uz.ssd.onlinetvmobile.database.DBHelper;
import uz.ssd.onlinetvmobile.utils.Consts;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the app tests: the backend replacement runs in this JVM, every test starts
 * signed out with empty storage, and server answers are awaited on the main looper.
 */
public abstract class AppTestSupport {

    @Before
    public void startFresh() {
        StubServer.ensureStarted();
        // These statics live as long as the JVM, so without this reset a user or banners from an
        // earlier test would carry into the next one.
        Consts.CURRENT_USER = null;
        Consts.BANNERS = null;
        // The helpers share one static connection; it is reopened on this test's database file.
        new DBHelper(RuntimeEnvironment.getApplication()).close();
    }

    /** Runs the main looper until the condition holds (server answers arrive there). */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // After 20 seconds without the condition, fail throws an AssertionError and stops the
        // loop.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            // idle() runs the tasks already posted to the main looper, which is where results
            // reach the screens. The short sleep gives background threads time to progress between
            // checks.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // One final idle runs whatever the last completed work posted, so the screen state is
        // settled before the caller asserts on it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the step and waits until the server calls it made (ServerAPI's unnamed threads) are answered. */
    protected static void answered(Runnable step) {
        // Threads are snapshotted before the step runs, so only threads the step creates are
        // waited for.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        step.run();
        List<Thread> calls = Thread.getAllStackTraces().keySet().stream()
                .filter(t -> !before.contains(t) && t.getName().matches("Thread-\\d+")).collect(Collectors.toList());
        waitFor("the server answers", () -> calls.stream().noneMatch(Thread::isAlive));
    }

    /** Waits until the activity starts another screen and returns that intent. */
    protected static Intent waitForStarted(Activity from, Class<? extends Activity> screen) {
        // A one-element array lets the lambda hand the found intent back to this method.
        final Intent[] started = new Intent[1];
        waitFor(screen.getSimpleName() + " to start", () -> {
            // getNextStartedActivity removes the intent from the shadow's queue, so each call of
            // this method sees only starts it has not seen before.
            started[0] = shadowOf(from).getNextStartedActivity();
            return started[0] != null;
        });
        assertNotNull(started[0].getComponent());
        assertEquals(screen.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    /** Waits until the activity starts another screen for a result and returns that request. */
    protected static ShadowActivity.IntentForResult waitForStartedForResult(Activity from, Class<? extends Activity> screen) {
        final ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        waitFor(screen.getSimpleName() + " to start for a result", () -> {
            // As with plain starts, this consumes the request, so a later wait only sees newer
            // requests.
            started[0] = shadowOf(from).getNextStartedActivityForResult();
            return started[0] != null;
        });
        assertEquals(screen.getName(), started[0].intent.getComponent().getClassName());
        return started[0];
    }

    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup() moves the activity through create, start and resume, so its views exist and any
        // requests made in onCreate have already been sent.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
    }

    /** Signs in through the sign-in screen, as every screen that needs a user does. */
    protected static void signIn(String email, String password) {
        SignInActivity signIn = start(SignInActivity.class);
        type(signIn, R.id.emailInput, email);
        type(signIn, R.id.passwordInput, password);
        click(signIn, R.id.signInBtn);
        // The sign-in screen finishes once the server accepts the credentials, and the result code
        // then confirms it was a success rather than a cancel.
        waitFor("sign-in", signIn::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
    }

    /** Runs the start-up screen until it opens the dashboard (genres, countries, regions stored). */
    protected static Intent startUp() {
        LaunchActivity launch = start(LaunchActivity.class);
        return waitForStarted(launch, MainActivity.class);
    }

    /** Signs up a fresh account on the sign-up screen (ageIndex -1: no parental control); it stays signed in. */
    protected static String signUpFresh(String password, int ageIndex) {
        // nanoTime makes each address unique, so repeated sign-ups against the same stub server do
        // not collide.
        String email = "user" + System.nanoTime() + "@example.com";
        SignUpActivity signUp = start(SignUpActivity.class);
        type(signUp, R.id.emailInput, email);
        type(signUp, R.id.passwordInput, password);
        // The child-age spinner is set only after the parental-control box is ticked.
        if (ageIndex >= 0) {
            click(signUp, R.id.parentControlCB);
            ((Spinner) signUp.findViewById(R.id.childAgeSpinner)).setSelection(ageIndex);
        }
        click(signUp, R.id.termsCB);
        click(signUp, R.id.signUpBtn);
        // Reaching the dashboard is the signal that sign-up succeeded and left the user signed in.
        waitForStarted(signUp, MainActivity.class);
        return email;
    }

    /** The row of a list at the position, after a layout pass tall enough for every row. */
    protected static View row(RecyclerView list, int position) {
        // An exact 1080×4000 measure gives room to lay out every row of a short list. A row that
        // was not laid out has no view holder, and this line then throws.
        list.measure(makeMeasureSpec(1080, EXACTLY), makeMeasureSpec(4000, EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Swipes the list up by half its height, as a user does, and waits for the pages that this asks for. */
    protected static void swipeUp(RecyclerView list) {
        // Half the height is a partial scroll, which can trigger loading the next page. answered
        // waits for those requests to finish.
        answered(() -> list.scrollBy(0, list.getHeight() / 2));
    }

    /** Whether the list's last item has been laid out, so that the user can reach it. */
    protected static boolean lastReachable(RecyclerView list) {
        // When the adapter is empty, the position is -1, no holder exists, and the result is
        // false.
        return list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1) != null;
    }

    protected static String rowText(RecyclerView list, int position, int textId) {
        return ((TextView) row(list, position).findViewById(textId)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
