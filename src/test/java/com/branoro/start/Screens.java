package com.branoro.start;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import static org.junit.Assert.assertNotNull;

/** Steps on a screen by what the user sees: a text, a row holding a text, the workbench's modules. */
public final class Screens {
    private Screens() {
    }

    /** The first view under root showing exactly this text, or null. */
    public static View withText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.isShown()) return root;
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = withText(g.getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    public static View withText(Activity a, String text) {
        return withText(a.getWindow().getDecorView(), text);
    }

    /** Taps the text: its own listener, a clickable parent's, or the row of the list holding it. */
    public static void clickText(View root, String text) {
        View v = withText(root, text);
        assertNotNull("no view shows '" + text + "'", v);
        View row = v;
        while (row.getParent() instanceof View) {
            if (row.hasOnClickListeners()) {
                row.performClick();
                return;
            }
            View parent = (View) row.getParent();
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(row);
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                return;
            }
            row = parent;
        }
        v.performClick();
    }

    public static void clickText(Activity a, String text) {
        clickText(a.getWindow().getDecorView(), text);
    }

    /** The position of the list's row showing this text (rows off screen included), or -1. */
    public static int rowOf(android.widget.ListView list, String text) {
        android.widget.ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItemViewType(i) == android.widget.Adapter.IGNORE_ITEM_VIEW_TYPE) continue;
            View row = adapter.getView(i, null, list);
            if (row != null && withTextAnyState(row, text)) return i;
        }
        return -1;
    }

    private static boolean withTextAnyState(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (withTextAnyState(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** Taps the list's row showing this text, as the user does after scrolling to it. */
    public static void clickRow(android.widget.ListView list, String text) {
        int position = rowOf(list, text);
        if (position < 0) throw new AssertionError("no row shows '" + text + "'");
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
    }

    /** Opens a module from the workbench tab by its name, as the user taps it. */
    public static void openFromWorkbench(Activity main, String name) throws InterruptedException {
        AppTestSupport.click(main, "home_tab_app");
        long end = System.currentTimeMillis() + 10000;
        while (withText(main, name) == null && System.currentTimeMillis() < end) {
            AppTestSupport.settle(300);
        }
        clickText(main, name);
    }

    /** Prints the view tree (ids, texts), for finding one's way on a new screen. */
    public static void dump(View v, String indent) {
        String id;
        try {
            id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
        } catch (RuntimeException e) {
            id = "#" + v.getId();
        }
        System.out.println(indent + v.getClass().getSimpleName() + " " + id
                + (v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "")
                + (v.getVisibility() != View.VISIBLE ? " hidden" : ""));
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }
}
