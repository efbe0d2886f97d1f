/*
 * Immutable apart from the period list. getPeriods returns the same list the constructor received,
 * so a caller's edits to it change this tariff.
 */
package uz.ssd.onlinetvmobile.objects;

import java.util.ArrayList;

/**
 * A subscription tariff with the periods it can be bought for.
 */
public class Tariffs {

    private int id;
    private String name;
    private ArrayList<TariffPeriod> periods;

    public Tariffs(int ID, String name, ArrayList<TariffPeriod> periods){
        this.id = ID;
        this.name = name;
        this.periods = periods;
    }

    public int getId(){ return id; }

    public String getName(){
        return name;
    }

    public ArrayList<TariffPeriod> getPeriods(){
        return periods;
    }
}
