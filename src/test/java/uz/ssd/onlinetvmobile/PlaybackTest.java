/*
 * Plays media through MediaDetailsActivity and VideoActivity, driving the VideoView shadow's
 * listeners by hand. The saved position comes back as the "seek" extra the watch button puts on
 * the next player intent. Prices are also checked: a guest is asked to sign in, and a signed-in
 * user without a subscription is told so. The episode tests build the player intent directly with
 * a "nextIDS" queue and fire completion to move through it. Positions are set in milliseconds and
 * read back as seconds.
 */
package uz.ssd.onlinetvmobile;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.VideoView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import uz.ssd.onlinetvmobile.utils.Consts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uz.ssd.onlinetvmobile.MediaDetailsTest.fromCard;
import static uz.ssd.onlinetvmobile.MediaDetailsTest.openDetails;

/** Watching a film and the positions the player reports; the queue of following episodes. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest extends AppTestSupport {

    /** The watch button plays the decrypted URL, the start is reported and a position set by the player comes back as the seek. */
    @Test
    public void watchPlaysDecryptedUrlAndResumesAtTheSavedPosition() throws Exception {
        signUpFresh("pw12345", -1);
        // The hit count is read from the server before playing, since no screen shows it.
        int hits = serverMedia(3).getInt("hits");
        Intent play = watch(openDetails(fromCard(3)));
        assertEquals("movie", play.getStringExtra("type"));
        // The player's id for media 3 is 103, which also names its video file in videoUrl.
        assertEquals(103, play.getIntExtra("id", 0));
        // A new account has no saved position, so the seek is 0; the -1 default would show a
        // missing extra instead.
        assertEquals(0.0, play.getDoubleExtra("seek", -1), 0);

        // A controller is used so the activity's own pause can be driven below.
        ActivityController<VideoActivity> player = Robolectric.buildActivity(VideoActivity.class, play).setup();
        assertEquals(videoUrl(103), video(player.get()).getVideoPath());
        // The test fires onPrepared with a ready MediaPlayer; this prepared callback is where the
        // start must be reported, raising the hits by exactly one.
        answered(() -> video(player.get()).getOnPreparedListener().onPrepared(preparedPlayer()));
        assertEquals(hits + 1, serverMedia(3).getInt("hits"));
        // 5,400,000 ms is 90 minutes; seeking to 1,200,000 ms, and pausing the activity, comes
        // back as a seek of 1200.0 seconds.
        video(player.get()).setDuration(5400000);
        videoView(player.get()).seekTo(1200000);
        answered(player::pause);
        assertEquals(1200.0, watch(openDetails(fromCard(3))).getDoubleExtra("seek", 0), 0);
    }

    /** The controller's pause sets the position; completion within 5 minutes of a film's end deletes it and closes the player. */
    @Test
    public void completionNearTheEndDeletesThePosition() {
        signUpFresh("pw12345", -1);
        VideoActivity player = start(VideoActivity.class, watch(openDetails(fromCard(7))));
        video(player).setDuration(5400000);
        // 600,000 ms is saved through the VideoView's pause, the way the media controller pauses,
        // and comes back as 600.0 seconds.
        videoView(player).seekTo(600000);
        answered(() -> videoView(player).pause());
        assertEquals(600.0, watch(openDetails(fromCard(7))).getDoubleExtra("seek", 0), 0);

        // 5,160,000 ms is 240,000 ms (4 minutes) before the 5,400,000 ms end, inside the 5-minute
        // window, so completion deletes the position.
        videoView(player).seekTo(5160000);
        answered(() -> video(player).getOnCompletionListener().onCompletion(null));
        assertTrue(player.isFinishing());
        // With the position deleted, the next watch has a seek of 0, and the -1 default keeps a
        // missing extra from passing.
        assertEquals(0.0, watch(openDetails(fromCard(7))).getDoubleExtra("seek", -1), 0);
    }

    /** A guest on a paid film is asked to sign in; with a subscription the film then plays. */
    @Test
    public void guestOnPaidFilmSignsInAndThePlayGoesOn() {
        // Media 1 is paid, and no one is signed in here.
        MediaDetailsActivity details = openDetails(fromCard(1));
        click(details, R.id.watchBtn);
        signInWhenAsked(details, "vip@example.com", "vip123");
        // After the sign-in result, the same watch continues without a second click and starts the
        // player for video 101.
        Intent play = waitForStarted(details, VideoActivity.class);
        assertEquals(videoUrl(101), play.getStringExtra("url"));
        assertEquals(101, play.getIntExtra("id", 0));
    }

    /** A signed-in user without a subscription is told so. */
    @Test
    public void userWithoutSubscriptionIsTold() {
        signIn("demo@example.com", "demo123");
        MediaDetailsActivity details = openDetails(fromCard(1));
        click(details, R.id.watchBtn);
        assertEquals("У Вас нет активной подписки", ShadowToast.getTextOfLatestToast());
        // No activity was started, so the player did not open.
        assertNull(shadowOf(details).getNextStartedActivity());
    }

    /** So is a guest who signs in to watch with an account without a subscription. */
    @Test
    public void guestSigningInWithoutSubscriptionIsTold() {
        MediaDetailsActivity details = openDetails(fromCard(1));
        click(details, R.id.watchBtn);
        signInWhenAsked(details, "demo@example.com", "demo123");
        // The toast is read only after the waiting indicator hides, which marks the URL answer
        // from the server.
        waitFor("the URL answer", () -> details.findViewById(R.id.waiterCont).getVisibility() == android.view.View.GONE);
        assertEquals("У Вас нет активной подписки", ShadowToast.getTextOfLatestToast());
    }

    /** A queue of two following episodes plays both in turn, each URL from the server, and then finishes. */
    @Test
    public void queueOfTwoFollowingEpisodesPlaysBothThenFinishes() {
        // The queue lists ids 512 and 513, each followed by "_@_".
        VideoActivity player = start(VideoActivity.class, episode("512_@_513_@_"));
        ShadowVideoView video = video(player);
        video.getOnCompletionListener().onCompletion(null);
        // Each completion fetches the next episode's URL from the server, so the path is waited
        // for rather than read at once.
        waitFor("the first following episode", () -> videoUrl(512).equals(video.getVideoPath()));
        video.getOnCompletionListener().onCompletion(null);
        waitFor("the second following episode", () -> videoUrl(513).equals(video.getVideoPath()));
        // After the second queued episode the player is still open, and only the completion after
        // it closes the player.
        assertFalse(player.isFinishing());
        video.getOnCompletionListener().onCompletion(null);
        assertTrue(player.isFinishing());
    }

    /** An empty queue finishes the player at once on completion. */
    @Test
    public void emptyQueueFinishesOnCompletion() {
        // An empty queue has nothing to fetch, so the player finishes right after completion, with
        // no wait.
        VideoActivity player = start(VideoActivity.class, episode(""));
        video(player).getOnCompletionListener().onCompletion(null);
        assertTrue(player.isFinishing());
    }

    /** The player of the first episode of the free serial 28, as its details start it. */
    private static Intent episode(String nextIds) {
        // Type "serial", id 511 and its URL match what the details of that serial start; "nextIDS"
        // varies by test.
        return new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class).putExtra("type", "serial")
                .putExtra("id", 511).putExtra("url", videoUrl(511)).putExtra("nextIDS", nextIds);
    }

    /** Answers the screen's request to sign in (also taken off the started screens) by signing in with the account. */
    static void signInWhenAsked(Activity screen, String email, String password) {
        ShadowActivity.IntentForResult request = waitForStartedForResult(screen, SignInActivity.class);
        // The request code must be SignInActivity.RC, which is how the screen recognises the
        // sign-in result.
        assertEquals(SignInActivity.RC, request.requestCode);
        // Popping the sign-in intent keeps a later waitForStarted from finding it instead of the
        // screen started after sign-in.
        shadowOf(screen).getNextStartedActivity();
        // The user is signed in before the result arrives, so the screen sees a current user when
        // it continues.
        signIn(email, password);
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, null);
    }

    /** Clicks the details' watch button and returns the player intent it starts. */
    static Intent watch(MediaDetailsActivity details) {
        click(details, R.id.watchBtn);
        return waitForStarted(details, VideoActivity.class);
    }

    static VideoView videoView(Activity player) {
        return (VideoView) player.findViewById(R.id.videoView);
    }

    static ShadowVideoView video(Activity player) {
        return shadowOf(videoView(player));
    }

    static String videoUrl(int id) {
        // Replaces "/api" in the server URL with "/video/<id>.mp4", so an address ending in "/api"
        // gives ".../video/103.mp4" for id 103.
        return RuntimeEnvironment.getApplication().getString(R.string.server_url).replace("/api", "/video/" + id + ".mp4");
    }

    private static MediaPlayer preparedPlayer() {
        try {
            // Registers a 5,400,000 ms duration for the source "video" before the player below is
            // given that source.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("video"), new ShadowMediaPlayer.MediaInfo(5400000, 0));
            MediaPlayer mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource("video");
            mediaPlayer.prepare();
            return mediaPlayer;
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The media's FULL answer for the signed-in user, straight from the server (hits are shown nowhere). */
    private static JSONObject serverMedia(int id) throws Exception {
        // Needs a signed-in user, since the request carries CURRENT_USER's token.
        HttpURLConnection connection = (HttpURLConnection) new URL(RuntimeEnvironment.getApplication().getString(R.string.server_url)).openConnection();
        // Writing a body turns the request into a POST, sending action 7 with the id and token as
        // form fields.
        connection.setDoOutput(true);
        connection.getOutputStream().write(("action=7&ids=" + id + "&token=" + Consts.CURRENT_USER.getToken()).getBytes(StandardCharsets.UTF_8));
        // The answer is a JSON array, and the media is its first object.
        return new JSONArray(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getJSONObject(0);
    }
}
