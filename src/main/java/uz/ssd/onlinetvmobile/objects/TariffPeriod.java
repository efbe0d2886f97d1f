/*
 * An immutable pair of a period id and its price, both set once in the constructor.
 */
package uz.ssd.onlinetvmobile.objects;

/**
 * One purchasable period of a tariff. The id is the number of months; amount is the price in sum.
 */
public class TariffPeriod {

    private int id;
    /**
     * For example, a 3-month period priced at 45000 has id 3 and amount 45000.
     */
    private int amount;

    public TariffPeriod(int ID, int amount){
        this.id = ID;
        this.amount = amount;
    }

    /**
     * The number of months, which also serves as the period id.
     */
    public int getId(){ return id; }

    public int getAmount(){
        return amount;
    }
}
