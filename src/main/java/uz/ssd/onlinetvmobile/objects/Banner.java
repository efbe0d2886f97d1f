/*
 * Immutable holder for a banner's title, subtitle and cover URL, assigned once by the constructor
 * and exposed only through getters.
 */
package uz.ssd.onlinetvmobile.objects;

public class Banner {

    private String title;
    private String subTitle;
    private String coverURL;

    public Banner(String title, String subTitle, String coverURL){
        this.title = title;
        this.subTitle = subTitle;
        this.coverURL = coverURL;
    }

    public String getTitle(){
        return title;
    }

    public String getSubTitle(){
        return subTitle;
    }

    public String getCoverURL(){
        return coverURL;
    }
}
