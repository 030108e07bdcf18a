/*
 * Plain holder for one zone's name, revenue total and SV total, all kept as strings exactly as
 * given and read by ZoneRevenueAdapter for display.
 */
package id.compro.compass;

public class ZoneRevenue {

    private String name;
    private String total_revenue;
    private String total_sv;

    /**
     * Leaves all three fields null until the setters are called.
     */
    public ZoneRevenue(){

    }

    public ZoneRevenue(String name, String total_revenue, String total_sv){
        this.name = name;
        this.total_revenue = total_revenue;
        this.total_sv = total_sv;
    }

    public void setName(String name){
        this.name = name;
    }
    public void setTotal_revenue(String total_revenue){
        this.total_revenue = total_revenue;
    }
    public void setTotal_sv(String total_sv){
        this.total_sv = total_sv;
    }
    public String getName(){
        return name;
    }
    public String getTotal_revenue(){
        return total_revenue;
    }
    public String getTotal_sv(){
        return total_sv;
    }
}
