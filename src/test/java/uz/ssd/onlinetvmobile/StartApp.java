/*
 * Starts the app the way a launcher would and follows it to the dashboard. The launcher activity
 * is resolved from the manifest, each screen is built with launch, and the intent that screen
 * starts is awaited and launched in turn until a MainActivity is reached. The dashboard is then
 * polled until every list in ROWS has an adapter. Its visible texts are printed by printTexts,
 * each title from TITLES is printed with its row's count, and the decor view is drawn to a PNG.
 * Nothing is asserted, so the run fails only when a wait gives up or a call throws.
 */
package uz.ssd.onlinetvmobile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * README command 3, kept out of the default test run: the host's part of starting the app.
 * Robolectric stands in for the device; the launcher activity is resolved as Android's launcher
 * does and started against the backend replacement of README command 2, which must be running.
 * Once the dashboard has filled its rows, the texts on the screen are printed and a picture of it
 * is saved to target/dashboard.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    /**
     * ROWS and TITLES are paired by index: ROWS[i] is the list under the title TITLES[i], so both
     * arrays must keep the same order and length.
     */
    private static final int[] ROWS = {R.id.newMediaList, R.id.filmsList, R.id.cartoonsList,
            R.id.serialsList, R.id.tvShowsList, R.id.freeList};
    private static final int[] TITLES = {R.id.newTitle, R.id.filmsTitle, R.id.cartoonsTitle,
            R.id.serialsTitle, R.id.tvShowsTitle, R.id.freeTitle};

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // setPackage limits the query to this app's own activities.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        List<ResolveInfo> launchers = context.getPackageManager().queryIntentActivities(intent, 0);
        // The first match is used, and with no launcher activity get(0) throws. Setting the class
        // name makes the intent explicit, which launch requires.
        intent.setClassName(context, launchers.get(0).activityInfo.name);

        // Each screen that the app opens is started in turn until the dashboard is up.
        Activity activity = launch(intent);
        while (!(activity instanceof MainActivity)) {
            final Activity current = activity;
            final Intent[] next = new Intent[1];
            // The lambda can capture only effectively final variables, so the screen is copied to
            // a final local and the found intent is passed out through a one-element array.
            AppTestSupport.waitFor("the next screen (is the backend of README command 2 running?)", () -> {
                next[0] = shadowOf(current).getNextStartedActivity();
                return next[0] != null;
            });
            // Screens are never finished here, and each new one is simply built from the recorded
            // intent.
            activity = launch(next[0]);
        }
        final Activity dashboard = activity;
        AppTestSupport.waitFor("the dashboard rows", () -> {
            for (int row : ROWS) {
                // A row counts as filled once its RecyclerView has an adapter, even an empty one.
                if (((RecyclerView) dashboard.findViewById(row)).getAdapter() == null) {
                    return false;
                }
            }
            return true;
        });

        View screen = dashboard.getWindow().getDecorView();
        printTexts(screen);
        for (int i = 0; i < ROWS.length; i++) {
            System.out.println(((TextView) dashboard.findViewById(TITLES[i])).getText() + ": "
                    + ((RecyclerView) dashboard.findViewById(ROWS[i])).getAdapter().getItemCount() + " media");
        }
        // The decor view's size comes from the @Config qualifiers: 360 by 640 dp at xhdpi, which
        // is twice that in pixels, 720 by 1280 px. NATIVE graphics mode is what makes the drawing
        // real.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and if the target folder does not exist
        // FileOutputStream throws.
        File png = new File("target/dashboard.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + png.getAbsolutePath());
    }

    @SuppressWarnings("unchecked")
    private static Activity launch(Intent intent) throws ClassNotFoundException {
        // Only explicit intents work here: for an intent without a class name getComponent() is
        // null, and this line throws.
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        System.out.println("started " + screen.getSimpleName());
        // setup() runs the activity through create, start, post-create, resume and visible, so a
        // screen it starts at once is already recorded when the loop polls.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void printTexts(View view) {
        // Returning on anything not VISIBLE skips whole GONE or INVISIBLE subtrees, so their texts
        // are not printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // TextViews with empty text are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
