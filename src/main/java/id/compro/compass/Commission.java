package id.compro.compass;

/**
 * Plain holder for one dashboard commission. The amount and dates stay strings and are shown
 * exactly as given; the period is kept but not shown.
 */
public class Commission {

    private String period;
    private String amount;
    private String start_date;
    private String end_date;

    public Commission(String period, String amount, String start_date, String end_date){
        this.period = period;
        this.amount = amount;
        this.start_date = start_date;
        this.end_date = end_date;
    }

    public String getTotal(){
        return amount;
    }
    public String getStartDate(){
        return start_date;
    }
    public String getEndDate(){
        return end_date;
    }
}
