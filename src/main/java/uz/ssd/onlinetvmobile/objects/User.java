/*
 * Holds the signed-in user's profile, flags and session token as they are passed to its one
 * constructor. Most fields are fixed after construction. First name, last name, birthday, gender
 * and media region have setters, so a screen can update the object after a profile or region
 * change. The token it carries is what ServerAPI adds to every request body.
 */
package uz.ssd.onlinetvmobile.objects;

/**
 * The signed-in user as the server describes it. Built from the login answer by
 * Helper.prepareUser or read back from the database by UserDB.getUser; the screens reach it through
 * Consts.CURRENT_USER.
 */
public class User {

    private int id;
    private String firstName;
    private String lastName;
    private int balance;
    private String email;
    private String birthday;
    private int gender;
    private int restrictions;
    private int status;
    private String lastVisit;
    private String registered;
    /**
     * Sent URL-encoded as the token field of each ServerAPI request while this user is
     * Consts.CURRENT_USER.
     */
    private String token;
    private int reserved;
    private int parentControl;
    private int mediaRegion;
    /**
     * Held as text rather than a boolean, so a check has to compare it with the string "true".
     */
    private String isSubscription;

    /**
     * The argument order follows the columns of the user table. reserved is not sent by the
     * server, so both builders pass 0 there.
     *
     * @param birthday      seconds since 1970 as text, or null when unknown
     * @param gender        1 male, 2 female, 0 unknown
     * @param restrictions  1 when parental control is on
     * @param parentControl the child's age, -1 for none
     * @param mediaRegion   content-region id, 0 for all
     * @param isSubscription "true" or "false"
     */
    public User(int ID, String firstName, String lastName, int balance, String email, String birthday,
                int gender, int restrictions, int status, String lastVisit, String registered, String token,
                int reserved, int parentControl, int mediaRegion, String isSubscription){
        this.id = ID;
        this.firstName = firstName;
        this.lastName = lastName;
        this.balance = balance;
        this.email = email;
        this.birthday = birthday;
        this.gender = gender;
        this.restrictions = restrictions;
        this.status = status;
        this.lastVisit = lastVisit;
        this.registered = registered;
        this.token = token;
        this.reserved = reserved;
        this.parentControl = parentControl;
        this.mediaRegion = mediaRegion;
        this.isSubscription = isSubscription;
    }

    public String getEmail(){
        return email;
    }

    public String getFirstName(){
        return firstName;
    }

    /**
     * Like the other setters, this changes only this object; nothing here writes the new value to
     * the user table or the server.
     */
    public void setFirstName(String firstName){
        this.firstName = firstName;
    }

    public String getLastName(){
        return lastName;
    }

    public void setLastName(String lastName){
        this.lastName = lastName;
    }

    /**
     * Seconds since 1970 as text, or null when the birthday is unknown.
     */
    public String getBirthday(){
        return birthday;
    }

    /**
     * Expects the same form the constructor takes.
     */
    public void setBirthday(String birthday){
        this.birthday = birthday;
    }

    /**
     * 1 is male; any other value is shown as female.
     */
    public int getGender(){
        return gender;
    }

    public void setGender(int gender){
        this.gender = gender;
    }

    /**
     * 1 when parental control is on.
     */
    public int getRestrictions(){
        return restrictions;
    }

    public String getToken(){
        return token;
    }

    /**
     * Content-region id; 0 means all regions.
     */
    public int getMediaRegion(){
        return mediaRegion;
    }

    /**
     * Takes the region id that ServerAPI.changeRegion sends; 0 brings back all regions.
     */
    public void setMediaRegion(int mediaRegion){
        this.mediaRegion = mediaRegion;
    }

    /**
     * The subscription flag as text, "true" or "false".
     */
    public String getIsSubscription(){
        return isSubscription;
    }
}
