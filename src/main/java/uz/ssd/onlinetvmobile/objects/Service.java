/*
 * Plain holder, not Parcelable, for a service's id, connection, type, status, image URL and info
 * text; all of them are set by the constructor and only read afterwards.
 */
package uz.ssd.onlinetvmobile.objects;

public class Service {

    private int id;
    private String connection;
    private String type;
    /**
     * The constructor always overwrites this 0 with its status argument.
     */
    private int status = 0;
    private String image_url;
    private String info;

    public Service(int ID, String connection, String type, int status, String image_url, String info){
        this.id = ID;
        this.connection = connection;
        this.type = type;
        this.status = status;
        this.image_url = image_url;
        this.info = info;
    }

    public int getId() {
        return id;
    }

    public String getConnection() {
        return connection;
    }

    public String getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    public String getImage_url() {
        return image_url;
    }

    public String getInfo() {
        return info;
    }
}
