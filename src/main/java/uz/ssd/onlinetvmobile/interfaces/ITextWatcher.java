/*
 * Callback reporting a new text length together with the MaskedWatcher that observed it.
 */
package uz.ssd.onlinetvmobile.interfaces;

import uz.ssd.onlinetvmobile.utils.MaskedWatcher;

public interface ITextWatcher {
    void onTextSizeChanged(MaskedWatcher maskedWatcher, int length);
}
