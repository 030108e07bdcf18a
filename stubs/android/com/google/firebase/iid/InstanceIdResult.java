/*
 * Stand-in for Firebase Instance ID's result (com.google.firebase:firebase-iid), because the real library
 * needs Google's servers. It only carries the token made by FirebaseInstanceId.
 */
package com.google.firebase.iid;

public class InstanceIdResult {
    private final String token;

    InstanceIdResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
