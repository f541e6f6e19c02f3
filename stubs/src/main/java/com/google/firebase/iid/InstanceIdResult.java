// Stand-in for Firebase Instance ID (com.google.firebase:firebase-iid, not served by any registry): the result holding the push token.
package com.google.firebase.iid;

public interface InstanceIdResult {

    String getToken();
}
