/*
 * Hosts the message screen, where a tab bar switches between a session list and a call-record
 * child fragment. A plus button opens a top-right pop-up menu for creating a group chat, scanning
 * a code, opening a chat with oneself, the group assistant and group video. ButterKnife binds the
 * views in onCreateView, and initChildFragments then adds both children and wires the listeners.
 * The create-group screen returns member identifiers as JSON to onActivityResult, which hands them
 * to createGroupFromUids. That method picks a group name off the main thread and asks the IM group
 * manager to create the group. Shared UserAppAccessBean flags decide which menu entries and which
 * tab controls appear.
 */
package com.branoro.fragment;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.ColorRes;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.branoro.ConnectApplication;
import com.branoro.activity.ChatActivity;
import com.branoro.activity.CreateGroupActivity;
import com.branoro.assistant.activity.GroupMessageAssistantActivity;
import com.branoro.bean.UserAppAccessBean;
import com.branoro.brcode.activity.CaptureActivity;
import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.ScreenUtil;
import com.branoro.commonui.util.StringUtil;
import com.branoro.connect.R;
import com.branoro.database.dao.OrganizationUserDao;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.GroupChatManager;
import com.branoro.im.sdk.model.UserIdentifierInfo;
import com.branoro.map.sdk.MapSDK;
import com.branoro.utils.AppUtil;
import com.branoro.utils.ArrayUtil;
import com.branoro.utils.FragmentUtil;
import com.branoro.utils.GroupUtil;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MessageFragment extends McBaseAccessFragment  {

    /**
     * 弹出菜单
     */
    private Dialog pullMenuDialog;

    /**
     * Handled in onActivityResult exactly like REQUEST_CREATE_GROUP, reading the same extras.
     * Within this class it is only read there.
     */
    public static final int REQUEST_SELECT_USERS = 1008;

    /**
     * Request code for the create-group screen started from the pop-up menu.
     */
    public static final int REQUEST_CREATE_GROUP = 1010;

    @BindView(R.id.session_radioGroup)
    RadioGroup session_radioGroup;
    @BindView(com.branoro.wrap.R.id.session_message)
    RadioButton session_message;
    @BindView(R.id.session_telephone)
    RadioButton session_telephone;
    @BindView(R.id.btn_add)
    ImageButton btn_add;

    @BindView(R.id.session_loading)
    ProgressBar session_loading;
    @BindView(R.id.container_session)
    View container_session;
    @BindView(R.id.container_telephone)
    View container_telephone;

    /**
     * Label shown in place of the tab bar when the user lacks phone access; see
     * refreshAccessState.
     */
    @BindView(R.id.tv_msg_only)
    View tv_msg_only;

    /**
     * initChildFragments creates new instances each time the view is created.
     */
    private SessionFragment sessionFragment;
    private CallRecordFragment callRecordFragment;

    /**
     * Title of the self-chat opened from the menu, read once in onCreate.
     */
    private String myPcName;

    /**
     * Last colour applied by setStatusBarColor, starting at 0 (fully transparent). A call with the
     * cached value returns early, so a first call with 0 changes nothing.
     */
    private int statusBarColor = 0x00000000;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myPcName = mContext.getString(R.string.my_pc);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Binding must come before initChildFragments, which uses the bound radio group, button
        // and containers.
        View view = inflater.inflate(R.layout.fragment_message, container, false);
        ButterKnife.bind(this, view);
        initChildFragments();
        return view;
    }

    private void initChildFragments() {
        // Both children sit in their own containers from the start and are switched by visibility,
        // not replaced. Changing tabs therefore keeps each child alive.
        sessionFragment = new SessionMessageFragment();
        callRecordFragment = CallRecordFragment.newInstance();
        FragmentUtil.replaceFragment(getChildFragmentManager(), sessionFragment, R.id.container_session);
        FragmentUtil.replaceFragment(getChildFragmentManager(), callRecordFragment, R.id.container_telephone);
        session_radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The message button id comes from com.branoro.wrap.R, not com.branoro.connect.R. The
                // check must use the same id the binding used, or this branch never matches.
                if (checkedId == com.branoro.wrap.R.id.session_message) {
                    showSessionContainer();
                } else if (checkedId == R.id.session_telephone) {
                    showTelephoneContainer();
                }
            }
        });

        //添加按钮
        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button rotates to 45 degrees only when the menu is not already showing. The
                // cancel and dismiss listeners rotate it back to 0.
                if (pullMenuDialog == null || !pullMenuDialog.isShowing()) {
                    ObjectAnimator animator =
                            ObjectAnimator.ofFloat(btn_add, "rotation", 0.0F, 45.0F);
                    animator.setInterpolator(new AccelerateDecelerateInterpolator());
                    animator.setDuration(200).start();
                }
                showPullMenu();
            }
        });

        // The session list starts visible. The radio group's checked state is not changed here.
        showSessionContainer();
    }

    /**
     * 显示弹出菜单
     */
    void showPullMenu() {
        // The dialog and its click listeners are built once and reused on later calls. Only the
        // cancel and dismiss listeners below are set again on each call.
        if (pullMenuDialog == null) {
            pullMenuDialog = new Dialog(getActivity(), R.style.session_menu_dialog_style);
            pullMenuDialog.setContentView(R.layout.view_session_pull_menu);

            View createGroupChatBtn = pullMenuDialog.findViewById(R.id.view_create_group_chat);
            View scanningPrCode = pullMenuDialog.findViewById(R.id.view_scanning_pr_code);
            View myPc = pullMenuDialog.findViewById(R.id.view_my_computer);
            View groupAssistant = pullMenuDialog.findViewById(R.id.view_group_assistant);
            View groupVideo = pullMenuDialog.findViewById(R.id.view_group_video);
            pullMenuDialog.setCancelable(true);
            pullMenuDialog.setCanceledOnTouchOutside(true);

            Window dialogWindow = pullMenuDialog.getWindow();
            dialogWindow.setGravity(Gravity.TOP | Gravity.END);  //此处为右上
            dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.x = 0; // 新位置X坐标
            // Places the menu 50 dp below the top edge, converted to pixels for the screen
            // density, with no offset from the right edge.
            lp.y = ScreenUtil.dip2px(getActivity(), 50); // 新位置Y坐标
            lp.alpha = 1; // 透明度

            lp.dimAmount = 0.6f; // 黑暗度
            dialogWindow.setAttributes(lp);
            // The create-group entry is visible if either group permission flag is set.
            if (UserAppAccessBean.getInstance().hasGroupWithDepartAccess() || UserAppAccessBean.getInstance().hasGroupAccess()) {
                createGroupChatBtn.setVisibility(View.VISIBLE);
            } else {
                createGroupChatBtn.setVisibility(View.GONE);
            }
            groupAssistant.setVisibility(UserAppAccessBean.getInstance().hasGROUP_ASSIST() ? View.VISIBLE : View.GONE);
            // The self-chat entry gets a click listener only when both calls return true. Because
            // of &&, showMyPc is not called when the first returns false.
            if (UserAppAccessBean.getInstance().setLocalAccessBool(R.bool.access_session_my_pc, myPc) &&
                    UserAppAccessBean.getInstance().showMyPc()) {

                myPc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The session id repeats the last user id on both sides of the delimiter:
                        // with id u and delimiter d it is u + d + u.
                        String myPcSid = ConnectApplication.getInstance().getLastUid()
                                + ConnectApplication.getInstance().getString(R.string.sid_delimiter)
                                + ConnectApplication.getInstance().getLastUid();

                        ChatActivity.intent(getActivity())
                                .sid(myPcSid)
                                .name(myPcName)
                                .uid(ConnectApplication.getInstance().getLastUid())
                                .start();
                        pullMenuDialog.dismiss();
                    }
                });
            }

            groupVideo.setVisibility(UserAppAccessBean.getInstance().hasMX_PHONE_VIDEO() ? View.VISIBLE : View.GONE);

            createGroupChatBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The result returns through onActivityResult with REQUEST_CREATE_GROUP.
                    startActivityForResult(new Intent(mContext, CreateGroupActivity.class), REQUEST_CREATE_GROUP);
                    pullMenuDialog.dismiss();
                }
            });

            scanningPrCode.setOnClickListener(new View.OnClickListener() {  //扫一扫
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed when the permission request terminates. The capture
                    // screen is started only when the permission is granted; a denial shows a
                    // toast.
                    new RxPermissions(getActivity())
                            .request(Manifest.permission.CAMERA)
                            .doOnTerminate(new Action() {
                                @Override
                                public void run() throws Exception {
                                    if (pullMenuDialog != null) {
                                        pullMenuDialog.dismiss();
                                    }
                                }
                            }).compose(MessageFragment.this.<Boolean>bindUntilEvent(FragmentEvent.DESTROY_VIEW)).subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean granted) throws Exception {
                            // The request is bound until DESTROY_VIEW, so a result that arrives
                            // after the view is destroyed never reaches this consumer.
                            if (!granted) {
                                Toast.makeText(getContext().getApplicationContext(), com.melletix.k9.R.string.permission_camera_failed, Toast.LENGTH_SHORT).show();
                            } else {
                                Intent intent = new Intent();
                                intent.setClass(getContext(), CaptureActivity.class);
                                startActivity(intent);
                            }
                        }
                    });
                }
            });
            groupAssistant.setOnClickListener(new View.OnClickListener() {  //群组助手
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(mActivity, GroupMessageAssistantActivity.class));
                    pullMenuDialog.dismiss();
                }
            });
            groupVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // The target is named by class name in this app's package. startActivity
                    // throws ActivityNotFoundException if no such activity is declared.
                    intent.setComponent(new ComponentName(getActivity(), "com.branoro.videoconference.activity.VideoConferenceActivity"));
                    startActivity(intent);
                    pullMenuDialog.dismiss();
                }
            });
        }

        // Both listeners rotate the plus button from 45 back to 0 degrees.
        pullMenuDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                ObjectAnimator animator = ObjectAnimator.ofFloat(btn_add, "rotation", 45.0f, .0f);
                animator.setInterpolator(new AccelerateDecelerateInterpolator());
                animator.setDuration(200).start();
            }
        });

        pullMenuDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ObjectAnimator animator = ObjectAnimator.ofFloat(btn_add, "rotation", 45.0f, .0f);
                animator.setInterpolator(new AccelerateDecelerateInterpolator());
                animator.setDuration(200).start();
            }
        });

        // Shows the menu after 100 ms on a Handler bound to the calling thread's looper. An
        // exception from show is logged, not thrown.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    pullMenuDialog.show();
                } catch (Exception e) {
                    MLog.e(e);
                }
            }
        }, 100);

    }

    /**
     * 根据权限切换标签栏的显示状态
     */
    @Override
    public void refreshAccessState() {
        // Without phone access the tab bar is hidden and the message-only label is shown, so no
        // tab control remains on screen.
        if (!UserAppAccessBean.getInstance().hasMeixinPhoneAccess()) {
            tv_msg_only.setVisibility(View.VISIBLE);
            session_radioGroup.setVisibility(View.GONE);
        } else {
            tv_msg_only.setVisibility(View.GONE);
            session_radioGroup.setVisibility(View.VISIBLE);
        }

    }

    public void checkSessionTab() {
        // The null check guards against views that are null before binding and after unbinding.
        // RadioGroup.check calls the listener only when the checked id changes, which then shows
        // the session container.
        if (session_radioGroup != null) {
            session_radioGroup.check(com.branoro.wrap.R.id.session_message);
        }
    }

    private void showSessionContainer() {
        container_session.setVisibility(View.VISIBLE);
        container_telephone.setVisibility(View.GONE);
    }

    private void showTelephoneContainer() {
        container_session.setVisibility(View.GONE);
        container_telephone.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both request codes read the same two extras: a JSON array of user identifiers parsed
        // with Gson into UserIdentifierInfo objects, and an optional group name.
        switch (requestCode) {
            case REQUEST_SELECT_USERS:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String uidsJson = data.getStringExtra("uids_identifier_json");
                    Type type = new TypeToken<ArrayList<UserIdentifierInfo>>() {
                    }.getType();
                    ArrayList<UserIdentifierInfo> userIdentifierInfos = new Gson().fromJson(uidsJson, type);
                    String groupName = data.getStringExtra("group_name");
                    createGroupFromUids(userIdentifierInfos, groupName);
                }
                break;
            case REQUEST_CREATE_GROUP:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String uidsJson = data.getStringExtra("uids_identifier_json");
                    Type type = new TypeToken<ArrayList<UserIdentifierInfo>>() {
                    }.getType();
                    ArrayList<UserIdentifierInfo> userIdentifierInfos = new Gson().fromJson(uidsJson, type);
                    String groupName = data.getStringExtra("group_name");
                    createGroupFromUids(userIdentifierInfos, groupName);
                }
                break;
        }
    }

    /**
     * concat subscribes to the second source only after the first completes, and firstElement
     * stops at the first item. A non-empty supplied name therefore wins, and the database lookup
     * runs only when the name is empty. If both sources complete without an item, the result is
     * empty and no group is created. Both sources run on the io scheduler, and the work is bound
     * until DESTROY_VIEW.
     */
    private void createGroupFromUids(final List<UserIdentifierInfo> list, final String groupName) {
        final String currentUid = MapSDK.getUid();
        Observable.concat(Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                if (!TextUtils.isEmpty(groupName)) {
                    emitter.onNext(groupName);
                }
                emitter.onComplete();
            }
        }), Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                StringBuilder nameBuilder = new StringBuilder();
                OrganizationUserDao organizationUserDao = OrganizationUserDao.getInstance();
                String[] uids = UserIdentifierInfo.list2Uids(list);
                // The current user is added to the ids used for the default name when absent. The
                // list passed to createGroup is left as given.
                if (!ArrayUtil.contain(uids, currentUid)) {
                    String[] dstUids = new String[uids.length + 1];
                    System.arraycopy(uids, 0, dstUids, 0, uids.length);
                    dstUids[uids.length] = currentUid;
                    uids = dstUids;
                }
                String[] nameArray = organizationUserDao.queryNamesForIds(uids);
                for (int i = 0; i < nameArray.length; i++) {
                    // The length check runs before each name is appended. With four six-character
                    // names the builder grows to 7, then 14, then 21 characters; the third is
                    // still appended because 14 is not over 15. The loop stops before the fourth,
                    // so the result ends with the third name and its comma.
                    if (nameBuilder.length() > 15) {
                        break;
                    }
                    nameBuilder.append(nameArray[i]);
                    if (i < nameArray.length - 1) {
                        nameBuilder.append(",");
                    }
                }

                // When no names are found nothing is emitted, so the combined source completes
                // without an item.
                if (nameBuilder.length() > 0) {
                    emitter.onNext(nameBuilder.toString());
                }
                emitter.onComplete();
            }
        })).firstElement().subscribeOn(Schedulers.io())
                .compose(this.<String>bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String groupName) throws Exception {
                        // Runs on the io thread because no observeOn is applied. The chosen name
                        // goes through StringUtil.sub with a limit of 15 before use.
                        String uri = GroupUtil.randomHeadPic();
                        MIMClient.getManager(GroupChatManager.class).createGroup(list, uri, currentUid, StringUtil.sub(groupName, 15));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MLog.e(throwable);
                    }
                });
    }

    /**
     * 设置状态栏颜色
     */
    protected void setStatusBarColor(int color) {
        // On Lollipop and later this lets the window draw bar backgrounds, clears translucent
        // status, sets the colour and makes the navigation bar black. Earlier versions only update
        // the cache. Any exception is printed, and when it happens before the last assignment the
        // cache keeps its old value.
        try {
            if (color == this.statusBarColor) {
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getActivity().getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                // A colour of 0 lays content out behind the status and navigation bars. Any other
                // colour keeps only the stable layout flag.
                if (color == 0) {
                    window.getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                } else {
                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                }
                window.setStatusBarColor(color);
                window.setNavigationBarColor(Color.BLACK);
            }
            this.statusBarColor = color;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    protected void setStatusBarColorRes(@ColorRes int colorRes) {
        try {
            // A missing colour resource is printed and leaves the status bar unchanged.
            this.setStatusBarColor(getResources().getColor(colorRes));
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null before the view is bound and after unbinding.
     */
    public ProgressBar getSessionLoading() {
        return session_loading;
    }
}
