/*
 * Checks an address against Android's email pattern; null gives false.
 */
package com.brimeria.util;

import android.util.Patterns;

public class TextUtils {

    public static boolean isEmailValid(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
