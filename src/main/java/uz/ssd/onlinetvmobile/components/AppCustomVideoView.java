package uz.ssd.onlinetvmobile.components;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * Customized VideoView class with {@code PauseListener}
 */
public class AppCustomVideoView extends VideoView {
    private PauseListener pauseListener;

    /**
     * Customized VideoView class with {@code PauseListener}
     */
    public AppCustomVideoView(Context context) {
        super(context);
    }

    /**
     * Customized VideoView class with {@code PauseListener}
     */
    public AppCustomVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Customized VideoView class with {@code PauseListener}
     */
    public AppCustomVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Customized VideoView class with {@code PauseListener}
     */
    @TargetApi(21)
    public AppCustomVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Adding OnPauseListener, called when video playback is paused
     */
    public void setOnPauseListener(PauseListener onPauseListener) {
        pauseListener = onPauseListener;
    }

    /**
     * Method, called when video playback is paused. Detects {@code PauseListener}, if it's set
     * and pass video time where video is pauses to {@code PauseListener}
     */
    @Override
    public void pause() {
        // Pausing first means getCurrentPosition() reports where playback actually stopped. The
        // listener gets that position in milliseconds.
        super.pause();
        if (pauseListener != null) {
            pauseListener.onPause(getCurrentPosition());
        }
    }

    /**
     * Receives the playback position, in milliseconds, at each pause. Only one listener is held,
     * and setting a new one replaces the old one.
     */
    public interface PauseListener {
        void onPause(int time);
    }
}
