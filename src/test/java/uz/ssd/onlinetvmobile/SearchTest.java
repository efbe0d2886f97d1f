/*
 * Searches on SearchActivity by setting the text and firing the IME search action, then counts the
 * result list's adapter items. Results arrive page by page while scrolling. An empty answer shows
 * the "no results" text, and the next search with matches hides it. The last test starts a new
 * search while the previous search's next page is pending, and checks that the late page is
 * dropped.
 */
package uz.ssd.onlinetvmobile;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import static org.junit.Assert.assertEquals;

/** Search by the IME search action, results page by page, the "no results" text. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest extends AppTestSupport {

    /** Types the query and presses the keyboard's search action. */
    private static void search(SearchActivity screen, String query) {
        type(screen, R.id.searchText, query);
        ((EditText) screen.findViewById(R.id.searchText)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static int count(SearchActivity screen) {
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.list);
        // -1 before any adapter exists, so it is not confused with an answer that has no matches.
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    /**
     * A hidden waiting indicator means the last request was answered; this overload takes a
     * screen, unlike the inherited answered that takes a block.
     */
    private static boolean answered(SearchActivity screen) {
        return screen.findViewById(R.id.waiter).getVisibility() == View.GONE;
    }

    /** The search action lists the matches and scrolling loads the next page. */
    @Test
    public void searchListsMatchesPageByPage() {
        SearchActivity screen = start(SearchActivity.class);
        search(screen, "о");
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.list);
        waitFor("both pages of matches, reached by scrolling", () -> {
            swipeUp(list);
            // Seventeen matches over two pages; each try swipes once, so the second page loads
            // while scrolling.
            return count(screen) == 17 && lastReachable(list);
        });
        assertEquals(View.GONE, screen.findViewById(R.id.noContentText).getVisibility());
    }

    /** A search without matches says so; the next search with matches hides the text. */
    @Test
    public void searchWithoutMatchesSaysSo() {
        SearchActivity screen = start(SearchActivity.class);
        TextView noContent = (TextView) screen.findViewById(R.id.noContentText);
        search(screen, "Атлантида");
        // Both conditions are needed: count is 0 only once an adapter exists, and the hidden
        // indicator shows the request has finished.
        waitFor("the answer", () -> answered(screen) && count(screen) == 0);
        assertEquals(View.VISIBLE, noContent.getVisibility());
        // The text quotes the query that found nothing.
        assertEquals("поиск по 'Атлантида' не дал результатов", noContent.getText().toString());

        search(screen, "steel");
        waitFor("the match", () -> count(screen) == 1);
        // A search with a match must hide the text shown by the earlier search.
        assertEquals(View.GONE, noContent.getVisibility());
    }

    /** A page asked for by scrolling and answered after a new search is dropped, not shown as that search's matches. */
    @Test
    public void pageOfAnEarlierSearchIsDropped() {
        SearchActivity screen = start(SearchActivity.class);
        search(screen, "о");
        // The first page holds 10 of the 17 matches, so another page is still to come.
        waitFor("the first page", () -> count(screen) == 10);
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.list);
        answered(() -> {
            // Half a list height of scrolling asks for the next page of "о", and the new search
            // starts in the same block, before that page's answer.
            list.scrollBy(0, list.getHeight() / 2);
            search(screen, "steel");
        });
        // Only the one "steel" match remains, so the late page of "о" was not added to it.
        assertEquals(1, count(screen));
    }
}
