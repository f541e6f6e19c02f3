/*
 * Replaces the fragment in a container, optionally recording the change on the back stack under
 * its tag, and pops that stack. The pop methods act only when the stack has an entry, so calling
 * them on an empty stack does nothing.
 */
package com.brimeria.util;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * Fragment changes in a container, and going back from them.
 */
public class FragmentUtils {

    /**
     * commit() only schedules the transaction, so the new fragment is not attached yet when this
     * returns; without addToBackStack, back will not bring the replaced fragment back.
     */
    public static void changeFragment(Fragment fragment, FragmentManager fragmentManager, boolean addToBackStack, String tag, int container) {
        FragmentTransaction transaction = fragmentManager.beginTransaction()
                .replace(container, fragment, tag);
        if (addToBackStack)
            transaction.addToBackStack(tag);
        transaction.commit();
    }

    public static void popUpFromStack(Activity activity) {
        // The cast throws ClassCastException if the activity is not a FragmentActivity.
        popUpFromStack(activity, ((FragmentActivity) activity).getSupportFragmentManager());
    }

    public static void popUpFromStack(Activity activity, FragmentManager fragmentManager) {
        // A null manager or an empty stack is a no-op.
        if (fragmentManager != null && fragmentManager.getBackStackEntryCount() > 0)
            fragmentManager.popBackStack();
    }

    public static boolean hasStackFragment(FragmentManager fragmentManager) {
        return fragmentManager.getBackStackEntryCount() > 0;
    }
}
