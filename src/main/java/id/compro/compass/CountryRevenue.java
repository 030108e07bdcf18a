/*
 * Plain data holder for one country's name, total revenue and total SV, all kept as strings and
 * read or written through matching getters and setters. The no-argument constructor leaves every
 * field null for callers that fill it through the setters.
 */
package id.compro.compass;

public class CountryRevenue {

    private String name, total_revenue, total_sv;

    public CountryRevenue() {

    }

    public CountryRevenue(String name, String total_revenue, String total_sv) {
        this.name = name;
        this.total_revenue = total_revenue;
        this.total_sv = total_sv;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTotal_revenue(String total_revenue) {
        this.total_revenue = total_revenue;
    }

    public void setTotal_sv(String total_sv) {
        this.total_sv = total_sv;
    }

    public String getName() {
        return name;
    }

    public String getTotal_revenue() {
        return total_revenue;
    }

    public String getTotal_sv() {
        return total_sv;
    }
}
