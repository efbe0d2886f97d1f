package uz.ssd.onlinetvmobile.objects;

/**
 * One country: id and name. A Media holds countries with their ids only; the names are looked up
 * in CountryDB.
 */
public class Country {

    private int id;
    private String name;

    public Country(int ID, String name){
        this.id = ID;
        this.name = name;
    }

    public int getId(){ return id; }
}
