/*
 * Null-guarded helpers for FragmentManager transactions: looking up, adding, replacing or removing
 * a fragment, optionally with custom animations and a back-stack entry. Every add or replace tags
 * the fragment with its class's fully qualified name, so findFragment or hasFragment called with
 * that name finds it; two fragments of the same class share that tag. Each transaction helper
 * returns silently on a null manager or fragment, or on a viewId of -1 where a container is
 * needed. It also prints and swallows any exception thrown while building or committing the
 * transaction.
 */
package com.branoro.schedule.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

public class FragmentUtil2 {

    /**
     * Returns false for null, and also for a fragment that is not yet added or has been removed.
     */
    public static boolean isFragmentAdded(Fragment fragment) {
        return fragment != null && fragment.isAdded();
    }

    /**
     * A null manager gives null, the same result as a tag that is not found.
     */
    public static Fragment findFragment(FragmentManager fragmentManager, String tag) {
        if (fragmentManager != null) {
            return fragmentManager.findFragmentByTag(tag);
        } else {
            return null;
        }
    }

    /**
     * A viewId of -1 is treated as no container.
     */
    public static void addFragment(FragmentManager fragmentManager, Fragment fragment, int viewId) {
        if (fragmentManager == null || fragment == null || viewId == -1)
            return;
        try {
            String tag = fragment.getClass().getName();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(viewId, fragment, tag);
            // commit is asynchronous, so hasFragment called right afterwards can still return
            // false. The catch also absorbs the IllegalStateException that commit throws once
            // state has been saved, and in that case the change is dropped.
            fragmentTransaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void addFragmentWithAnim(FragmentManager fragmentManager, Fragment fragment, int viewId, int enter, int exit, int popEnter, int popExit) {
        if (fragmentManager == null || fragment == null || viewId == -1)
            return;
        try {
            String tag = fragment.getClass().getName();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // The animations apply to the add that follows. The pop animations would only play
            // when the transaction is popped, and this method adds no back-stack entry.
            fragmentTransaction.setCustomAnimations(enter, exit, popEnter, popExit);
            fragmentTransaction.add(viewId, fragment, tag);
            fragmentTransaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void addFragmentToBackStack(FragmentManager fragmentManager, Fragment fragment, int viewId) {
        if (fragmentManager == null || fragment == null || viewId == -1)
            return;
        try {
            String tag = fragment.getClass().getName();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(viewId, fragment, tag);
            // The back-stack entry is named by the same class-name tag, so popBackStack with that
            // name can return to this state.
            fragmentTransaction.addToBackStack(tag);
            fragmentTransaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void addFragmentToBackStackWithAnim(FragmentManager fragmentManager, Fragment fragment, int viewId, int enter, int exit, int popEnter, int popExit) {
        if (fragmentManager == null || fragment == null || viewId == -1)
            return;
        try {
            String tag = fragment.getClass().getName();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.setCustomAnimations(enter, exit, popEnter, popExit);
            fragmentTransaction.add(viewId, fragment, tag);
            fragmentTransaction.addToBackStack(tag);
            fragmentTransaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null or empty tag counts as absent without querying the manager.
     */
    public static boolean hasFragment(FragmentManager fragmentManager, String tag) {
        return fragmentManager != null && !TextUtils.isEmpty(tag) && fragmentManager.findFragmentByTag(tag) != null;
    }

    /**
     * Only the manager and the fragment are checked here, because no container id is involved.
     */
    public static void removeFragment(FragmentManager fragmentManager, Fragment fragment) {
        if (fragmentManager == null || fragment == null)
            return;
        try {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.remove(fragment);
            fragmentTransaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * replace first removes the fragments currently in viewId and adds no back-stack entry, so
     * Back does not bring back the previous fragment.
     */
    public static void replaceFragment(FragmentManager fragmentManager, Fragment fragment, int viewId) {
        if (fragmentManager == null || fragment == null || viewId == -1)
            return;
        try {
            String tag = fragment.getClass().getName();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(viewId, fragment, tag);
            fragmentTransaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as replaceFragment, with the four animation resources set before the replace.
     */
    public static void replaceFragmentWithAnim(FragmentManager fragmentManager, Fragment fragment, int viewId, int enter, int exit, int popEnter, int popExit) {
        if (fragmentManager == null || fragment == null || viewId == -1)
            return;
        try {
            String tag = fragment.getClass().getName();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.setCustomAnimations(enter, exit, popEnter, popExit);
            fragmentTransaction.replace(viewId, fragment, tag);
            fragmentTransaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
