/*
 * Routes taps on workspace modules to the right action. A busy module only shows a toast, and
 * three fixed identifiers open their own screens. A module that is missing or updatable is
 * downloaded at once on Wi-Fi, or after a confirm dialog otherwise. A module already on the device
 * is opened in the web container or as another installed app. handleModuleClick and checkModule
 * both pass through filter first, which launches a special module and tells the caller to stop.
 * Dialogs are wrapped in McDialogFragment and shown on the activity's support fragment manager,
 * and updateProgressButton maps a module's state to its button's label and progress.
 */
package com.branoro.bean;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melletix.k9.midea.WelcomeActivity;
import com.branoro.ConnectApplication;
import com.branoro.activity.McBaseActivity;
import com.branoro.activity.ModuleDetailActivity;
import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.AlgorithmUtil;
import com.branoro.utils.FileUtil;
import com.branoro.common.sdk.util.URL;
import com.branoro.commonui.type.From;
import com.branoro.commonui.type.UserAgentType;
import com.branoro.commonui.util.WebHelper;
import com.branoro.commonui.widget.ProgressButton;
import com.branoro.connect.R;
import com.branoro.fragment.McDialogFragment;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.bean.ModuleBean;
import com.branoro.map.sdk.model.ModuleInfo;
import com.branoro.map.sdk.util.SystemUtil;
import com.branoro.web.WebAidlManger;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.Iterator;
import java.util.List;

public class ModuleUIHelper {

    /**
     * 日程模块
     */
    public static final String MODULE_SCHEDULE = "com.branoro.mission.schedule";

    /**
     * 邮箱模块
     */
    public static final String MODULE_MAIL = "com.branoro.mission.mail";

    /**
     * 新闻模块
     */
    public static final String MODULE_NEWS = "com.branoro.news";

    /**
     * 处理模块点击事件
     *
     * @param info
     */
    public static void handleModuleClick(@NonNull final FragmentActivity activity, @NonNull ModuleInfo info) {
        // A module that is already being installed is neither opened nor downloaded again; the tap
        // only shows the installing toast.
        if (info.isBusy()) {
            ToastBean.getInstance().showToast(R.string.app_installing);
            return;
        }
        // When filter returns false it has already launched the schedule, mail or news screen, so
        // nothing else runs for those identifiers.
        if (!filter(activity, info))
            return;
        // A module that is absent or out of date is updated straight away on Wi-Fi; otherwise the
        // user confirms in the update dialog first.
        if (info.isUpdatable() || !ModuleBean.getInstance(activity).isExits(info)) {
            if (SystemUtil.isWifiConnected(activity)) {
                ModuleBean.getInstance(activity).update(info);
            } else {
                // 流量升级弹出
                showRocketUpdateDialog(activity, info);
            }
        } else {
            // openModule checks presence again before it chooses how to launch, so it can also
            // start a download itself.
            openModule(activity, info);
        }
    }

    /**
     * 特殊模块处理
     *
     * @param activity
     * @param info
     * @return
     */
    public static boolean filter(@NonNull FragmentActivity activity, @NonNull ModuleInfo info) {
        // Defaults to true so any other identifier continues; each matching branch launches its
        // screen and sets the result to false.
        boolean result = true;
        if (TextUtils.equals(info.getIdentifier(), MODULE_SCHEDULE)) {
            openSchedule(activity);
            result = false;
        } else if (TextUtils.equals(info.getIdentifier(), MODULE_MAIL)) {
            openMail(activity);
            result = false;
        } else if (TextUtils.equals(info.getIdentifier(), MODULE_NEWS)) {
            openNews(activity);
            result = false;
        }
        return result;
    }

    public static void openSchedule(@NonNull Context context) {
        try {
            Intent intent = new Intent();
            // Launches through an implicit action built from the app package name plus
            // ".ScheduleActivity"; if no activity answers, startActivity throws and the catch
            // shows the not-exist toast.
            intent.setAction(URL.APP_PACKAGE_NAME + ".ScheduleActivity");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            context.startActivity(intent);
        } catch (Exception e) {
            ToastBean.getInstance().showToast(R.string.module_not_exist);
        }
    }

    public static void openMail(@NonNull final Context context) {
        // The cast requires the application object to be a ConnectApplication; the mail config
        // comes from its getMailConfigDisposable observable.
        ConnectApplication application = (ConnectApplication) context.getApplicationContext();
        application.getMailConfigDisposable()
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // The loading indicator is shown only when the context is an
                        // McBaseActivity; other contexts open mail without it.
                        if (context instanceof McBaseActivity) {
                            ((McBaseActivity) context).showLoading();
                        }
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        // doOnTerminate runs on both success and error, so the loader opened in
                        // doOnSubscribe is always hidden again.
                        if (context instanceof McBaseActivity) {
                            ((McBaseActivity) context).hideLoading();
                        }
                    }
                })
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String mailConfig) throws Exception {
                        // WelcomeActivity receives the current user's email, the password decoded
                        // from MapSDK's stored value and the fetched mail config as extras.
                        Intent intent = new Intent(context, WelcomeActivity.class);
                        intent.putExtra("username", MapSDK.getCurrentUser().getEmail());
                        intent.putExtra("password", AlgorithmUtil.MdCipher.decryptString(MapSDK.getPassword()));
                        intent.putExtra("mail_config", mailConfig);
                        context.startActivity(intent);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        // Errors are only logged, so the user sees the loader disappear and
                        // nothing opens.
                        MLog.e(e);
                    }
                });
    }

    public static void openNews(@NonNull Context context) {
        try {
            Intent intent = new Intent();
            // 设置要启动的类的全路径
            intent.setComponent(new ComponentName(context.getPackageName(), "com.branoro.news.activity.NewsMainActivity"));
            // The component is an explicit class in this app's own package; if it cannot be
            // started, startActivity throws and the not-exist toast is shown.
            context.startActivity(intent);
        } catch (Exception e) {
            ToastBean.getInstance().showToast(R.string.module_not_exist);
        }
    }


    public static void openMideaChat(@NonNull Context context) {
        // Opens a fixed web module identifier with the MAIN source and app-store user agent, the
        // same way openModule handles modType 0.
        WebHelper.intent(context)
                .identifier("com.branoro.msd.mideaChat")
                .from(From.MAIN)
                .userAgent(UserAgentType.AppStore)
                .start();
    }

    public static void showDeleteConfirmDialog(@NonNull final FragmentActivity activity, final ModuleInfo info) {
        // Confirming removes the module from favorites; the cancel button has a null listener, so
        // it only closes the dialog.
        McDialogFragment.newInstance(new AlertDialog.Builder(activity)
                .setMessage(R.string.delete_app_confirm_tips)
                .setPositiveButton(com.branoro.wrap.R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ModuleBean.getInstance(activity).removeFavorite(info);
                    }
                }).setNegativeButton(com.melletix.k9.R.string.cancel, null).create()).showDialog(activity.getSupportFragmentManager());
    }

    public static void showRocketUpdateDialog(@NonNull final FragmentActivity activity, @NonNull final ModuleInfo info) {
        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        View view = layoutInflater.inflate(R.layout.view_app_update_dialog, null);
        Button okBtn = (Button) view.findViewById(R.id.ok_btn);
        Button cancelBtn = (Button) view.findViewById(R.id.cancel_btn);
        View closeBtn = view.findViewById(R.id.close_btn);
        TextView appSizeTv = (TextView) view.findViewById(R.id.app_size);
        TextView titleTv = (TextView) view.findViewById(com.branoro.R.id.title);
        TextView msgTv = (TextView) view.findViewById(com.branoro.wrap.R.id.content);
        TextView versionTv = (TextView) view.findViewById(R.id.version);
        // The fragment is created before the listeners are set so that every button handler can
        // dismiss it.
        final McDialogFragment dialogFragment = McDialogFragment.newInstance(new AlertDialog.Builder(activity, R.style.AppUpdateDialog).setView(view).create());
        titleTv.setText(activity.getString(R.string.app_update_title_format, info.getName()));
        versionTv.setText(activity.getString(R.string.app_new_version_format, info.getVersion()));
        // The size is multiplied by 1024 before formatting; for example, a size of 2048 passes
        // 2,097,152 to FileUtil.convertFileSize.
        appSizeTv.setText(activity.getString(R.string.app_size_format, FileUtil.convertFileSize(info.getSize() * 1024)));
        msgTv.setText(info.getReleaseNote());
        // A scrolling movement method lets long release notes scroll inside the dialog's text
        // view.
        msgTv.setMovementMethod(ScrollingMovementMethod.getInstance());
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming starts the update even though handleModuleClick only opens this
                // dialog when Wi-Fi is not connected.
                ModuleBean.getInstance(activity).update(info);
                dialogFragment.dismiss();
            }
        });
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogFragment.dismiss();
            }
        });
        // When a copy of the module is already present, the second button opens that copy instead
        // of updating; otherwise it only closes the dialog.
        if (ModuleBean.getInstance(activity).isExits(info)) {
            cancelBtn.setText(R.string.app_update_dialog_enter);
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 进入模块
                    openModule(activity, info);
                    dialogFragment.dismiss();
                }
            });
        } else {
            cancelBtn.setText(R.string.app_update_dialog_cancel);
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogFragment.dismiss();
                }
            });
        }
        dialogFragment.showDialog(activity.getSupportFragmentManager());
    }

    /**
     * 检查用户是否有打开该模块的权限
     *
     * @return true为可以进入模块
     * @throws RemoteException
     */
    public static boolean checkModule(@NonNull final FragmentActivity activity, @NonNull final ModuleInfo info, final boolean finishOnConfirm) throws RemoteException {
        // Stays false for the deprecated and add-prompt branches; only the hidden and
        // favorite-installed paths can return true, and only for identifiers that filter does not
        // handle.
        boolean result = false;
        if (info.isDeprecated()) {
            McDialogFragment fragment = McDialogFragment.newInstance(new AlertDialog.Builder(activity)
                    .setTitle(android.R.string.dialog_alert_title)
                    .setMessage(R.string.module_is_ban)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (finishOnConfirm)
                                activity.finish();
                        }
                    })
                    .create());
            // Not cancelable, so the user must press OK, and that is where finishOnConfirm is
            // applied.
            fragment.setCancelable(false);
            fragment.showDialog(activity.getSupportFragmentManager());
        } else if (info.isHidden()) { // 隐藏菜单
            result = filter(activity, info);
        } else if (info.isFavorite() && WebAidlManger.getInterface().getIModule().isExits(info)) {
            // The presence check goes through the WebAidlManger interface, which is what can throw
            // RemoteException; because && short-circuits, it runs only for favorites.
            result = filter(activity, info);
        } else {
            // Any other module, such as a non-favorite or a favorite missing from the device, gets
            // a prompt to add it; both buttons dismiss and finish the activity when
            // finishOnConfirm is set.
            McDialogFragment fragment = McDialogFragment.newInstance(new AlertDialog.Builder(activity)
                    .setTitle(android.R.string.dialog_alert_title)
                    .setMessage(R.string.module_add_tips)
                    .setPositiveButton(R.string.module_goto_add, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Opens the module's detail screen, where it can be added.
                            ModuleDetailActivity.start(activity, info);
                            dialog.dismiss();
                            if (finishOnConfirm)
                                activity.finish();
                        }
                    }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (finishOnConfirm)
                                activity.finish();
                        }
                    })
                    .create());
            fragment.setCancelable(false);
            fragment.showDialog(activity.getSupportFragmentManager());
        }
        return result;
    }

    /**
     * open模块
     *
     * @param info
     */
    public static void openModule(@NonNull final FragmentActivity activity, @NonNull final ModuleInfo info) {
        if (ModuleBean.getInstance(activity).isExits(info)) {
            // modType 0 opens by identifier in the web container with the MAIN source, 1 loads the
            // module's foreign URL with the WEB source, and any other value launches an installed
            // Android app.
            if (info.getModType() == 0) {
                WebHelper.intent(activity)
                        .identifier(info.getIdentifier())
                        .from(From.MAIN)
                        .userAgent(UserAgentType.AppStore)
                        .start();
            } else if (info.getModType() == 1) {
                WebHelper.intent(activity)
                        .url(info.getForeignUrl())
                        .from(From.WEB)
                        .userAgent(UserAgentType.AppStore)
                        .start();
            } else {
                callForeignApp(activity, info);
            }
        } else {
            // For a missing module the Wi-Fi rule matches handleModuleClick, but off Wi-Fi a plain
            // download confirm dialog is used instead of the update dialog.
            if (SystemUtil.isWifiConnected(activity)) {
                ModuleBean.getInstance(activity).update(info);
            } else {
                McDialogFragment.newInstance(new AlertDialog.Builder(activity)
                        .setTitle(android.R.string.dialog_alert_title)
                        .setMessage(R.string.module_not_exits_tips)
                        .setPositiveButton(com.branoro.wrap.R.string.download, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ModuleBean.getInstance(activity).update(info);
                            }
                        }).setNegativeButton(android.R.string.cancel, null)
                        .create()).showDialog(activity.getSupportFragmentManager());
            }
        }
    }

    /**
     * call out foreign app
     *
     * @param context
     * @param appInfo
     */
    public static void callForeignApp(@NonNull FragmentActivity context, @NonNull ModuleInfo appInfo) {
        try {
            // A MAIN/LAUNCHER intent with FLAG_ACTIVITY_NEW_TASK starts the other app in its own
            // task; the component is filled in below.
            Intent intent = new Intent("android.intent.action.MAIN");
            intent.addCategory("android.intent.category.LAUNCHER");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            //此处要查询对应应用的包名与类名
            PackageInfo packageinfo = context.getPackageManager().getPackageInfo(appInfo.getAndroidPackage(), 0);
            Intent intent1 = new Intent(Intent.ACTION_MAIN, null);
            intent1.addCategory(Intent.CATEGORY_LAUNCHER);
            intent1.setPackage(packageinfo.packageName);
            // Lists the launcher activities of that package; only the first match is used.
            List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent1, 0);
            Iterator<ResolveInfo> it = list.iterator();
            // With no launcher activity the list is empty and it.next() throws
            // NoSuchElementException, which is also caught below.
            ResolveInfo resolveInfo = it.next();
            if (resolveInfo != null) {
                String packageName = resolveInfo.activityInfo.packageName;
                String className = resolveInfo.activityInfo.name;
                intent.setComponent(new ComponentName(packageName, className));
                context.startActivity(intent);
            }
        } catch (Exception e) {
            ToastBean.getInstance().showToast(R.string.mc_no_install_associate_app);
        }
    }

    /**
     * 刷新ProgressButton视图
     *
     * @param moduleInfo
     * @param progressButton
     */
    public static void updateProgressButton(ModuleInfo moduleInfo, ProgressButton progressButton) {
        // States are matched as exact values: 6 resets progress to 0 with the waiting text, 5
        // shows downloading, and 2 fills to 100 with the install text.
        if (moduleInfo.getState() == 6) {
            progressButton.setProgress(0);
            progressButton.setCurrentText(R.string.waiting);
        } else if (moduleInfo.getState() == 5) {
            progressButton.setCurrentText(R.string.downloading);
            // The tag holds the download progress and is cast to int; a null tag shows 0.
            progressButton.setProgress(moduleInfo.getTag() != null ? (int) moduleInfo.getTag() : 0);
        } else if (moduleInfo.getState() == 2) { // 下载完成
            progressButton.setProgress(100);
            progressButton.setCurrentText(R.string.install_app);
        } else {
            // 模块还没有添加到工作台
            if (!moduleInfo.isFavorite()) {
                // In any other state, a module that is not a favorite shows the add label whatever
                // its state value.
                progressButton.setState(0);
                progressButton.setCurrentText(R.string.add_app);
            } else {
                // For favorites, state 3 shows the open label if the module is present locally or
                // the download label if not; every other state shows the update label.
                if (moduleInfo.getState() == 3) {
                    boolean isExits = ModuleBean.getInstance(progressButton.getContext()).isExits(moduleInfo);
                    if (isExits) {
                        progressButton.setState(3);
                        progressButton.setCurrentText(R.string.open_app);
                    } else {
                        progressButton.setState(0);
                        progressButton.setCurrentText(com.branoro.wrap.R.string.download);
                    }
                } else {
                    progressButton.setState(0);
                    progressButton.setCurrentText(R.string.to_update);
                }
            }
        }
    }

    /**
     * Shows a one-button tips dialog in the same style as the update dialog; the OK button only
     * dismisses it.
     */
    public static void showAppstoreTipsDialog(@NonNull final FragmentActivity context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.view_app_tips_dialog, null);
        Button okBtn = (Button) view.findViewById(R.id.ok_btn);
        final McDialogFragment dialogFragment = McDialogFragment.newInstance(new AlertDialog.Builder(context, R.style.AppUpdateDialog)
                .setView(view)
                .create()
        );
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogFragment.dismiss();
            }
        });

        dialogFragment.showDialog(context.getSupportFragmentManager());
    }
}
