/*
 * Callback through which a dialog passes a request, carried in an Intent, to its listener.
 */
package uz.ssd.onlinetvmobile.interfaces;

import android.content.Intent;

public interface IDialogInteraction {
    void onDialogInteraction(Intent request);
}
