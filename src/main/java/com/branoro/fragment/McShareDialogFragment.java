/*
 * Shows a bottom-sheet dialog that lists share targets and reports the one the user taps.
 * newInstance sets the targets, and by default these are only the targets whose app ids are
 * configured. onCreateDialog builds the window, binds the views and gives the targets to
 * TypeAdapter. A tap on an item goes back through OnShareListener, and then the dialog dismisses.
 * The cancel button and a touch outside dismiss without calling the listener.
 */
package com.branoro.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branoro.ConnectApplication;
import com.branoro.bean.DiffBean;
import com.branoro.connect.R;

import java.util.ArrayList;
import java.util.List;

public class McShareDialogFragment extends DialogFragment {

    /**
     * Used by showDialog as the fragment transaction tag.
     */
    final static private String tag = McShareDialogFragment.class.getSimpleName();
    @BindView(R.id.recycle_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.cancel_btn)
    Button cancelBtn;
    /**
     * Starts as the shared cached array from ShareTarget.getValues(), and newInstance replaces it
     * only with a non-empty array.
     */
    private McShareDialogFragment.ShareTarget[] shareTargets = McShareDialogFragment.ShareTarget.getValues();
    private OnShareListener shareListener;

    public static McShareDialogFragment newInstance(McShareDialogFragment.ShareTarget... types) {
        McShareDialogFragment fragment = new McShareDialogFragment();
        // A null or empty varargs keeps the default, so newInstance() with no arguments lists
        // every configured target.
        if (types != null && types.length > 0) {
            fragment.shareTargets = types;
        }
        return fragment;
    }

    public final void showDialog(FragmentManager fm) {
        this.show(fm, tag);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // super.show commits a transaction that can throw, for example after the host has saved
        // its state. The fallback adds the fragment with commitAllowingStateLoss, so the dialog
        // still appears, but the add is not kept in saved state.
        try {
            super.show(manager, tag);
        } catch (Exception e) {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        }

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // A plain Dialog with its own content view is used here, so ButterKnife binds against the
        // dialog below and not against a fragment view.
        Dialog dialog = new Dialog(getActivity(), R.style.BottomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fragment_bottom_dialog);
        dialog.setCanceledOnTouchOutside(true);

        // Pins the window to the bottom edge at full width for the action-sheet look, then plays
        // the slide animation style.
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        window.setWindowAnimations(R.style.ActionSheetDialogAnimation);

        // Binding must come after setContentView. initRecyclerView must come after binding because
        // it uses mRecyclerView and cancelBtn.
        ButterKnife.bind(this, dialog);
        initRecyclerView();
        return dialog;
    }

    private void initRecyclerView() {
        // Up to four targets fit one row of the 4-column grid, and five or more switch to a
        // horizontal scrolling row. For example, Mission, WeChat and Moments make 3 targets and
        // use the grid, while all five constants use the horizontal list.
        if (shareTargets.length < 5) {
            mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        } else {
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(),
                    LinearLayoutManager.HORIZONTAL, false));
        }
        TypeAdapter adapter = new TypeAdapter(shareTargets);
        adapter.setOnItemClickListener(new TypeAdapter.OnItemClickListener() {
            @Override
            public void onClick(ShareTarget shareType) {
                if (shareListener != null) {
                    shareListener.onShare(shareType);
                }
                // Dismisses after every item tap, whether or not a listener was set.
                dismiss();
            }
        });
        mRecyclerView.setAdapter(adapter);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setOnShareListener(OnShareListener onShareListener) {
        this.shareListener = onShareListener;
    }

    /**
     * Each constant carries the drawable and string resource that TypeAdapter shows. Mission's
     * icon comes from DiffBean once, when the enum class initializes. The setters change the
     * constant itself, so every later dialog sees the change.
     */
    public enum ShareTarget {
        Mission(DiffBean.getInstance().getShareAppIcon(R.drawable.mc_ic_share_into_meixin), R.string.mc_share_to_mc),
        WeChat(R.drawable.mc_ic_share_into_wechat, R.string.mc_share_to_wx),
        Moments(R.drawable.mc_ic_share_into_wechat_circle, R.string.mc_share_to_moments),
        QQ(R.drawable.mc_ic_share_into_qq, R.string.mc_share_to_qq),
        QZone(R.drawable.mc_ic_share_into_qzone, R.string.mc_share_to_qzone);

        /**
         * Holds the result of the first getValues call for the rest of the process.
         */
        private static ShareTarget[] shareList;

        @DrawableRes
        int iconRes;
        @StringRes
        int nameRes;

        ShareTarget(@DrawableRes int iconRes, @StringRes int nameRes) {
            this.iconRes = iconRes;
            this.nameRes = nameRes;
        }

        public int getIconRes() {
            return iconRes;
        }

        public void setIconRes(int iconRes) {
            this.iconRes = iconRes;
        }

        public int getNameRes() {
            return nameRes;
        }

        public void setNameRes(int nameRes) {
            this.nameRes = nameRes;
        }

        /**
         * Builds the list on the first call. Mission is always added. WeChat and Moments are added
         * only when weixin_appid is non-empty, and QQ and QZone only when qq_appid is non-empty.
         * For example, with only a WeChat id the result is Mission, WeChat, Moments. Later calls
         * return the same cached array, so any caller that writes to it changes what the others
         * see.
         */
        public static ShareTarget[] getValues() {
            if (shareList != null) {
                return shareList;
            }
            List<ShareTarget> list = new ArrayList<>();
            list.add(Mission);
            String wxAppId = ConnectApplication.getInstance().getString(R.string.weixin_appid);
            if (!TextUtils.isEmpty(wxAppId)) {
                list.add(WeChat);
                list.add(Moments);
            }
            String qqAppId = ConnectApplication.getInstance().getString(R.string.qq_appid);
            if (!TextUtils.isEmpty(qqAppId)) {
                list.add(QQ);
                list.add(QZone);
            }
            shareList = list.toArray(new ShareTarget[0]);
            return shareList;
        }
    }

    /**
     * Shows each ShareTarget as an icon and a label and sends taps to a single
     * OnItemClickListener.
     */
    public static class TypeAdapter extends RecyclerView.Adapter<TypeAdapter.ViewHolder> {

        private OnItemClickListener itemClickListener;
        /**
         * The constructor argument always replaces this default, so that argument must be non-null
         * for getItemCount and binding to work.
         */
        private ShareTarget[] shareTargets = ShareTarget.getValues();


        public TypeAdapter(ShareTarget[] shareTargets) {
            this.shareTargets = shareTargets;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        /**
         * Inflates with attachToRoot false, so the RecyclerView attaches the item view itself.
         */
        public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_adapter_share, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            bindShareItem(holder, position);
        }

        /**
         * A fresh click listener is set on every bind and captures the target for this position. A
         * recycled view therefore reports the target it currently shows, not the one it showed
         * first.
         */
        public void bindShareItem(ViewHolder holder, int position) {
            final ShareTarget target = shareTargets[position];
            holder.icon.setImageResource(target.getIconRes());
            holder.name.setText(target.getNameRes());

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so a listener set after binding still
                    // receives taps.
                    if (itemClickListener != null) {
                        itemClickListener.onClick(target);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return shareTargets.length;
        }

        public void setOnItemClickListener(OnItemClickListener listener) {
            itemClickListener = listener;
        }

        interface OnItemClickListener {
            void onClick(ShareTarget shareType);
        }

        /**
         * ButterKnife fills the fields in the constructor. They are package-visible so the binding
         * class can assign them and clear them.
         */
        public static class ViewHolder extends RecyclerView.ViewHolder {

            @BindView(com.branoro.R.id.icon)
            ImageView icon;
            @BindView(com.branoro.wrap.R.id.name)
            TextView name;

            public ViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }
        }
    }

    /**
     * Receives the tapped target from a view click, just before the dialog dismisses.
     */
    public interface OnShareListener {

        void onShare(ShareTarget shareTarget);
    }
}
