/*
 * Opens media details from a card's intent and checks the fields built from the fetched media.
 * Genre and country names come from the tables the start-up screen stores. It also checks the
 * first similar card and the share chooser. The static helpers fromCard, openDetails and card are
 * shared with FavoritesTest and PlaybackTest, so their intent shape and wait conditions are what
 * those tests rely on.
 */
package uz.ssd.onlinetvmobile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RatingBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import uz.ssd.onlinetvmobile.database.CountryDB;
import uz.ssd.onlinetvmobile.database.GenresDB;
import uz.ssd.onlinetvmobile.objects.ShortMedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Media details opened from cards, lists and deep links; similar media and sharing. */
@RunWith(RobolectricTestRunner.class)
public class MediaDetailsTest extends AppTestSupport {

    /** A card opens the details with genre and country names from the DB, similar media and a share link. */
    @Test
    public void cardShowsStoredNamesSimilarMediaAndShareLink() {
        Context context = RuntimeEnvironment.getApplication();
        // The details take genre and country names from GenresDB and CountryDB, so both must be
        // filled (7 genres, 4 countries) before the screen opens.
        startUp();
        waitFor("the stored genres and countries",
                () -> new GenresDB(context).getGenres().size() == 7 && new CountryDB(context).getCountries().size() == 4);

        MediaDetailsActivity details = openDetails(fromCard(5));
        assertEquals("Тени старого города", text(details, R.id.mediaTitle));
        assertEquals("ФИЛЬМ", text(details, R.id.mediaType));
        // The year line joins the year and the country names as "year | country, country".
        assertEquals("2020 | Россия, Франция", text(details, R.id.mediaYC));
        assertEquals("Драма, Фантастика", text(details, R.id.genresValue));
        assertEquals("18+", text(details, R.id.ageValue));
        // The rating is a float, so it is compared within 0.01.
        assertEquals(6.4f, ((RatingBar) details.findViewById(R.id.mediaRating)).getRating(), 0.01f);

        // The closest similar film (both genres shared) comes first and opens its own details.
        card(details, R.id.similarMediaList, 0).findViewById(R.id.thumb).performClick();
        // The similar card only starts an intent, so openDetails builds that intent into its own
        // details screen to read its fields.
        MediaDetailsActivity similar = openDetails(waitForStarted(details, MediaDetailsActivity.class));
        assertEquals("Northern Lights", text(similar, R.id.mediaTitle));
        assertEquals("2019 | США", text(similar, R.id.mediaYC));

        // Sharing is clicked on the first details screen, so the link below carries its id 5.
        click(details, R.id.socialShareBtn);
        Intent chooser = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Only the end of the share text is fixed: a space, then the watch link for the media id,
        // in the form DeepLinkTest opens.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(" http://media-portal.example/cabinet/watch?mid=5"));
    }

    /** The intent a media card starts: the ShortMedia under "media" in the "selectedMedia" bundle. */
    static Intent fromCard(int mediaId) {
        Bundle bundle = new Bundle();
        // Only the media id varies here; the other constructor arguments stay the same for every
        // call.
        bundle.putParcelable("media", new ShortMedia(mediaId, "", "", 1, 0, 0));
        return new Intent(RuntimeEnvironment.getApplication(), MediaDetailsActivity.class).putExtra("selectedMedia", bundle);
    }

    /** Starts the details screen and waits until the fetched media is shown. */
    static MediaDetailsActivity openDetails(Intent intent) {
        MediaDetailsActivity details = start(MediaDetailsActivity.class, intent);
        // The mainScroll view turning visible is the sign that the media's fetch has been applied.
        waitFor("the details", () -> details.findViewById(R.id.mainScroll).getVisibility() == View.VISIBLE);
        return details;
    }

    /** The item view at the position once the list has laid it out. */
    static View card(android.app.Activity activity, int listId, int position) {
        RecyclerView list = (RecyclerView) activity.findViewById(listId);
        // A holder exists only once the list has laid out that position, so waitFor retries, and
        // the holder is looked up again because the lambda keeps nothing.
        waitFor("item " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
