/*
 * Stand-in for the Midtrans SDK (com.midtrans.sdk), because it is not served here and payments need
 * Midtrans' servers.
 */
package com.midtrans.sdk.corekit.core;

public class UIKitCustomSetting {
    private boolean skipCustomerDetailsPages;

    public void setSkipCustomerDetailsPages(boolean skip) {
        this.skipCustomerDetailsPages = skip;
    }

    public boolean isSkipCustomerDetailsPages() {
        return skipCustomerDetailsPages;
    }
}
