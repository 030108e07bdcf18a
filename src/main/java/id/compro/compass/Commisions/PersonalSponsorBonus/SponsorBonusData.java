/*
 * Holds one sponsor bonus record as eight strings set once by the constructor. Only the
 * transaction code can be changed afterwards, and every field has a getter. Amounts and times stay
 * as strings, so any parsing or formatting is left to callers.
 */
package id.compro.compass.Commisions.PersonalSponsorBonus;

public class SponsorBonusData {
    String title, transaction_code, amount, sponsored_username, achieved_time, scheduled_payment_time, payment_status, actual_payment_time;

    /**
     * Arguments are stored as given, with no null checks or trimming. A null passed here comes
     * back from the matching getter.
     */
    public SponsorBonusData(String title, String transaction_code, String amount,
                            String sponsored_username, String achieved_time, String scheduled_payment_time,
                            String payment_status, String actual_payment_time){
        this.title = title;
        this.transaction_code = transaction_code;
        this.amount = amount;
        this.sponsored_username = sponsored_username;
        this.achieved_time = achieved_time;
        this.scheduled_payment_time = scheduled_payment_time;
        this.payment_status = payment_status;
        this.actual_payment_time = actual_payment_time;
    }

    /**
     * This is the only setter, and replacing the code leaves the other seven fields as they were.
     */
    public void setTransaction_code(String transaction_code){
        this.transaction_code = transaction_code;
    }

    public String getTransaction_code(){
        return transaction_code;
    }

    public String getAmount() {
        return amount;
    }

    public String getSponsored_username() {
        return sponsored_username;
    }

    public String getAchieved_time() {
        return achieved_time;
    }

    public String getScheduled_payment_time() {
        return scheduled_payment_time;
    }

    public String getPayment_status() {
        return payment_status;
    }

    public String getActual_payment_time() {
        return actual_payment_time;
    }

    public String getTitle() {
        return title;
    }
}
