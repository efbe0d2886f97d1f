/*
 * Extends the platform MediaController so that an optional listener is told each time the controls
 * are hidden. The three constructors only pass their arguments to the parent.
 */
package uz.ssd.onlinetvmobile.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.MediaController;

public class AppCustomMediaController extends MediaController {
    private HideListener hideListener;

    public AppCustomMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppCustomMediaController(Context context, boolean useFastForward) {
        super(context, useFastForward);
    }

    public AppCustomMediaController(Context context) {
        super(context);
    }

    public void setOnHideListener(HideListener hideListener) {
        this.hideListener = hideListener;
    }

    @Override
    public void hide() {
        // The listener is called before super.hide() runs; with no listener set, the callback is
        // simply skipped.
        if (hideListener != null) {
            hideListener.onHide();
        }
        super.hide();
    }

    public interface HideListener {
        void onHide();
    }
}
