/*
 * Holds one screenshot URL string, set once in the constructor and read through getScreenshot.
 */
package uz.ssd.onlinetvmobile.objects;

/**
 * A trailer, shown in lists by its screenshot.
 */
public class Trailer {

    private String screenshot;

    public Trailer(String screenshot){
        this.screenshot = screenshot;
    }

    public String getScreenshot(){
        return screenshot;
    }
}
