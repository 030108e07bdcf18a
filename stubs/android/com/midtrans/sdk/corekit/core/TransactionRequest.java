/*
 * Stand-in for the Midtrans SDK (com.midtrans.sdk), because it is not served here and payments need
 * Midtrans' servers.
 */
package com.midtrans.sdk.corekit.core;

import com.midtrans.sdk.corekit.models.CustomerDetails;
import com.midtrans.sdk.corekit.models.ItemDetails;
import com.midtrans.sdk.corekit.models.snap.CreditCard;

import java.util.ArrayList;

public class TransactionRequest {
    private final String orderId;
    private final double amount;
    private CustomerDetails customerDetails;
    private ArrayList<ItemDetails> itemDetails;
    private CreditCard creditCard;

    public TransactionRequest(String orderId, double amount) {
        this.orderId = orderId;
        this.amount = amount;
    }

    public void setCustomerDetails(CustomerDetails customerDetails) {
        this.customerDetails = customerDetails;
    }

    public void setItemDetails(ArrayList<ItemDetails> itemDetails) {
        this.itemDetails = itemDetails;
    }

    public void setCreditCard(CreditCard creditCard) {
        this.creditCard = creditCard;
    }

    public String getOrderId() {
        return orderId;
    }

    public double getAmount() {
        return amount;
    }

    public CustomerDetails getCustomerDetails() {
        return customerDetails;
    }

    public ArrayList<ItemDetails> getItemDetails() {
        return itemDetails;
    }

    public CreditCard getCreditCard() {
        return creditCard;
    }
}
