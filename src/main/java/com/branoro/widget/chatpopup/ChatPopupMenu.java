/*
 * Shows a horizontal row of chat message actions in a PopupWindow next to an anchor view, with a
 * small arrow image pointing at the touch x. The public showPopupWindow rejects a null anchor or
 * empty list and stores the click listener; the private overload builds a RecyclerView with
 * PopupListAdapter and DividerItemDecoration, sizes the window from the item count, places the
 * arrow and shows the window either above the touch point or below the anchor. One instance is
 * shared, and its popupWindow, context and listener fields hold the current popup until its
 * dismissal clears them.
 */
package com.branoro.widget.chatpopup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.branoro.common.sdk.util.ScreenUtil;
import com.branoro.connect.R;
import com.branoro.type.ChatPopupMenuType;

import java.util.List;

public class ChatPopupMenu {

    private static final int paddingDp = 40;    // dp
    private static final int itemHeightDp = 50; // dp
    private static final int dividerHeightDp = 1;  // dp
    private static final int backgroundColor = Color.DKGRAY;

    private static final int arrowWidthDp = 15; // dp
    private static final int arrowHeightDp = 7; // dp
    private static final int arrowOffsetDp = 5; // dp
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile ChatPopupMenu instance;

    /**
     * Handed to each new adapter and set back to null when the current popup is dismissed.
     */
    PopupListAdapter.OnPopupListClickListener listener;

    public static ChatPopupMenu getInstance() {
        if (instance == null) {
            synchronized (ChatPopupMenu.class) {
                if (instance == null) {
                    instance = new ChatPopupMenu();
                }
            }
        }
        return instance;
    }

    private ChatPopupMenu() {

    }

    private PopupWindow popupWindow;

    private void showPopupWindow(Context context, View anchorView,
                                 int anchorPosition,
                                 List<ChatPopupMenuType> menuItems,
                                 float x,
                                 float y) {
        this.context = context;
        // Nothing is shown for a finishing activity, since attaching a window to it can fail.
        if ((this.context instanceof Activity) && ((Activity) this.context).isFinishing()) {
            return;
        }
        ViewGroup popupContainer = (ViewGroup) LayoutInflater.from(this.context).inflate(R.layout.view_chat_popup_list, null);
        RecyclerView recyclerView = (RecyclerView) popupContainer.findViewById(R.id.rv_popup);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.context);
        layoutManager.setOrientation(android.support.v7.widget.LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        PopupListAdapter adapter = new PopupListAdapter(this, menuItems);
        adapter.setAnchorView(anchorView);
        adapter.setAnchorPosition(anchorPosition);
        adapter.setClickListener(listener);
        recyclerView.setAdapter(adapter);
        DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(this.context, DividerItemDecoration.HORIZONTAL);
        recyclerView.addItemDecoration(mDividerItemDecoration);
        // Each item is counted as itemHeightDp wide, with one divider between neighbours; three
        // items give 3 × 50 dp + 2 × 1 dp = 152 dp, converted to pixels.
        int width = recyclerView.getAdapter().getItemCount() * ScreenUtil.dip2px(this.context, itemHeightDp) + (recyclerView.getAdapter().getItemCount() - 1) * ScreenUtil.dip2px(this.context, dividerHeightDp);
        // The window is 3 dp shorter than one item slot.
        int height = ScreenUtil.dip2px(this.context, itemHeightDp - 3);
        ImageView arrowImageView = new ImageView(this.context);
        // Distance in pixels from the touch x to the right screen edge.
        float xOffsetPixels = ScreenUtil.getDisplayWidth(this.context) - x;
        // The arrow's translation is measured from the popup's left edge: near the left edge the
        // popup is taken to start at screen x 0, near the right edge to end at the screen width,
        // and otherwise to be centred on x. Example: width 450 px, screen 1080 px, x 1000 gives
        // xOffsetPixels 80, below 225, so the translation is 450 − 80 minus half the arrow width,
        // putting the arrow's centre at x.
        if (x < (width / 2)) {
            if (x < ScreenUtil.dip2px(this.context, arrowWidthDp / 2f)) {
                arrowImageView.setTranslationX(ScreenUtil.dip2px(this.context, arrowOffsetDp));
            } else {
                arrowImageView.setTranslationX(x - ScreenUtil.dip2px(this.context, arrowWidthDp / 2f));
            }
        } else if (xOffsetPixels < (width / 2)) {
            if (xOffsetPixels < ScreenUtil.dip2px(this.context, arrowWidthDp / 2f)) {
                arrowImageView.setTranslationX(width - xOffsetPixels - ScreenUtil.dip2px(this.context, arrowWidthDp / 2f) - ScreenUtil.dip2px(this.context, arrowOffsetDp));
            } else {
                arrowImageView.setTranslationX(width - xOffsetPixels - ScreenUtil.dip2px(this.context, arrowWidthDp / 2f));
            }
        } else {
            arrowImageView.setTranslationX((width / 2) - ScreenUtil.dip2px(this.context, arrowWidthDp / 2f));
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ScreenUtil.dip2px(this.context, arrowWidthDp),
                ScreenUtil.dip2px(this.context, arrowHeightDp)
        );
        // The popup goes below the anchor when the space above it, after the action bar and status
        // bar heights, is less than the window height minus 30 px; then the arrow is inserted as
        // the first child pointing up, otherwise as the second child pointing down.
        boolean arrowUp = false;
        Rect rect = new Rect();
        anchorView.getGlobalVisibleRect(rect);
        if (rect.top - context.getResources().getDimension(com.branoro.R.dimen.actionbar_height) - ScreenUtil.getStatusBarHeight((Activity) context) < height - 30) {
            arrowUp = true;
            y = rect.bottom;
            arrowImageView.setImageResource(R.drawable.mc_ic_chat_popup_arrow_up);
            popupContainer.addView(arrowImageView, 0, layoutParams);
        } else {
            arrowImageView.setImageResource(R.drawable.mc_ic_chat_popup_arrow_down);
            popupContainer.addView(arrowImageView, 1, layoutParams);
        }
        // A focusable window takes key and touch focus while shown; with a background drawable
        // set, outside touches and back also dismiss it on older platform versions.
        popupWindow = new PopupWindow(popupContainer, width, height, true);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // The dismiss listener compares against this copy so that dismissing an older window after
        // a newer one was shown leaves the newer window's state in place.
        final PopupWindow shownWindow = popupWindow;
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (popupWindow == shownWindow) {
                    popupWindow = null;
                    ChatPopupMenu.this.context = null;
                    listener = null;
                }
            }
        });
        if (!arrowUp) {
            // Gravity.CENTER offsets are relative to the screen centre. Example: screen 1080 ×
            // 1920, x 540, y 1000, height 141 gives offsets 0 and 1000 − 960 − 70 = −30, so the
            // window's centre sits at y 930 and its bottom edge at the touch y.
            popupWindow.showAtLocation(anchorView, Gravity.CENTER, (int) x - ScreenUtil.getDisplayWidth(this.context) / 2, (int) y - ScreenUtil.getDisplayHeight(this.context) / 2 - height / 2);
        } else {
            // Centres the window on x, measured from the anchor's left edge; the showAsDropDown
            // overload taking a gravity exists only from API 19.
            int xOffset = (int) x - rect.left - width / 2;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                popupWindow.showAsDropDown(anchorView, xOffset, 0, Gravity.CENTER);
            } else {
                popupWindow.showAsDropDown(anchorView, xOffset, 0);
            }
        }
    }

    private Context context;

    /**
     * Dismissing fires the dismiss listener, which clears the stored window, context and listener.
     */
    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    public PopupWindow getPopupWindow() {
        return this.popupWindow;
    }

    public void showPopupWindow(Context context,
                                View anchorView,
                                int anchorPosition,
                                List<ChatPopupMenuType> menuItems,
                                PopupListAdapter.OnPopupListClickListener onClickListener,
                                float x, float y) {
        // Returns before storing the new listener, so an earlier popup's listener stays in place.
        if (anchorView == null || menuItems == null || menuItems.isEmpty()) {
            return;
        }
        this.listener = onClickListener;
        showPopupWindow(context, anchorView, anchorPosition, menuItems, x, y);
    }

    /**
     * False when no popup has been created or the last one was dismissed.
     */
    public boolean isShowing() {
        return popupWindow != null ? popupWindow.isShowing() : false;
    }
}
