/*
 * Stand-in for the Freshchat SDK's user (com.freshchat.consumer.sdk), because the SDK is not served here
 * and needs the vendor's servers. The restore id stays null: only the vendor's servers issue one.
 */
package com.freshchat.consumer.sdk;

public class FreshchatUser {
    private String firstName;
    private String email;
    private String restoreId;

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getEmail() {
        return email;
    }

    public String getRestoreId() {
        return restoreId;
    }
}
