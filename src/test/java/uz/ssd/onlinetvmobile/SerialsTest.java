/*
 * Drives the serial screens end to end against the running server. openDetails(fromCard(n)) opens
 * a serial's details, playEpisode taps an episode card and captures the player intent, and
 * assertPlays checks that intent's type, id, URL and queue. The queue in nextIDS is each following
 * episode id, each followed by "_@_": for episodes 511, 512 and 513, starting at 512 gives
 * "513_@_". Card 28 is a serial with two seasons, and card 27 a paid one whose first episode shows
 * as locked to a guest. The position test depends on the details screen reading the saved position
 * again each time it is opened.
 */
package uz.ssd.onlinetvmobile;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static uz.ssd.onlinetvmobile.MediaDetailsTest.card;
import static uz.ssd.onlinetvmobile.MediaDetailsTest.fromCard;
import static uz.ssd.onlinetvmobile.MediaDetailsTest.openDetails;
import static uz.ssd.onlinetvmobile.PlaybackTest.signInWhenAsked;
import static uz.ssd.onlinetvmobile.PlaybackTest.video;
import static uz.ssd.onlinetvmobile.PlaybackTest.videoUrl;
import static uz.ssd.onlinetvmobile.PlaybackTest.videoView;
import static uz.ssd.onlinetvmobile.PlaybackTest.watch;

/** Serials, their seasons and episodes, and playing them with the following episodes queued. */
@RunWith(RobolectricTestRunner.class)
public class SerialsTest extends AppTestSupport {

    /** The first season's episodes show inline; an episode or the watch button plays with the following ones queued. */
    @Test
    public void inlineEpisodesPlayWithTheFollowingOnesQueued() {
        MediaDetailsActivity details = openDetails(fromCard(28));
        assertEquals(View.VISIBLE, details.findViewById(R.id.seasonsContainer).getVisibility());
        assertEquals("Сезон 1", text(details, R.id.seasonLabel));
        assertEquals("Пропавший трамвай", ((TextView) card(details, R.id.episodesList, 0).findViewById(R.id.titleText)).getText().toString());

        // Position 1 of season 1 is episode 512, so only 513 follows it in the queue.
        assertPlays(playEpisode(details, R.id.episodesList, 1), 512, "513_@_");
        // The watch button starts from the season's first episode, 511, with both later episodes
        // queued.
        assertPlays(watch(details), 511, "512_@_513_@_");
    }

    /** A guest on a paid serial signs in with a subscription; its first episode plays with the rest of the season queued. */
    @Test
    public void guestOnPaidSerialSignsInAndTheEpisodesPlay() {
        MediaDetailsActivity details = openDetails(fromCard(27));
        click(details, R.id.watchBtn);
        signInWhenAsked(details, "vip@example.com", "vip123");
        // Episode 501 plays after sign-in, with 502 and 503, the rest of its season, queued.
        assertPlays(waitForStarted(details, VideoActivity.class), 501, "502_@_503_@_");
    }

    /** All seasons -> a season's episodes -> an episode plays with the rest of its season queued. */
    @Test
    public void allSeasonsLeadToASeasonsEpisodes() {
        MediaDetailsActivity details = openDetails(fromCard(28));
        click(details, R.id.allSeasonsBtn);
        // Under Robolectric a started activity is only recorded, so the seasons screen is built
        // here from the intent the details screen fired.
        SeasonsActivity seasons = start(SeasonsActivity.class, waitForStarted(details, SeasonsActivity.class));
        // The count is read from the static SeasonsActivity.seasons field rather than from the
        // list view.
        assertEquals(2, SeasonsActivity.seasons.size());
        card(seasons, R.id.list, 1).performClick();
        EpisodesActivity episodes = start(EpisodesActivity.class, waitForStarted(seasons, EpisodesActivity.class));
        // The card at position 1 is season 2, and the episodes screen shows that season in its
        // action bar title.
        assertEquals("Сезон 2", episodes.getSupportActionBar().getTitle());
        // Season 2's first episode is 514, and the queue holds only the rest of season 2, not
        // season 1.
        assertPlays(playEpisode(episodes, R.id.list, 0), 514, "515_@_516_@_");
    }

    /** A locked episode (access 0) asks for a subscription instead of playing. */
    @Test
    public void lockedEpisodeAsksForSubscription() {
        MediaDetailsActivity details = openDetails(fromCard(27));
        View episode = card(details, R.id.episodesList, 0);
        assertEquals(View.VISIBLE, episode.findViewById(R.id.lockedImage).getVisibility());
        episode.findViewById(R.id.thumb).performClick();
        assertEquals("Необходимо оформить подписку для просмотра", ShadowToast.getTextOfLatestToast());
        // No player intent is recorded, so the locked episode only showed the toast.
        assertNull(shadowOf(details).getNextStartedActivity());
    }

    /** An episode left more than 90 s before its end keeps its position; finished near the end it shows as watched. */
    @Test
    public void episodePositionKeptUntilTheLastNinetySeconds() {
        // A new account is signed up first, so the positions saved below belong only to it.
        signUpFresh("pw12345", -1);
        // setup() takes the player through create, start and resume, so it is playing the first
        // episode, 511, before seeking.
        ActivityController<VideoActivity> player = Robolectric.buildActivity(VideoActivity.class,
                playEpisode(openDetails(fromCard(28)), R.id.episodesList, 0)).setup();
        // The duration is set by hand: 2 700 000 ms is 2700 s.
        video(player.get()).setDuration(2700000);
        // 2 580 000 ms leaves 120 s before the end, which is more than 90 s, so the pause must
        // keep the position.
        videoView(player.get()).seekTo(2580000);
        // answered waits until the request the pause sends has been answered before the details
        // are reopened.
        answered(player::pause);
        // The seek extra is in seconds, so 2 580 000 ms comes back as 2580.0, compared with zero
        // tolerance.
        assertEquals(2580.0, playEpisode(openDetails(fromCard(28)), R.id.episodesList, 0).getDoubleExtra("seek", 0), 0);

        player.resume();
        // 2 650 000 ms leaves 50 s, which is inside the last 90 s.
        videoView(player.get()).seekTo(2650000);
        // Completion is fired through the video's own listener, with a null player.
        answered(() -> video(player.get()).getOnCompletionListener().onCompletion(null));
        View episode = card(openDetails(fromCard(28)), R.id.episodesList, 0);
        assertEquals(View.VISIBLE, episode.findViewById(R.id.watchedView).getVisibility());
    }

    /** Taps the episode card's picture and returns the player intent the screen starts once it has the URL. */
    private static Intent playEpisode(Activity screen, int listId, int position) {
        // The click goes to the thumb inside the card, not to the card itself.
        card(screen, listId, position).findViewById(R.id.thumb).performClick();
        return waitForStarted(screen, VideoActivity.class);
    }

    /**
     * url must equal videoUrl for the same id, so the URL and the id must name the same episode.
     */
    private static void assertPlays(Intent play, int episodeId, String nextIds) {
        assertEquals("serial", play.getStringExtra("type"));
        assertEquals(episodeId, play.getIntExtra("id", 0));
        assertEquals(videoUrl(episodeId), play.getStringExtra("url"));
        assertEquals(nextIds, play.getStringExtra("nextIDS"));
    }
}
