// Stand-in for Firebase (com.google.firebase, not served by any registry): a push service, so there is no app to set up.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    private FirebaseApp() {
    }

    // As the real call does when no Firebase options are configured, this returns null.
    public static FirebaseApp initializeApp(Context context) {
        return null;
    }
}
