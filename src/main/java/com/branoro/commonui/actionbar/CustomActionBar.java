/*
 * Builds a custom action bar for a BaseActivity from a layout resource and mirrors the activity's
 * options menu into it. onCreate puts the layout into the support ActionBar and looks up the back
 * button, the two titles, the right text and the tools container; the later setters use those
 * fields, so onCreate must run first. onCreateOptionsMenu turns each visible MenuItem into a
 * TextView or ImageView tagged with that item, and a click passes the tagged item to the activity
 * and then to every attached fragment. onPrepareOptionsMenu copies visibility and enabled state
 * from the tags, and refreshTitleWidth can narrow the title area to leave room for the side views.
 */
package com.branoro.commonui.actionbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.LayoutRes;
import android.support.annotation.StringRes;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branoro.commonui.R;
import com.branoro.commonui.activity.BaseActivity;
import com.branoro.common.sdk.util.ScreenUtil;

import java.util.List;

/**
 * Implements OnClickListener so this one object handles clicks on all menu views it creates.
 */
public class CustomActionBar implements View.OnClickListener {

    /**
     * actionbar 所属的 Activity
     */
    BaseActivity activity;
    /**
     * 板式
     */
    @LayoutRes
    private int layoutRes;
    /**
     * actionbar 视图
     */
    private View actionBarView;
    /**
     * actionbar 左侧返回按钮
     */
    private ImageButton backImageButton;
    /**
     * action bar中间 标题
     */
    private TextView titleView2, titleView;

    /**
     * The menu last passed to onCreateOptionsMenu.
     */
    private Menu menu;
    /**
     * Container that onCreateOptionsMenu fills; it is null until onCreate runs, which is why the
     * setMenu helpers check it first.
     */
    private LinearLayout toolbarView;

    /**
     * When set, leftClick replaces the default back action of finishing the activity.
     */
    private ActionBarClickListener mActionBarListener;
    /**
     * Theme color from actionbar_text_color, or black when the theme lacks it; only text menu
     * items use it.
     */
    private int textColor;

    private TextView actionbar_title_right;
    /**
     * When true, onCreateOptionsMenu recomputes the title width after building the items.
     */
    private boolean needMeasureTitleWidth = false;
    private View ll_title;
    /**
     * Set to true while refreshTitleWidth runs and back to false when it ends.
     */
    boolean isRefreshing = false;

    public CustomActionBar(BaseActivity activity, @LayoutRes int layoutRes) {
        super();
        this.activity = activity;
        this.layoutRes = layoutRes;
    }

    public CustomActionBar(BaseActivity activity) {
        // The default layout has to define every view id that onCreate looks up.
        this(activity, R.layout.view_common_custom_actionbar);
    }

    /**
     * 左侧按钮点击的事件
     */
    public interface ActionBarClickListener {

        void leftClick();
    }

    public void setNeedMeasureTitleWidth(boolean needMeasureTitleWidth) {
        this.needMeasureTitleWidth = needMeasureTitleWidth;
    }

    /**
     * 自定义Actionbar，取 Activity 的 support actionbar 进行初始化。
     */
    public void onCreate() {
        // getSupportActionBar is null when the theme has no action bar; then nothing is built and
        // all view fields stay null.
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            onCreate(actionBar);
        }
    }

    public void onCreate(ActionBar actionBar) {
        actionBar.setDisplayShowCustomEnabled(true);//显示自定义的导航
        actionBar.setCustomView(layoutRes);
        // setDisplayOptions with a single flag replaces all options, so the standard title and
        // home display are turned off.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);//指明 custom view 已应用到 action bar
        actionBar.setElevation(0.0F);//指定 ActionBar的elevation（浮动高度）
        //获取导航的view
        actionBarView = actionBar.getCustomView();
        // The instanceof check already rejects null, so only a Toolbar parent gets its insets
        // cleared.
        ViewParent parent = actionBarView.getParent();
        if (parent != null && parent instanceof Toolbar) {//此处需兼容，若Toolbar父节点左右padding未设置为0，那么左右边距无法宽屏显示
            ((Toolbar) parent).setContentInsetsAbsolute(0, 0);
        }
        // These lookups are cast without checks, so the layout must hold these ids with these view
        // types.
        backImageButton = (ImageButton) actionBarView.findViewById(R.id.actionbar_back);
        backImageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handleBack();
            }
        });
        titleView = (TextView) actionBarView.findViewById(R.id.actionbar_title);
        // Gives a long title scrolling inside its view instead of it only being cut off.
        titleView.setMovementMethod(ScrollingMovementMethod.getInstance());
        titleView2 = (TextView) actionBarView.findViewById(R.id.actionbar_title2);
        toolbarView = (LinearLayout) actionBarView.findViewById(R.id.actionbar_tools);
        actionbar_title_right = (TextView) actionBarView.findViewById(R.id.actionbar_title_right);

        ll_title = actionBarView.findViewById(R.id.ll_title);

        actionbar_title_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The right-hand text has no listener of its own here; its click always goes to
                // the activity.
                activity.onRightTextClick();

            }


        });


        // The starting title is the activity's title; setTitle replaces it later.
        titleView.setText(activity.getTitle());
        //获取默认字体颜色
        int[] attrs = {R.attr.actionbar_text_color};
        // The TypedArray is recycled straight after the single color read.
        TypedArray a = activity.obtainStyledAttributes(attrs);
        this.textColor = a.getColor(0, Color.BLACK);//根据主题获取文字颜色。
        a.recycle();
    }

    /**
     * 返回按钮点击事件
     */
    void handleBack() {

        // The keyboard is hidden before either the listener runs or the activity finishes.
        hideSoftInput();

        if (mActionBarListener != null) {
            mActionBarListener.leftClick();
        } else {
            // The isFinishing check keeps finish from being called a second time on an activity
            // already closing.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    void hideSoftInput() {
        InputMethodManager inputMethodManager = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null && inputMethodManager.isActive()) {
            // A window token is only available from a focused view, so without focus the keyboard
            // is left alone.
            if (null != activity.getCurrentFocus()) {
                inputMethodManager.hideSoftInputFromWindow(activity
                                .getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * 根据选项菜单创建 actionbar 工具栏中的子项。
     */
    public void onCreateOptionsMenu(Menu menu) {
        try {
            this.menu = menu;
            // Clearing first makes each call rebuild the row instead of adding to it, e.g. after
            // invalidateOptionsMenu.
            toolbarView.removeAllViews();
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                // Hidden items get no view at all, so onPrepareOptionsMenu cannot show them later;
                // only a rebuild can.
                if (!item.isVisible()) {
                    continue;
                }
                //设置布局参数。
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                //居中
                layoutParams.gravity = Gravity.CENTER;
                Drawable icon = item.getIcon();
                final int padding = ScreenUtil.dip2px(activity, 10.0F);
                //无图标时创建TextView，否则创建ImageView
                if (icon == null) {
                    TextView textView = new TextView(activity);
                    textView.setGravity(Gravity.CENTER);
                    textView.setPadding(padding, padding, padding, padding);
                    textView.setText(item.getTitle());
                    textView.setTextColor(textColor);
                    textView.setTag(item);//此tag用于 获取点击时的item，并用于触发事件。
                    textView.setLayoutParams(layoutParams);
                    // Menu.NONE is 0; an item without an id gets no view id, so the setMenu
                    // helpers cannot find it.
                    if (item.getItemId() != Menu.NONE) {
                        textView.setId(item.getItemId());
                    }
                    toolbarView.addView(textView);//向toolbarView中添加item.
                    // The MenuItem tag set above is what onClick and onPrepareOptionsMenu read
                    // back.
                    textView.setOnClickListener(this);
                } else {
                    ImageView imageView = new ImageView(activity);
                    imageView.setPadding(padding, padding, padding, padding);
                    imageView.setImageDrawable(icon);
                    imageView.setTag(item);//此tag用于 获取点击时的item，并用于触发事件。
                    imageView.setLayoutParams(layoutParams);
                    imageView.setOnClickListener(this);
                    if (item.getItemId() != Menu.NONE) {
                        imageView.setId(item.getItemId());
                    }
                    toolbarView.addView(imageView);//向toolbarView中添加item.
                }
            }
            if (needMeasureTitleWidth) {
                refreshTitleWidth();
            }
        } catch (Exception e) {
            // Any failure is printed and swallowed, which can leave the row partly built.
            e.printStackTrace();
        }
    }

    public void onPrepareOptionsMenu(Menu menu) {
        // Works from the MenuItem tags on the existing views rather than from the menu argument,
        // so only items that already have a view are updated.
        for (int i = 0; i < toolbarView.getChildCount(); i++) {
            View child = toolbarView.getChildAt(i);
            if (child.getTag() == null) {
                continue;
            }
            if (!(child.getTag() instanceof MenuItem)) {
                continue;
            }
            MenuItem item = (MenuItem) child.getTag();
            if (item.isVisible()) {
                child.setVisibility(View.VISIBLE);
            } else {
                child.setVisibility(View.GONE);
            }
            // A disabled item stays visible and only stops taking clicks.
            child.setEnabled(item.isEnabled());
        }
    }

    /*推荐此方法改变menu文本状态*/
    public void setMenuText(int menuID, String text) {
        // Only text items are TextViews; for an icon item the lookup finds an ImageView and
        // nothing changes.
        if (toolbarView != null) {
            View view = toolbarView.findViewById(menuID);
            if (view instanceof TextView) {
                ((TextView) view).setText(text);
            }
        }
    }

    public void setBackImageButton(int resId) {
        if (backImageButton != null) {
            backImageButton.setImageResource(resId);
        }
    }

    public void setMenuText(int menuID, int strID) {
        if (toolbarView != null) {
            View view = toolbarView.findViewById(menuID);
            if (view instanceof TextView) {
                ((TextView) view).setText(strID);
            }
        }
    }

    /**
     * Works on both text and icon items, since any view with that id is hidden or shown.
     */
    public void setMenuVisible(int id, boolean visible) {
        if (toolbarView != null) {
            View view = toolbarView.findViewById(id);
            if (view != null) {
                view.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Only icon items are ImageViews; for a text item this call does nothing.
     */
    public void setMenuIcon(int menuID, Bitmap icon) {
        if (toolbarView != null) {
            View view = toolbarView.findViewById(menuID);
            if (view instanceof ImageView) {
                ((ImageView) view).setImageBitmap(icon);
            }
        }
    }

    public void setMenuIcon(int menuID, int iconID) {
        if (toolbarView != null) {
            View view = toolbarView.findViewById(menuID);
            if (view instanceof ImageView) {
                ((ImageView) view).setImageResource(iconID);
            }
        }
    }

    /**
     * ActionBarView 子项的点击回调
     */
    @Override
    public void onClick(View v) {
        if (activity != null) {
            // The activity handles the item first, then each non-null fragment gets the same item
            // whatever the earlier results were, because the boolean results are not checked.
            activity.onOptionsItemSelected((MenuItem) v.getTag());//触发点击事件。
            List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();//获取 Activity 中的所有 Fragment 对象。
            if (fragments != null) {
                for (Fragment fragment : fragments) {
                    if (fragment != null) {
                        fragment.onOptionsItemSelected((MenuItem) v.getTag());
                    }
                }
            }
        }
    }

    public void setBackgroundColor(int color) {
        // Needs onCreate to have run, since actionBarView is used directly here.
        this.actionBarView.setBackgroundColor(color);
    }

    public void setTitle(@StringRes int stringId) {
        if (titleView != null) {
            titleView.setText(stringId);
        }
    }

    public void setTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }


    public void setTitle(String title, int color) {
        if (titleView != null) {
            titleView.setText(title);
            titleView.setTextColor(color);
        }
    }

    public void setTitle2(String title) {
        if (titleView2 != null) {
            titleView2.setText(title);
        }
    }


    public void setTitleView2Visible(boolean visible) {
        // titleView2 is used directly here, so onCreate must have run.
        titleView2.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setRightText(String title) {
        if (actionbar_title_right != null) {
            actionbar_title_right.setText(title);
        }
    }


    public void setRightTextVisible(boolean visible) {
        if (actionbar_title_right != null) {
            actionbar_title_right.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void showBottomLine(boolean isShow) {
        if (actionBarView != null) {
            View bottom_line = actionBarView.findViewById(R.id.bottom_line);
            // The layout must hold a bottom_line view, since the lookup result is used without a
            // check.
            bottom_line.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    public TextView getTitleView() {
        return titleView;
    }


    /**
     * 刷新 Activity 的选项菜单。
     */
    public void invalidateOptionsMenu() {
        if (activity != null) {
            // The activity's options menu callbacks run again, which can rebuild the tool row
            // through onCreateOptionsMenu.
            ActivityCompat.invalidateOptionsMenu(activity);
        }
    }


    public void setActionBarListener(ActionBarClickListener listener) {
        this.mActionBarListener = listener;
    }

    public View getActionBarView() {
        return actionBarView;
    }

    public void setActionBarVisible(boolean isVisible) {
        // Like setBackgroundColor, this needs actionBarView from onCreate.
        if (isVisible) {
            actionBarView.setVisibility(android.view.View.VISIBLE);
        } else {
            actionBarView.setVisibility(android.view.View.GONE);
        }
    }

    /**
     * Measures each visible side view with no size limit, adds its RelativeLayout margins, keeps
     * the widest, and sets the title width to the screen width minus that. For a 1080px screen
     * with a 120px back button and a 300px tools row, maxWidth is 300 and the title gets 780px.
     */
    private void refreshTitleWidth() {
        if (ll_title != null) {
            isRefreshing = true;//正在刷新中
            // MeasureSpec.UNSPECIFIED the parent has not imposed any constraint on the child
            int MeasureSpec_UNSPECIFIED = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            View children[] = {
                    backImageButton,
                    toolbarView,
                    actionbar_title_right,
            };
            int maxWidth = 0, mItemWidth;
            for (View child : children) {
                if (child != null && child.getVisibility() == View.VISIBLE) {
                    // UNSPECIFIED lets each view report its natural width, not one limited by its
                    // parent.
                    child.measure(MeasureSpec_UNSPECIFIED, MeasureSpec_UNSPECIFIED);
                    mItemWidth = 0;
                    // If the params are not RelativeLayout ones, the cast throws and is caught, so
                    // only the measured width counts for that view.
                    try {
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) child.getLayoutParams();
                        mItemWidth += layoutParams.leftMargin;
                        mItemWidth += layoutParams.rightMargin;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mItemWidth += child.getMeasuredWidth();
                    maxWidth = mItemWidth > maxWidth ? mItemWidth : maxWidth;
                }
            }
            // 0 when no side view is visible or all of them measure 0 wide; the title keeps its
            // current width then.
            if (maxWidth > 0) {
                if (ll_title.getLayoutParams() instanceof RelativeLayout.LayoutParams) {//若ll_title带有不可自定义的params,进行修改
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ll_title.getLayoutParams();
                    // Uses the full display width, not the action bar's own width, as the base.
                    int width = ScreenUtil.getDisplayWidth(ll_title.getContext()) - maxWidth;
                    Log.i("CustomActionBar","CustomActionBar:width:"+width);
                    if (layoutParams == null) {
                        layoutParams = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    }
                    layoutParams.width = width;//工具栏占用大小，居中。
                    ll_title.setLayoutParams(layoutParams);
                }
            }
            // Reset inside the ll_title branch, so when ll_title is null the flag is never
            // touched.
            isRefreshing = false;//此刻已刷新完毕。
        }
    }
}
