/*
 * Builds the chat screen's grid of extra actions and runs each action for the current chat, which
 * is named by the sid, name and uid read from the fragment arguments in onCreate. initViews runs
 * from onCreateView and loads the group's local team info. It then trims the ChatAddModelType list
 * by chat type, user access flags and host package, and routes grid clicks to the start methods.
 * Those methods either start activities directly or first ask for runtime permissions and then
 * launch a picker for a result. onActivityResult matches request codes 15, 1, 17 and
 * CameraActivity.REQUEST_RECORD back to their launches and sends the picked location, files or
 * camera media through ChatBean.
 */
package com.branoro.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branoro.activity.ChatActivity;
import com.branoro.activity.GroupCallActivity;
import com.branoro.activity.LocationActivity;
import com.branoro.activity.OpenTeamWorkActivity;
import com.branoro.adapter.ChatAddGridAdapter;
import com.branoro.bean.CallBean;
import com.branoro.bean.ChatBean;
import com.branoro.bean.SessionBean;
import com.branoro.bean.ToastBean;
import com.branoro.bean.UserAppAccessBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.rxpermissions.RxPermissionsUtils;
import com.branoro.commonui.type.From;
import com.branoro.commonui.type.UserAgentType;
import com.branoro.commonui.util.WebHelper;
import com.branoro.connect.R;
import com.branoro.filepicker.activity.FilePickerAcitivty;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.GroupChatManager;
import com.branoro.im.sdk.manager.SidManager;
import com.branoro.im.sdk.model.TeamInfo;
import com.branoro.im.sdk.model.UserIdentifierInfo;
import com.branoro.im.sdk.type.SidType;
import com.branoro.luckymoney.activity.CreateActivity;
import com.branoro.luckymoney.type.RedEnvelopeType;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.bean.PluginBean;
import com.branoro.model.TeamMngExtra;
import com.branoro.type.ChatAddModelType;
import com.branoro.videorecord.record.CameraActivity;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.functions.Consumer;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ChatAddFragment extends McBaseFragment {
    @BindView(R.id.chat_add_recycler)
    RecyclerView chat_add_recycler;

    //字段
    ChatActivity chatActivity;
    SidManager sidManager;
    GroupChatManager groupChatManager;
    UserAppAccessBean userAppAccess;
    /**
     * Team info read once in initViews from local storage, and it stays null if that read throws
     * SQLException. Only startLuckyMoney reads this field; openTeamWork fetches its own copy from
     * SessionBean.
     */
    TeamInfo teamInfo;

    /**
     * Filled from the mSid, mName and mUid arguments, and a missing key leaves the field null. sid
     * names the chat for every lookup and send, uid goes along with it, and name is used only when
     * opening team work setup.
     */
    String sid,name,uid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before onCreateView, so sid is already set when initViews looks up the team info
        // and the chat type.
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("mSid")) {
                sid = args.getString("mSid");
            }
            if (args.containsKey("mName")) {
                name = args.getString("mName");
            }
            if (args.containsKey("mUid")) {
                uid = args.getString("mUid");
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_chat_add, container, false);
        ButterKnife.bind(this, v);
        initViews();
        return v ;

    }

    void initViews(){
        sidManager = MIMClient.getManager(SidManager.class);
        groupChatManager = MIMClient.getManager(GroupChatManager.class);
        // The host must be a ChatActivity or this cast fails. The reference is used to call
        // hideAll before most actions and is cleared in onDestroy.
        chatActivity = (ChatActivity) getActivity();
        userAppAccess = UserAppAccessBean.getInstance();

        // Four columns, scrolling vertically.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 4, GridLayoutManager.VERTICAL, false);
        chat_add_recycler.setLayoutManager(layoutManager);
        ChatAddGridAdapter adapter = new ChatAddGridAdapter(getActivity());
        chat_add_recycler.setAdapter(adapter);

        // On SQLException the trace is printed and teamInfo stays null, which startLuckyMoney
        // later reports with a toast for group chats.
        try {
            teamInfo = groupChatManager.getTeamInfoLocal(sid);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // Entries are removed from the list getTypes returns. List.remove on an entry that is
        // already gone has no effect, so the contact check and the team-zone check can both drop
        // the task and share entries.
        List<ChatAddModelType> arrayList = ChatAddModelType.getTypes();

        // One-to-one chats get no team task or share entries. Each later check removes the entries
        // whose access flag is false.
        if (sidManager.getType(sid) == SidType.CONTACT) {
            arrayList.remove(ChatAddModelType.TEAMNG_TASK);
            arrayList.remove(ChatAddModelType.TEAMNG_SHARE);
        }
        if (!userAppAccess.hasMeixinPhoneAccess()) {
            arrayList.remove(ChatAddModelType.PHONE);
        }
        if (!userAppAccess.hasFileAccess()) {
            arrayList.remove(ChatAddModelType.FILE);
        }

        if (!userAppAccess.hasRedPackageAccess()) {
            arrayList.remove(ChatAddModelType.LUCY_MONEY);
        }

        if (!userAppAccess.hasTeamZoneAccess()) {
            arrayList.remove(ChatAddModelType.TEAMNG_TASK);
            arrayList.remove(ChatAddModelType.TEAMNG_SHARE);
        }

        if (!userAppAccess.hasSmallViewAccess()) {
            arrayList.remove(ChatAddModelType.SMALL_VIDEO);
        }

        // Video conference stays only when the host package is one of the two listed ids and the
        // user also has the video access flag. Any other package drops it without checking access.
        if(!getActivity().getPackageName().equals("com.branoro.mission.test") && !getActivity().getPackageName().equals("com.branoro.connect")){
            arrayList.remove(ChatAddModelType.VIDEO_CONFERENCE);
        }else if(!userAppAccess.hasMX_PHONE_VIDEO()){
            arrayList.remove(ChatAddModelType.VIDEO_CONFERENCE);
        }

        adapter.setItems(arrayList);
        // Each listed type maps to one start method, and a clicked type with no case here does
        // nothing.
        adapter.setOnItemClickListener(new ChatAddGridAdapter.OnItemClickListener() {
            @Override
            public void onItemClickListener(ChatAddModelType type, int position) {
                switch (type){
                    case LOCATION:
                        startLocation();
                        break;
                    case FILE:
                        startFilePicker();
                        break;
                    case TEAMNG_TASK:
                        startTeamTask();
                        break;
                    case TEAMNG_SHARE:
                        startTeamShare();
                        break;
                    case PHONE:
                        startPhoneCall();
                        break;
                    case LUCY_MONEY:
                        startLuckyMoney();
                        break;
                    case VIDEO_CONFERENCE:
                        startVideoConference();
                        break;
                    case SMALL_VIDEO:
                        startSmallVideo();
                        break;
                }
            }
        });
    }

    /**
     * 小视频拍摄和 上传
     */
    private void startSmallVideo(){
        // bindUntilEvent(DESTROY) disposes the permission subscription when the fragment is
        // destroyed, so the callback does not run on a destroyed fragment. Every permission
        // request in this class uses the same pattern.
        RxPermissionsUtils.request(getActivity(), Manifest.permission.CAMERA)
                .compose(this.<Boolean>bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new Consumer<Boolean>() {

                    @Override
                    public void accept(Boolean granted) throws Exception {
                        if (granted) {
                            Intent intent = new Intent(getActivity(), CameraActivity.class);
                            intent.putExtra("record_time_limit", 10);
                            // The result returns under request code REQUEST_RECORD. onActivityResult reads
                            // it by result code RESULT_PICTURE or RESULT_RECORD.
                            startActivityForResult(intent, CameraActivity.REQUEST_RECORD);
                        }else{
                            Toast.makeText(getActivity(),com.melletix.k9.R.string.permission_camera_failed,Toast.LENGTH_SHORT).show() ;
                        }
                    }
                });
    }

    void startLuckyMoney() {
        // The panel is hidden before anything else, even when the group branch later returns early
        // with a toast.
        chatActivity.hideAll();
        Intent intent = new Intent(getActivity(), CreateActivity.class);
        // One-to-one chats send a Common envelope flagged as single. Groups send a Lucky envelope
        // with the member count from teamInfo, so a null teamInfo stops the launch here.
        if (sidManager.getType(sid) == SidType.CONTACT) {
            intent.putExtra("type", RedEnvelopeType.Common);
            intent.putExtra("isSingle", true);
            intent.putExtra("uid", uid);
            intent.putExtra("sid", sid);
        } else {
            if (teamInfo == null) {
                ToastBean.getInstance().showToast(R.string.error_get_team_info);
                return;
            }
            intent.putExtra("members", teamInfo.getMember_num());
            intent.putExtra("type", RedEnvelopeType.Lucky);
            intent.putExtra("change", true);
            intent.putExtra("uid", uid);
            intent.putExtra("sid", sid);
        }
        // Started without a request code, so onActivityResult never sees this launch.
        getActivity().startActivity(intent);
    }

    void startLocation(){
        chatActivity.hideAll();
        // Asks for both location permissions. On grant, LocationActivity returns under request
        // code 15, and errors from the request itself are logged.
        RxPermissionsUtils.request(getContext(),Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION)
                .compose(this.<Boolean>bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        if (granted){
                            startActivityForResult(new Intent(mContext, LocationActivity.class), 15);
                        }else{
                            Toast.makeText(getActivity(),R.string.permission_gps_failed,Toast.LENGTH_SHORT).show() ;
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable error) throws Exception {
                        MLog.e(error);
                    }
                });
    }

    void startFilePicker(){

        chatActivity.hideAll();
        RxPermissionsUtils.request(getContext(),Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .compose(this.<Boolean>bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        if (granted){
                            // Request code 1 brings the chosen paths back to onActivityResult.
                            startActivityForResult(new Intent(mActivity, FilePickerAcitivty.class), 1);

                        }else{
                            Toast.makeText(getActivity(),com.branoro.wrap.R.string.permission_storage_failed,Toast.LENGTH_SHORT).show() ;
                        }
                    }
                });
    }

    void startTeamTask(){
        chatActivity.hideAll();
        openTeamWork(true);
    }

    void startTeamShare(){
        chatActivity.hideAll();
        openTeamWork(false);
    }

    void startPhoneCall(){
        // Unlike the other actions, this one does not call hideAll. With permission, a contact
        // chat calls the peer uid directly, a group chat lets the user pick a member of sid, and
        // any other chat type does nothing.
        RxPermissionsUtils.request(getContext(),Manifest.permission.CALL_PHONE,Manifest.permission.READ_PHONE_STATE)
                .compose(this.<Boolean>bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        if (granted){
                            switch(sidManager.getType(sid)){
                                case CONTACT:
                                    CallBean.getInstance().beginCallWay(getActivity(),uid);
                                    break;
                                case GROUPCHAT:
                                    CallBean.getInstance().selectGroupMember(sid);
                                    break;
                                default:
                                    break ;
                            }
                        }else{
                            Toast.makeText(getActivity(),com.branoro.wrap.R.string.permission_call_phone_failed,Toast.LENGTH_SHORT).show() ;
                        }
                    }
                });
    }

    /**
     * 打开协同工作（任务：true   分享：false）
     */
    void openTeamWork(boolean isTask){
        // Uses the SessionBean copy of the team, not the field loaded in initViews.
        TeamInfo teamInfo = SessionBean.getInstance().getTeamInfo(sid);
        if (teamInfo == null) {
            ToastBean.getInstance().showToast(R.string.error_get_team_info);
            return;
        }
        // An empty task-manager id opens OpenTeamWorkActivity with from set to 4 for a task or 5
        // for a share. That activity is started with FLAG_ACTIVITY_NEW_TASK.
        if (TextUtils.isEmpty(teamInfo.getTaskmng_id())) {
            Intent intent = new Intent(mContext, OpenTeamWorkActivity.class);
            intent.putExtra("name", name);
            intent.putExtra("sid", sid);
            intent.putExtra("from", isTask ? 4 : 5);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        } else {
            // Otherwise the extra is marked as a new task or a new share and handed to PluginBean
            // before the task manager web page is opened by its identifier.
            TeamMngExtra extra = new TeamMngExtra(teamInfo.getTaskmng_id());
            if(isTask){
                extra.newTask();
            }else{
                extra.newShare();
            }
            PluginBean.getInstance(this.getContext()).createExtra(extra);
            WebHelper.intent(getContext()).identifier("com.branoro.msd.taskManagerNew").from(From.MAIN).userAgent(UserAgentType.IMPush).start();
        }
    }

    public void startDiscussion(List<UserIdentifierInfo> selectedContacts,String[] members,String title){}

    void startVideoConference(){
        // One-to-one chats pass startDiscussion a two-member array of the peer uid and MapSDK's
        // own uid. Group chats first pick members in GroupCallActivity, whose result returns under
        // request code 17.
        if(sidManager.getType(sid) == SidType.CONTACT) {
            String[] members = new String[]{uid, MapSDK.getUid()};
            startDiscussion(new ArrayList<UserIdentifierInfo>(),members,CallBean.getInstance().getDiscussionName(members));
        }else {
            Intent intent = new Intent(mActivity, GroupCallActivity.class);
            intent.putExtra("sid",sid);
            intent.putExtra("is_remind",false);
            startActivityForResult(intent,17);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Each case needs the result code its launcher returns, and any other result is ignored.
        // super is called afterwards for every request code.
        switch (requestCode){
            case 15://获取地址
            if(resultCode==Activity.RESULT_OK && intent!=null){
                // Missing coordinates default to 0. For example, latitude 31.2 and longitude 0
                // with a non-empty address pass the check below, while 0 and 0 show the failure
                // toast.
                double latitude=intent.getDoubleExtra("latitude", 0);
                double longitude=intent.getDoubleExtra("longitude", 0);
                String address=intent.getStringExtra("address");
                // At least one coordinate must be non-zero and the address non-empty. Missing
                // extras default to 0 and fail this check.
                if((latitude != 0 || longitude != 0) && !TextUtils.isEmpty(address)){
                    MLog.d("latitude="+latitude+" longitude="+longitude+" address="+address);
                    // Sent to sid with the cross-domain appkey looked up for that sid, the same
                    // key the file, image and video sends use.
                    ChatBean.getInstance().chatLocationMessage(sid,uid,latitude,longitude,address,MIMClient.getManager(SidManager.class).getCrossDomainAppkey(sid));
                }else {
                    ToastBean.getInstance().showToast("发送位置失败");
                }
            }
                break;
            case 1://选择文件、发送
                if(resultCode==Activity.RESULT_OK && intent!=null){
                    ArrayList<String> paths = intent.getStringArrayListExtra("data");
                    // Each non-empty path is sent as its own file message, in list order.
                    for (String path : paths){
                        if(!TextUtils.isEmpty(path)){
                            ChatBean.getInstance().chatFile(sid,uid,path, MIMClient.getManager(SidManager.class).getCrossDomainAppkey(sid));
                        }
                    }
                }
                break;
            case 17:
                if(resultCode == Activity.RESULT_OK && intent != null){
                    // The picked contacts become a uid array whose discussion name comes from
                    // CallBean, the same way the contact-chat path in startVideoConference builds
                    // it.
                    ArrayList<UserIdentifierInfo> selectedContacts = intent.getParcelableArrayListExtra("uidList");
                    String[] members = UserIdentifierInfo.list2Uids(selectedContacts);
                    startDiscussion(selectedContacts,members,CallBean.getInstance().getDiscussionName(members));
                }
                break;
            case CameraActivity.REQUEST_RECORD:
                // Result code RESULT_PICTURE carries only a picture path and sends an image. RESULT_RECORD carries
                // picture and video paths and sends a video. Any other result code sends nothing.
                if(resultCode == CameraActivity.RESULT_PICTURE){
                    if (intent != null) {
                        String picturePath = intent.getStringExtra("data_picture");
                        ChatBean.getInstance().chatImage(sid,uid,picturePath, MIMClient.getManager(SidManager.class).getCrossDomainAppkey(sid));
                    }
                }else if(resultCode == CameraActivity.RESULT_RECORD){
                    if (intent != null) {
                        String picturePath = intent.getStringExtra("data_picture");
                        String videoPath = intent.getStringExtra("data_video");
                        ChatBean.getInstance().chatVideo(sid,uid,picturePath,videoPath, MIMClient.getManager(SidManager.class).getCrossDomainAppkey(sid));
                    }
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the activity reference so the fragment no longer holds it after destruction.
        chatActivity = null;
    }
}
