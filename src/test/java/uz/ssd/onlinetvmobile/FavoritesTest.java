/*
 * A new account is signed out, and adding media 7 to favourites from its details asks it to sign
 * in. The addition completes once signInWhenAsked answers. FavoriteActivity then lists one card,
 * whose thumb opens details for the same media. The card's delete button empties both the open
 * list and a newly opened one. The details and sign-in helpers come from MediaDetailsTest and
 * PlaybackTest.
 */
package uz.ssd.onlinetvmobile;

import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import uz.ssd.onlinetvmobile.objects.ShortMedia;
import uz.ssd.onlinetvmobile.utils.Consts;

import static org.junit.Assert.assertEquals;
import static uz.ssd.onlinetvmobile.MediaDetailsTest.card;
import static uz.ssd.onlinetvmobile.MediaDetailsTest.fromCard;
import static uz.ssd.onlinetvmobile.MediaDetailsTest.openDetails;
import static uz.ssd.onlinetvmobile.PlaybackTest.signInWhenAsked;

/** Favourites added from the details, listed and removed. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest extends AppTestSupport {

    /** A guest adds from the details after signing in; the list shows and opens it; its delete button removes it. */
    @Test
    public void guestAddsAfterSigningInThenListsAndRemoves() {
        String email = signUpFresh("pw12345", -1);
        // Clearing the current user makes the details screen treat the visitor as a guest, while
        // the account still exists for the sign-in that follows.
        Consts.CURRENT_USER = null;
        MediaDetailsActivity details = openDetails(fromCard(7));
        click(details, R.id.addFavoriteBtn);
        signInWhenAsked(details, email, "pw12345");
        waitFor("the added favourite", () -> "Успешно добавлен в избранное".equals(ShadowToast.getTextOfLatestToast()));

        FavoriteActivity favorites = openFavorites();
        assertEquals(1, count(favorites));
        card(favorites, R.id.mediaList, 0).findViewById(R.id.thumb).performClick();
        // The started intent carries the ShortMedia under "media" in the "selectedMedia" bundle,
        // the same shape MediaDetailsTest.fromCard builds.
        ShortMedia opened = waitForStarted(favorites, MediaDetailsActivity.class).getBundleExtra("selectedMedia").getParcelable("media");
        assertEquals(7, opened.getMediaID());

        answered(() -> card(favorites, R.id.mediaList, 0).findViewById(R.id.deleteBtn).performClick());
        assertEquals(0, count(favorites));
        // A second, newly loaded favourites screen must also be empty, so the removal is not only
        // in the open list's adapter.
        assertEquals(0, count(openFavorites()));
    }

    private static FavoriteActivity openFavorites() {
        FavoriteActivity favorites = start(FavoriteActivity.class);
        // The adapter stays null until the favourites arrive, so waiting for it is what makes
        // count safe to call.
        waitFor("the favourites", () -> ((RecyclerView) favorites.findViewById(R.id.mediaList)).getAdapter() != null);
        return favorites;
    }

    /**
     * Assumes the adapter is already set, as openFavorites ensures; called earlier, it would throw
     * on null.
     */
    private static int count(FavoriteActivity favorites) {
        return ((RecyclerView) favorites.findViewById(R.id.mediaList)).getAdapter().getItemCount();
    }
}
