/*
 * Lets a caller push either one Media or a whole list of Media into an implementer.
 */
package uz.ssd.onlinetvmobile.interfaces;

import java.util.ArrayList;

import uz.ssd.onlinetvmobile.objects.Media;

public interface IFragment {
    void setData(Media media);
    void setData(ArrayList<Media> lst);
}
