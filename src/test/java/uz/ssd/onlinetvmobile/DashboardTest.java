/*
 * Drives the dashboard screen against the stub server's data. dashboard() waits until all six row
 * lists have adapters and the banner indicator has children. The tests then check the row sizes,
 * the indicator following the banner slider, that each row's "show all" button and last tile open
 * a media list with the row's category and heading, and that the menu buttons open the main
 * screens.
 */
package uz.ssd.onlinetvmobile;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The dashboard's banners and rows, its "show all" links and the main menu. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest extends AppTestSupport {

    /** List, heading and "show all" button of each row; CATEGORIES holds what each row opens. */
    private static final int[][] ROWS = {
            {R.id.newMediaList, R.id.newTitle, R.id.newMoreBtn},
            {R.id.filmsList, R.id.filmsTitle, R.id.filmsMoreBtn},
            {R.id.cartoonsList, R.id.cartoonsTitle, R.id.cartoonsMoreBtn},
            {R.id.serialsList, R.id.serialsTitle, R.id.serialsMoreBtn},
            {R.id.tvShowsList, R.id.tvShowsTitle, R.id.tvShowsMoreBtn},
            {R.id.freeList, R.id.freeTitle, R.id.freeMoreBtn}};
    /**
     * Indexes match ROWS, so entry i is the category expected from row i's buttons.
     */
    private static final String[] CATEGORIES = {"ALL", "MOVIE", "CARTOON", "SERIAL", "TVSHOW", "FREE"};

    /** Starts the dashboard and waits for the banners and all six rows. */
    private static MainActivity dashboard() {
        MainActivity main = start(MainActivity.class);
        waitFor("the banners and rows", () -> {
            for (int[] row : ROWS) {
                // A row's adapter is set only once its data has arrived, so a missing adapter
                // means that row is still loading.
                if (((RecyclerView) main.findViewById(row[0])).getAdapter() == null) {
                    return false;
                }
            }
            // The indicator gets one button per banner, so a non-empty group means the banners
            // have loaded.
            return ((RadioGroup) main.findViewById(R.id.pageIndicator)).getChildCount() > 0;
        });
        return main;
    }

    /** One indicator per banner follows the slider; each row holds its category's newest media. */
    @Test
    public void bannersAndRowsComeFromTheServer() {
        MainActivity main = dashboard();
        RadioGroup indicator = (RadioGroup) main.findViewById(R.id.pageIndicator);
        ViewPager slider = (ViewPager) main.findViewById(R.id.pagerViewer);
        assertEquals(3, indicator.getChildCount());
        assertEquals(3, slider.getAdapter().getCount());
        assertTrue(((RadioButton) indicator.getChildAt(0)).isChecked());
        // Moving the slider should move the checked indicator with it, leaving only the new page
        // checked.
        slider.setCurrentItem(2);
        assertEquals(indicator.getChildAt(2).getId(), indicator.getCheckedRadioButtonId());
        assertFalse(((RadioButton) indicator.getChildAt(0)).isChecked());

        // These counts are what the stub server returns for each category, in the order of ROWS.
        int[] counts = {10, 10, 7, 2, 6, 9};
        for (int i = 0; i < ROWS.length; i++) {
            assertEquals(CATEGORIES[i], counts[i], ((RecyclerView) main.findViewById(ROWS[i][0])).getAdapter().getItemCount());
        }
    }

    /** Every "show all" button and every row's last tile open the row's category. */
    @Test
    public void showAllAndMoreTileOpenTheRowsCategory() {
        MainActivity main = dashboard();
        for (int i = 0; i < ROWS.length; i++) {
            String heading = ((TextView) main.findViewById(ROWS[i][1])).getText().toString();
            click(main, ROWS[i][2]);
            Intent list = waitForStarted(main, MediaListActivity.class);
            assertEquals(CATEGORIES[i], list.getStringExtra("category"));
            assertEquals(heading, list.getStringExtra("title"));

            RecyclerView row = (RecyclerView) main.findViewById(ROWS[i][0]);
            int last = row.getAdapter().getItemCount() - 1;
            // The last tile may sit off screen, so the row is scrolled to it before its view
            // holder is looked up.
            row.scrollToPosition(last);
            waitFor("the last tile", () -> row.findViewHolderForAdapterPosition(last) != null);
            // The last tile of every row is expected to hold a moreBtn.
            row.findViewHolderForAdapterPosition(last).itemView.findViewById(R.id.moreBtn).performClick();
            list = waitForStarted(main, MediaListActivity.class);
            assertEquals(CATEGORIES[i], list.getStringExtra("category"));
            // The title from the tile is compared without case, so it only has to match the
            // heading apart from letter case.
            assertTrue(heading.equalsIgnoreCase(list.getStringExtra("title")));
        }
    }

    /** The five main-menu buttons of a screen reach the five main screens, opened anew (not reused). */
    @Test
    public void mainMenuReachesTheMainScreens() {
        MainActivity main = start(MainActivity.class);
        int[] buttons = {R.id.menuHomeBtn, R.id.menuSearchBtn, R.id.menuCollectionsBtn, R.id.menuFavoritesBtn, R.id.menuSettingsBtn};
        List<Class<? extends Activity>> screens = Arrays.asList(MainActivity.class, SearchActivity.class,
                CollectionsActivity.class, FavoriteActivity.class, SettingsActivity.class);
        for (int i = 0; i < buttons.length; i++) {
            click(main, buttons[i]);
            Intent screen = waitForStarted(main, screens.get(i));
            // An exact comparison means CLEAR_TOP is the only flag set on the intent.
            assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, screen.getFlags());
            // Each target screen is then started from that intent, to show it opens with what the
            // menu sends.
            start(screens.get(i), screen);
        }
    }
}
