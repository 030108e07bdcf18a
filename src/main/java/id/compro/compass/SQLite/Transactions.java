package id.compro.compass.SQLite;

/**
 * One row of the local "transactions" table, as DBHandler stores it. Every value is kept as a
 * String, matching the TEXT columns.
 */
public class Transactions {

    private String transactionid;
    private String price;
    private String date;
    private String productname;

    public Transactions(String transactionid, String price, String date, String productname){
        this.transactionid = transactionid;
        this.price = price;
        this.date = date;
        this.productname = productname;
    }

    public String getTransactionid(){
        return transactionid;
    }
    public String getPrice(){
        return price;
    }
    public String getDate(){
        return date;
    }
    public String getProductname(){
        return productname;
    }
}
