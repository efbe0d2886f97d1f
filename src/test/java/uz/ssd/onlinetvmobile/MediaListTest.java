/*
 * Covers MediaListActivity for a category and for a collection: pages loaded while scrolling, and
 * the genre filter picked in GenresActivity. chooseGenres captures the list's request and the
 * filter's answer without delivering it, and apply hands it to the list later. A test can
 * therefore pick the moment the new filter arrives, as pageOfAnEarlierFilterIsDropped does. Tests
 * that filter first store the genres through the start-up screen, because the filter screen lists
 * them from GenresDB.
 */
package uz.ssd.onlinetvmobile;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

import uz.ssd.onlinetvmobile.database.GenresDB;
import uz.ssd.onlinetvmobile.objects.Genre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Media lists of a category or a collection, their pages and the genre filter. */
@RunWith(RobolectricTestRunner.class)
public class MediaListTest extends AppTestSupport {

    private static MediaListActivity openList(Intent intent) {
        MediaListActivity list = start(MediaListActivity.class, intent);
        // count is -1 until an adapter exists, so a count above 0 means the first page has
        // arrived.
        waitFor("the first page", () -> count(list) > 0);
        return list;
    }

    private static int count(Activity list) {
        RecyclerView media = (RecyclerView) list.findViewById(R.id.mediaList);
        // Returning -1 rather than 0 keeps "no answer yet" apart from an empty answer.
        return media.getAdapter() == null ? -1 : media.getAdapter().getItemCount();
    }

    /** Runs the start-up screen, which stores the genres that the filter screen lists. */
    private static void storeGenres() {
        startUp();
        waitFor("the stored genres", () -> new GenresDB(RuntimeEnvironment.getApplication()).getGenres().size() == 7);
    }

    private static Intent category(String category) {
        // "category" picks what the list shows, and "title" is a fixed heading these tests never
        // check.
        return new Intent(RuntimeEnvironment.getApplication(), MediaListActivity.class)
                .putExtra("title", "Список").putExtra("category", category);
    }

    /**
     * Opens the filter from the list's "Жанры" menu, taps the rows at the positions and chooses;
     * returns the list's request and the filter's answer to it.
     */
    private static Intent[] chooseGenres(MediaListActivity list, int... positions) {
        shadowOf(list).clickMenuItem(R.id.actionMenuBtn);
        // The filter is started for a result, so its intent is taken from the recorded requests
        // and built into a real GenresActivity by hand.
        ShadowActivity.IntentForResult request = waitForStartedForResult(list, GenresActivity.class);
        GenresActivity genres = start(GenresActivity.class, request.intent);
        ListView rows = (ListView) genres.findViewById(R.id.genresList);
        for (int position : positions) {
            // Each position taps one row; position 0 is "Все жанры", and tapping it clears the
            // other picks.
            shadowOf(rows).performItemClick(position);
        }
        shadowOf(genres).clickMenuItem(R.id.actionMenuBtn);
        // Choosing must close the filter at once with RESULT_OK, with no server answer to wait
        // for.
        assertTrue(genres.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(genres).getResultCode());
        // Index 0 is the list's request and index 1 the filter's answer, the order apply reads
        // them in.
        return new Intent[]{request.intent, shadowOf(genres).getResultIntent()};
    }

    private static ArrayList<Genre> apply(MediaListActivity list, Intent[] filter) {
        // Robolectric matches the result to the list's pending request by the request intent, so
        // filter[0] must be the intent the list started.
        shadowOf(list).receiveResult(filter[0], Activity.RESULT_OK, filter[1]);
        return filter[1].getParcelableArrayListExtra("selectedGenres");
    }

    /** The dashboard's "show all" opens its category's grid, whose pages come in turn while the user scrolls. */
    @Test
    public void categoryLoadsNextPagesWhileScrolling() {
        MainActivity dashboard = start(MainActivity.class);
        click(dashboard, R.id.newMoreBtn);
        MediaListActivity list = openList(waitForStarted(dashboard, MediaListActivity.class));
        RecyclerView media = (RecyclerView) list.findViewById(R.id.mediaList);
        waitFor("all three pages, reached by scrolling", () -> {
            // Each try swipes once and checks again, so the 28 media of all three pages load one
            // page per retry until the last item can be reached.
            swipeUp(media);
            return count(list) == 28 && lastReachable(media);
        });
        // The loading indicator must be hidden once no page is pending.
        assertEquals(View.GONE, list.findViewById(R.id.waiter).getVisibility());
    }

    /** The genre filter; "Все жанры" excludes the other rows and means no filter. */
    @Test
    public void genreFilterNarrowsTheList() {
        storeGenres();
        MediaListActivity list = openList(category("CARTOON"));

        // Боевик and Фантастика, then "Все жанры" clears them, then Комедия alone
        ArrayList<Genre> genres = apply(list, chooseGenres(list, 3, 4, 0, 2));
        // Only Комедия (id 2) remains, so "Все жанры" removed the earlier picks and the later pick
        // removed "Все жанры" itself.
        assertEquals(1, genres.size());
        assertEquals(2, genres.get(0).getId());
        waitFor("the cartoons of Комедия", () -> count(list) == 3);

        // the untouched filter comes back as "Все жанры" alone: all cartoons again
        genres = apply(list, chooseGenres(list));
        assertEquals(-1, genres.get(0).getId());
        waitFor("all cartoons", () -> count(list) == 7);
    }

    /** A page asked for by scrolling and answered after a new filter is chosen is dropped. */
    @Test
    public void pageOfAnEarlierFilterIsDropped() {
        storeGenres();
        MediaListActivity list = openList(category("ALL"));
        // The Комедия answer is prepared now but delivered later, inside the answered block.
        Intent[] comedy = chooseGenres(list, 2);
        RecyclerView media = (RecyclerView) list.findViewById(R.id.mediaList);
        // a fling to the end of the list asks for the next page, and the filter comes before its answer
        answered(() -> {
            // Scrolling ten list heights reaches the end and asks for the next unfiltered page;
            // the filter is applied in the same block before that page can arrive.
            media.scrollBy(0, 10 * media.getHeight());
            apply(list, comedy);
        });
        // Nine is the Комедия list alone, so the late unfiltered page was not appended to it.
        assertEquals(9, count(list));
    }

    /** A collection card opens the list of that collection's media. */
    @Test
    public void collectionCardOpensItsMedia() {
        CollectionsActivity collections = start(CollectionsActivity.class);
        RecyclerView cards = (RecyclerView) collections.findViewById(R.id.collectionsList);
        waitFor("the third collection's card", () -> {
            // The third card has a holder only after it has been scrolled into view and laid out,
            // so each try scrolls before checking.
            cards.scrollToPosition(2);
            return cards.findViewHolderForAdapterPosition(2) != null;
        });
        cards.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.cardContainer).performClick();
        Intent intent = waitForStarted(collections, MediaListActivity.class);
        MediaListActivity list = openList(intent);
        // The list's title is the collection's name, passed on by the card's intent.
        assertEquals("Зарубежное кино", list.getSupportActionBar().getTitle());
        waitFor("the six media of the collection", () -> count(list) == 6);
    }
}
