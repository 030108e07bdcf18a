/*
 * Stand-in for the Midtrans SDK (com.midtrans.sdk), because it is not served here and payments need
 * Midtrans' servers.
 */
package com.midtrans.sdk.corekit.models.snap;

public class CreditCard {
    private boolean saveCard;
    private String authentication;
    private String channel;
    private String bank;

    public void setSaveCard(boolean saveCard) {
        this.saveCard = saveCard;
    }

    public void setAuthentication(String authentication) {
        this.authentication = authentication;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setBank(String bank) {
        this.bank = bank;
    }

    public boolean isSaveCard() {
        return saveCard;
    }

    public String getAuthentication() {
        return authentication;
    }

    public String getChannel() {
        return channel;
    }

    public String getBank() {
        return bank;
    }
}
