/*
 * A plain holder for one menu row. Every field is set by the constructor, and only subTitle can
 * change later; the adapter picks up the change on its next bind of that row.
 */
package uz.ssd.onlinetvmobile.objects;

/**
 * One row of a ListMenuRecyclerAdapter list. type is ListMenuRecyclerAdapter.TYPE_HEADER or
 * TYPE_SIMPLE; data is free text the host screen may attach to a row (null when unused).
 */
public class ListMenu {

    private int id;
    private String title;
    private String subTitle;
    /**
     * Read by ListMenuRecyclerAdapter.getItemViewType; any value other than TYPE_HEADER is drawn
     * as a simple row.
     */
    private int type;
    private String data;

    public ListMenu(int ID, String title, String subTitle, int type, String data){
        this.id = ID;
        this.title = title;
        this.subTitle = subTitle;
        this.type = type;
        this.data = data;
    }

    public int getId(){ return id; }

    public String getTitle(){
        return title;
    }

    public String getSubTitle(){
        return subTitle;
    }

    /**
     * The only value that can change after construction. The adapter shows it once notified.
     */
    public void setSubTitle(String subTitle){
        this.subTitle = subTitle;
    }

    public int getType(){
        return type;
    }

    public String getData(){
        return data;
    }
}
