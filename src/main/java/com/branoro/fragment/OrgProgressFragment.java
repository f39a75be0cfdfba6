/*
 * Shows a progress dialog that cannot be dismissed by an outside tap while organization data
 * syncs, and drives it with EventBus events. The fragment registers on the default bus in onCreate
 * and unregisters in onDestroy. SyncOrganizationEvent updates the radial progress and tip text,
 * and HideSyncLoadingEvent dismisses the dialog and clears the organization user cache. When show
 * succeeds, a marquee line advances every three seconds until the dialog's view is destroyed.
 */
package com.branoro.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.branoro.R;
import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.widget.RadialProgressWidget;
import com.branoro.database.dao.OrganizationUserDao;
import com.branoro.events.HideSyncLoadingEvent;
import com.branoro.events.SyncOrganizationEvent;
import com.branoro.widget.AdvTextSwitcher;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.trello.rxlifecycle2.components.support.RxAppCompatDialogFragment;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OrgProgressFragment extends RxAppCompatDialogFragment {

    /**
     * Also used as the fragment tag when showDialog adds this dialog.
     */
    private static final String logTag = OrgProgressFragment.class.getSimpleName();

    /**
     * Views are null until onCreateDialog runs, which is why each setter null-checks them.
     */
    private TextView tipsView;

    private RadialProgressWidget progressWidget;

    private AdvTextSwitcher marqueeSwitcher;

    public static OrgProgressFragment newInstance() {
        return new OrgProgressFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        // Registered before the dialog exists, so sync events that arrive early are dropped by the
        // null checks in the setters.
        EventBus.getDefault().register(this);
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A null parent is passed because the AlertDialog supplies the container for the view.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_progress_dialog, null);
        progressWidget = (RadialProgressWidget) view.findViewById(R.id.progress);
        tipsView = (TextView) view.findViewById(R.id.tips);
        marqueeSwitcher = (AdvTextSwitcher) view.findViewById(R.id.marquee);
        marqueeSwitcher.setTexts(getResources().getStringArray(R.array.marquee));
        // Starts at zero and ignores touches, so the widget only displays progress and cannot be
        // dragged.
        progressWidget.setCurrentValue(0);
        progressWidget.setTouchEnabled(false);

        AlertDialog dialog = new AlertDialog.Builder(getContext(),R.style.org_sync_dialog)
                .setView(view)
                .create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * interval emits its first tick after three seconds and then every three seconds. Ticks are
     * delivered on the main thread and stop at DESTROY_VIEW.
     */
    public void startMarquee() {
        Flowable.interval(3, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<Long>bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        if (marqueeSwitcher != null) {
                            marqueeSwitcher.next();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MLog.e(throwable);
                    }
                });
    }

    public void setProgress(int progress) {
        if (progressWidget != null) {
            // invalidate forces a redraw with the new value.
            progressWidget.setCurrentValue(progress);
            progressWidget.invalidate();
        }
    }

    public void setTips(String tips) {
        if (tipsView != null) {
            tipsView.setText(tips);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(HideSyncLoadingEvent event){
        // The state-loss variant lets the event dismiss the dialog even after the host has saved
        // its state.
        dismissAllowingStateLoss();
        OrganizationUserDao.getInstance().clearCache();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SyncOrganizationEvent event) {
        // Events with progress of zero or less leave both the progress and the tip unchanged.
        if (event.getProgress() > 0) {
            setProgress(event.getProgress());
            setTips(event.getDescription());
        }
    }

    public final void showDialog(FragmentManager fragmentManager){
        show(fragmentManager,logTag);
    }

    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        try {
            // The marquee is started only when the normal show succeeds.
            super.show(fragmentManager, tag);
            this.startMarquee();
        }catch (Exception e){
            e.printStackTrace();
            // Fall back to adding the dialog through a transaction
            FragmentTransaction ft=fragmentManager.beginTransaction();
            ft.add(this,tag);
            // Commits even after state was saved. The marquee is not started on this path.
            ft.commitAllowingStateLoss();
        }
    }
}
