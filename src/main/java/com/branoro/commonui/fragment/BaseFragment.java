/*
 * Base fragment built on RxFragment that keeps its host activity and context, and registers with
 * the default EventBus from onStart until onDestroyView. It owns one loading dialog, which
 * showLoading and hideLoading change only inside runOnUiThread. It also holds a
 * CompositeDisposable that lives from onCreate to onDestroy. Menu creation is routed to a
 * BaseActivity host's custom action bar, and onBackPressed lets subclasses claim back presses.
 */
package com.branoro.commonui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuInflater;

import com.branoro.commonui.activity.BaseActivity;
import com.branoro.commonui.util.DialogUtil;
import com.trello.rxlifecycle2.components.support.RxFragment;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseFragment extends RxFragment {

    /**
     * Captured in onCreate and nulled in onDetach, so any dialog call made after detach returns
     * without doing anything.
     */
    public FragmentActivity mActivity;
    public Context mContext;
    /**
     * Package-private and read off the main thread by isLoading and onDetach; other changes go
     * through runOnUiThread.
     */
    Dialog mDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        compositeDisposable = new CompositeDisposable();
        mActivity = getActivity();
        mContext = getContext();
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs again after each onStop, but registration lasts until onDestroyView, so the
        // guard keeps the fragment from registering twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering with the view means a fragment that comes back from the back stack
        // registers again in onStart alongside its new view.
        EventBus.getDefault().unregister(this);
        hideLoading();
    }

    @Deprecated
    private CompositeDisposable compositeDisposable;

    @Override
    public void onDestroy() {
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
        if (mDialog != null) {
            // Cancelled directly, because hideLoading can no longer post once mActivity has been
            // set to null just above.
            mDialog.cancel();
            mDialog = null;
        }
    }

    // 宿主为BaseActivity时，menu交给其自定义ActionBar处理后清空；否则走默认流程
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            BaseActivity activity1 = (BaseActivity) activity;
            if (activity1.getCustomActionBar() != null) {
                activity1.getCustomActionBar().onCreateOptionsMenu(menu);
            }
            menu.clear();
        } else {
            super.onCreateOptionsMenu(menu, inflater);
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(int msg) {

    }

    //////////////////////////////////////////Loading Dialog////////////////////////////////////////////////////
    public void showLoading() {
        showLoading(true);
    }

    /**
     * The cancel flag sets both back-key and outside-touch cancelling; the no-argument overload
     * passes true.
     */
    public void showLoading(final boolean cancel) {
        if (mActivity == null || mActivity.isFinishing())
            return;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked again inside the runnable because the activity may start finishing
                // between posting and running.
                if (mActivity == null || mActivity.isFinishing())
                    return;
                //每次都重新显示一个全新的dialog
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                    mDialog = null;
                }
                // A dialog the user has cancelled is no longer showing but is still referenced, so
                // it is reused and shown again with the new cancel flags.
                if (mDialog == null) {
                    // DialogUtil.showDialog only builds the dialog; it is shown at the next step.
                    mDialog = DialogUtil.showDialog(mActivity);
                }
                if (mDialog != null && !mDialog.isShowing()) {
                    mDialog.setCancelable(cancel);
                    mDialog.setCanceledOnTouchOutside(cancel);
                    mDialog.show();
                }
            }
        });
    }

    public boolean isLoading() {
        // Called off the main thread right after showLoading, this can still return false while
        // the posted runnable waits in the queue.
        if (mDialog == null || !mDialog.isShowing()) {
            return false;
        }
        return true;
    }

    public void hideLoading() {
        if (mActivity == null)
            return;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                    mDialog = null;
                }
            }
        });
    }
    //////////////////////////////////////////Loading Dialog////////////////////////////////////////////////////

    //////////////////////////////////////////返回键点击事件拦截////////////////////////////////////////////////////
    public boolean onBackPressed() {
        // Returns false, meaning not handled; overrides return true to claim the press.
        return false;
    }

    @Deprecated
    public void addDisposable(Disposable disposable) {
        if (disposable != null) {
            compositeDisposable.add(disposable);
        }
    }

}
