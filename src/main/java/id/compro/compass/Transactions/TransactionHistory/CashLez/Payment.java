/*
 * Mutable holder for twelve String fields describing a payment, each with a getter and setter that
 * store and return the value exactly as given, with no checks or conversion.
 */
package id.compro.compass.Transactions.TransactionHistory.CashLez;

public class Payment {
    private String merchantName;
    /**
     * Amount is kept as text, so nothing here parses it, checks that it is numeric or positive, or
     * rounds it.
     */
    private String amount;
    private String description;
    private String transactionType;
    private String merchantTransId;
    private String cashlezTransId;
    /**
     * Recipient email and phone number are independent fields, and nothing here requires either
     * one to be set.
     */
    private String emailRecipient;
    private String hpNoRecipient;
    private String secretKey;
    private String mobileUserId;
    private String aggregatorId;
    private String productImage;

	/**
	 * Each accessor below is a direct field read or write, so a field that is never set stays
	 * null.
	 */
	public String getMerchantName() {
		return merchantName;
	}
	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getTransactionType() {
		return transactionType;
	}
	public void setTransactionType(String transactionType) {
		this.transactionType = transactionType;
	}
	public String getMerchantTransId() {
		return merchantTransId;
	}
	public void setMerchantTransId(String merchantTransId) {
		this.merchantTransId = merchantTransId;
	}
	public String getCashlezTransId() {
		return cashlezTransId;
	}
	public void setCashlezTransId(String cashlezTransId) {
		this.cashlezTransId = cashlezTransId;
	}
	public String getEmailRecipient() {
		return emailRecipient;
	}
	public void setEmailRecipient(String emailRecipient) {
		this.emailRecipient = emailRecipient;
	}
	public String getHpNoRecipient() {
		return hpNoRecipient;
	}
	public void setHpNoRecipient(String hpNoRecipient) {
		this.hpNoRecipient = hpNoRecipient;
	}
	public String getSecretKey() {
		return secretKey;
	}
	public void setSecretKey(String secretKey) {
		this.secretKey = secretKey;
	}
	public String getMobileUserId() {
		return mobileUserId;
	}
	public void setMobileUserId(String mobileUserId) {
		this.mobileUserId = mobileUserId;
	}
	public String getAggregatorId() {
		return aggregatorId;
	}
	public void setAggregatorId(String aggregatorId) {
		this.aggregatorId = aggregatorId;
	}
	public String getProductImage() {
		return productImage;
	}
	public void setProductImage(String productImage) {
		this.productImage = productImage;
	}

}
