package com.branoro.start;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Steps on a screen by what the user sees: a text, a row holding a text, the workbench's modules. */
public final class Screens {
    private Screens() {
    }

    /** The position of the list's row showing this text (rows off screen included), or -1. */
    public static int rowOf(android.widget.ListView list, String text) {
        android.widget.ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItemViewType(i) == android.widget.Adapter.IGNORE_ITEM_VIEW_TYPE) continue;
            View row = adapter.getView(i, null, list);
            if (row != null && AppTestSupport.findText(row, text, true) != null) return i;
        }
        return -1;
    }

    /** Taps the list's row showing this text (once the list shows it), as the user does after scrolling to it. */
    public static void clickRow(android.widget.ListView list, String text) throws Exception {
        int position = AppTestSupport.await(() -> {
            int row = rowOf(list, text);
            return row < 0 ? null : row;
        });
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
    }

    /** Opens a module from the workbench tab by its name, as the user taps it. */
    public static void openFromWorkbench(Activity main, String name) throws Exception {
        AppTestSupport.click(main, "home_tab_app");
        AppTestSupport.await(() -> AppTestSupport.findText(AppTestSupport.root(main), name));
        AppTestSupport.tapText(AppTestSupport.root(main), name, true);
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
