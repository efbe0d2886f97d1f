/*
 * Callback through which an adapter passes a request, carried in an Intent, to its listener.
 */
package uz.ssd.onlinetvmobile.interfaces;

import android.content.Intent;

public interface IAdapterInteraction {
    void onAdapterInteraction(Intent request);
}
