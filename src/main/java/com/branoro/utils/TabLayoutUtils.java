/*
 * The tab views are reached by treating the TabLayout's first child as the strip that holds one
 * child view per tab. One method switches the enabled state on every strip child, and the other
 * returns a single child by position. Both go through findTabStrip, so a null layout, an empty
 * layout or a first child that is not a ViewGroup makes enableTabs do nothing and getTabView
 * return null.
 */
package com.branoro.utils;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;

/**
 * TabLayout 工具类
 */

public class TabLayoutUtils {

    /**
     * 禁用或启用tab
     *
     * @param tabLayout
     * @param enabled
     */
    public static void enableTabs(TabLayout tabLayout, Boolean enabled) {
        ViewGroup tabStrip = findTabStrip(tabLayout);
        if (tabStrip != null) {
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                View tabView = tabStrip.getChildAt(i);
                if (tabView != null) {
                    // enabled is a boxed Boolean and is unboxed here, so passing null throws a
                    // NullPointerException for the first non-null tab view.
                    tabView.setEnabled(enabled);
                }
            }
        }
    }

    /**
     * 获取指定位置的TabView
     *
     * @param tabLayout
     * @param index
     * @return 指定位置的TabView，不存在时为null
     */
    public static View getTabView(TabLayout tabLayout, int index) {
        ViewGroup tabStrip = findTabStrip(tabLayout);
        // Only the upper bound is checked here; with 3 tabs, index 3 fails this test and null is
        // returned.
        if (tabStrip != null && tabStrip.getChildCount() > index) {
            return tabStrip.getChildAt(index);
        }
        return null;
    }

    private static ViewGroup findTabStrip(TabLayout tabLayout) {
        // An empty layout has no strip to inspect, so both public callers fall back to their null
        // or no-op paths.
        if (tabLayout == null || tabLayout.getChildCount() <= 0) {
            return null;
        }
        View tabStrip = tabLayout.getChildAt(0);
        if (tabStrip != null && tabStrip instanceof ViewGroup) {
            return (ViewGroup) tabStrip;
        }
        return null;
    }
}
