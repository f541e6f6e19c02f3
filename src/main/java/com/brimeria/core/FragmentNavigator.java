/*
 * Swaps fragments in the home screen's R.id.container and keeps HomeActivity's bottom navigation
 * in step: showing a fragment hides the navigation, and removing the last one shows it again.
 * showFragment and showFragmentWithBack both go through replaceFragment, and popFragment either
 * pops the back stack or removes the visible fragment.
 */
package com.brimeria.core;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brimeria.R;
import com.brimeria.activity.HomeActivity;

public class FragmentNavigator {
    public void showFragment(Fragment fragment, String className, FragmentManager fragmentManager) {
        showFragmentWithBack(fragment, className, fragmentManager, false);
    }

    public void showFragmentWithBack(Fragment fragment, String className, FragmentManager fragmentManager, boolean addToBackStack) {
        HomeActivity.hideBottomNavigation();
        replaceFragment(fragment, className, fragmentManager, R.id.container, addToBackStack);
    }

    public void replaceFragment(Fragment fragment, String className, FragmentManager fragmentManager, int container, boolean addToBackStack) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The tag is taken from the fragment itself, which is null for a fragment not yet added.
        // The back-stack entry is named by className instead.
        transaction.replace(container, fragment, fragment.getTag());
        if (addToBackStack) transaction.addToBackStack(className);
        // commit() is asynchronous, so the swap takes effect on a later main-thread pass, not
        // before this method returns.
        transaction.commit();
    }

    public boolean popFragment(FragmentManager fragmentManager) {
        Fragment fragment = fragmentManager.findFragmentById(R.id.container);
        if (fragment != null) {
            // While back-stack entries exist, popping restores the previous fragment and the
            // bottom navigation stays hidden. Only with an empty stack is the fragment removed and
            // the navigation shown.
            if (fragmentManager.getBackStackEntryCount() > 0)
                fragmentManager.popBackStackImmediate();
            else {
                fragmentManager.beginTransaction().remove(fragment).commit();
                HomeActivity.showBottomNavigation();
            }
            // Returns true whenever a fragment occupied the container, and false when the
            // container was empty.
            return true;
        } else return false;
    }

    /**
     * Unlike popFragment, this removes the fragment whatever the back stack holds, and it shows
     * the bottom navigation for any container id.
     */
    public boolean removeFragment(FragmentManager fragmentManager, int containerId) {
        Fragment fragment = fragmentManager.findFragmentById(containerId);
        if (fragment != null) {
            fragmentManager.beginTransaction().remove(fragment).commit();
            HomeActivity.showBottomNavigation();
            return true;
        } else return false;
    }
}
