/*
 * Plays a video full screen and reports the viewing position to the server, optionally continuing
 * through a queue of episode ids. Playback starts in onResume, which builds the video view with
 * its controller and listeners. It resumes at playingPosition once the player is prepared. When
 * playback finishes or the screen pauses, markAsShowed either saves the position or clears it near
 * the end. When a clip completes, the next queued id is fetched, its URL is decrypted, and it
 * plays from the start. Before a state save the player is torn down, and the restored fields let
 * onResume rebuild it at the same point.
 */
package uz.ssd.onlinetvmobile;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import org.json.JSONException;
import org.json.JSONObject;

import uz.ssd.onlinetvmobile.components.AppCustomMediaController;
import uz.ssd.onlinetvmobile.components.AppCustomVideoView;
import uz.ssd.onlinetvmobile.server.ServerAPI;
import uz.ssd.onlinetvmobile.utils.Helper;

public class VideoActivity extends BaseActivity implements AppCustomVideoView.PauseListener, MediaPlayer.OnPreparedListener {

    private AppCustomVideoView videoView;
    private BroadcastReceiver mReceiver;
    /**
     * Queue of episode ids from the "nextIDS" extra. playingIndex is the index of the next entry
     * to request, not the one playing.
     */
    private String[] nextIds;
    private int playingIndex;
    private RelativeLayout waitingContainer;
    private int id;
    private String type;
    private MediaPlayer mediaPlayer;
    private String videoUrl;
    /**
     * Resume point in milliseconds, passed to seekTo in onPrepared.
     */
    private Integer playingPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("VIDEO ACTIVITY", "onCreate");
        // Window features must be requested before setContentView, so the full-screen setup comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);

        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.appBlack));
        }

        setContentView(R.layout.activity_video);
        String ids = getIntent().getStringExtra("nextIDS");
        if(ids != null) {
            nextIds = ids.split("_@_");
            playingIndex = 0;
        }
        type = getIntent().getStringExtra("type");
        id = getIntent().getIntExtra("id", 0);
        // The "seek" extra is in seconds and is truncated before scaling. For example, 12.7
        // becomes 12, which gives 12000 ms.
        playingPosition = Double.valueOf(getIntent().getDoubleExtra("seek", 0)).intValue() * 1000;
        videoUrl = getIntent().getStringExtra("url");
        waitingContainer = (RelativeLayout) findViewById(R.id.waitingContainer);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A null view means first start, or that onSaveInstanceState released the player. In
        // either case the view, controller and listeners are wired up from scratch.
        if (videoView == null) {
            waitingContainer.setVisibility(View.VISIBLE);
            videoView = (AppCustomVideoView) findViewById(R.id.videoView);

            AppCustomMediaController mediaController = new AppCustomMediaController(this);
            mediaController.setOnHideListener(new AppCustomMediaController.HideListener() {
                @Override
                public void onHide() {
                    // Re-dims the system bars each time the controls hide.
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                }
            });
            mediaController.setAnchorView(videoView);
            videoView.setMediaController(mediaController);
            videoView.setVideoPath(videoUrl);
            videoView.setKeepScreenOn(true);

            videoView.requestFocus();

            videoView.setOnPauseListener(this);
            videoView.setOnPreparedListener(this);

            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // At completion the position is close to the duration, so this normally clears
                    // the saved position before the next item starts.
                    markAsShowed();
                    if (nextIds != null && nextIds.length > 0) {
                        playNextMedia();
                    } else {
                        finish();
                    }
                }
            });
        } else {
            // Re-setting the path re-prepares the player. onPrepared then seeks to the position
            // that markAsShowed stored during the last pause.
            videoView.setVideoPath(videoUrl);
        }
    }


    /**
     * Only runs once the duration is known (greater than 0). For example, with a duration of
     * 3600000, a position of 3400000 and the default tail, 3700000 >= 3600000, so the position is
     * deleted. Otherwise it is saved in whole seconds.
     */
    private void markAsShowed() {
        if (videoView != null) {
            int totalDuration = videoView.getDuration();
            if (totalDuration > 0) {
                playingPosition = videoView.getCurrentPosition();
                // Stopping within this many ms of the end counts as watched
                int tail = 300000;
                if(type.equals("serial")) tail = 90000;

                if (playingPosition + tail >= totalDuration) {
                    new ServerAPI().deleteVideoPlayPosition(this, id);
                } else {
                    new ServerAPI().setVideoPlayPosition(this, id, playingPosition / 1000);
                }
            }
        }
    }

    private void playNextMedia() {
        // An empty queue ("" splits to [""]) or a played-out one finishes the player.
        if (playingIndex < nextIds.length && !nextIds[playingIndex].isEmpty()) {
            waitingContainer.setVisibility(View.VISIBLE);
            new ServerAPI().getEpisodeMediaURL(this, Integer.parseInt(nextIds[playingIndex]));
        }else{
            finish();
        }
    }

    @Override
    protected void onServerResponseSuccess(Intent intent) {
        switch (intent.getIntExtra("action", -1)) {
            case 26:
                // The index advances only when the URL arrives. The entry requested in
                // playNextMedia is therefore nextIds[playingIndex - 1], which becomes the current
                // id.
                playingIndex++;
                id = Integer.parseInt(nextIds[playingIndex - 1]);
                // A queued episode always starts from the beginning.
                playingPosition = 0;
                try {
                    JSONObject jsonObject = new JSONObject(intent.getStringExtra("response_data"));
                    videoUrl = Helper.decrypt(jsonObject.getString("video_url"));
                    videoView.setVideoPath(videoUrl);
                } catch (JSONException e) {
                    onServerResponseFailed(ServerAPI.SERVER_ERROR);
                }
                waitingContainer.setVisibility(View.GONE);

                break;
            default:
                super.onServerResponseSuccess(intent);
                break;
        }
    }

    @Override
    protected void onServerResponseFailed(String error) {
        super.onServerResponseFailed(error);
        // Any failure closes the player, including a malformed episode response.
        waitingContainer.setVisibility(View.GONE);
        finish();
    }

    @Override
    protected void onPause() {
        markAsShowed();
        super.onPause();
        Log.d("VIDEO ACTIVITY", "onResume");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d("VIDEO ACTIVITY", "onSaveInstanceState");
        if (videoView != null) {
            // Unlike the intent extra, the saved "seek" is already in milliseconds. The player is
            // then stopped and dropped so onResume builds a new one.
            outState.putInt("seek", videoView.getCurrentPosition());
            outState.putInt("id", id);
            outState.putString("videoUrl", videoUrl);
            outState.putInt("playingIndex", playingIndex);
            outState.putStringArray("nextIds", nextIds);
            videoView.stopPlayback();
            videoView = null;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.d("VIDEO ACTIVITY", "onRestoreInstanceState");
        // Android restores state before onResume, so these values are in place when the player is
        // rebuilt.
        playingPosition = savedInstanceState.getInt("seek", 0);
        id = savedInstanceState.getInt("id", 0);
        videoUrl = savedInstanceState.getString("videoUrl", "");
        playingIndex = savedInstanceState.getInt("playingIndex", 0);
        nextIds = savedInstanceState.getStringArray("nextIds");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("VIDEO ACTIVITY", "onDestroy");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d("VIDEO ACTIVITY", "onStart");
    }

    @Override
    public void onPause(int position) {
        // Called by the custom view when the user pauses. The position arrives in milliseconds and
        // is sent in seconds.
        new ServerAPI().setVideoPlayPosition(this, id, position / 1000);
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        waitingContainer.setVisibility(View.GONE);
        this.mediaPlayer = mediaPlayer;
        // The server is notified only after the seek and start.
        this.mediaPlayer.seekTo(playingPosition);
        this.mediaPlayer.start();
        new ServerAPI().startPlayVideo(this, id);
    }
}
