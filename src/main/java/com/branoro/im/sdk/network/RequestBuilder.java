/*
 * Turns client requests (login, sync completion, team management, messages, cache and profile
 * updates) into encoded payloads. Each method fills a request model and hands it to PacketEncoder.
 * The model is either a BaseInfo whose sid and cid are set here, or a request object produced by
 * its class's Build or build factory; the method adds this client's app key and the ids the caller
 * gives. Most methods return plain byte arrays from encodeBytes. Login goes through encodeMasked
 * with the password, the file check goes through encodeWithCallback, and the last group returns
 * RequestRawBytes from encodeRequest. Sequence numbers drawn here come from the SqManager held by
 * MIMClient, and so does the client state these builders read, so MIMClient must be set up before
 * they run.
 */
package com.branoro.im.sdk.network;

import android.os.Build;
import android.text.TextUtils;

import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.MIMSdkOption;
import com.branoro.im.sdk.manager.SettingManager;
import com.branoro.im.sdk.manager.SqManager;
import com.branoro.im.sdk.model.AuthInfo;
import com.branoro.im.sdk.model.BaseInfo;
import com.branoro.im.sdk.model.BulletinInfo;
import com.branoro.im.sdk.model.CacheInfo;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.model.Member;
import com.branoro.im.sdk.model.TeamInfo;
import com.branoro.im.sdk.model.TidInfo;
import com.branoro.im.sdk.model.UserIdentifierInfo;
import com.branoro.im.sdk.model.UserInfo;
import com.branoro.im.sdk.model.request.AddTeamBulletinReq;
import com.branoro.im.sdk.model.request.AddTeamManagerReq;
import com.branoro.im.sdk.model.request.AddTeamMembersReq;
import com.branoro.im.sdk.model.request.ApplyTeamReq;
import com.branoro.im.sdk.model.request.CheckFileExistReq;
import com.branoro.im.sdk.model.request.CreateTeamReq;
import com.branoro.im.sdk.model.request.DismissTeamReq;
import com.branoro.im.sdk.model.request.GetGroupListReq;
import com.branoro.im.sdk.model.request.GetTeamBulletinReq;
import com.branoro.im.sdk.model.request.GetTeamInfoReq;
import com.branoro.im.sdk.model.request.GetTeamMemberInfoReq;
import com.branoro.im.sdk.model.request.GetTeamMembersReq;
import com.branoro.im.sdk.model.request.LeaveTeamReq;
import com.branoro.im.sdk.model.request.PassTeamApplyReq;
import com.branoro.im.sdk.model.request.RefreshOnlineStatusReq;
import com.branoro.im.sdk.model.request.RejectTeamApplyReq;
import com.branoro.im.sdk.model.request.RemoveTeamManagerReq;
import com.branoro.im.sdk.model.request.RemoveTeamMemberReq;
import com.branoro.im.sdk.model.request.RequestRawBytes;
import com.branoro.im.sdk.model.request.SendMsgReq;
import com.branoro.im.sdk.model.request.SyncDoneReq;
import com.branoro.im.sdk.model.request.TransferManagerReq;
import com.branoro.im.sdk.model.request.UpdateMyInfoReq;
import com.branoro.im.sdk.model.request.UpdateTeamHeadReq;
import com.branoro.im.sdk.model.request.UpdateTeamMemberInfoReq;
import com.branoro.im.sdk.model.request.UpdateTeamReq;
import com.branoro.im.sdk.model.request.UpdateTeamTaskmngReq;
import com.branoro.im.sdk.util.DeviceInfoUtils;
import com.branoro.im.sdk.util.PackageInfoUtils;
import com.branoro.im.sdk.util.PacketEncoder;

import java.util.List;

/**
 * 请求构造器
 *
 */
public class RequestBuilder {


    /**
     * 构造登陆数据内容
     *
     * @param option MIMSdkOption
     * @return byte[]
     */
    protected static byte[] buildAuthPacket(MIMSdkOption option) {
        // Wraps the login entity in an auth/login envelope with a freshly generated sequence
        // number. The device and app fields are read from android.os.Build, the MIMClient context
        // and the package info. The account, token and access token come straight from the option.
        // Two protocol fields are filled through separate setters, one with 1 and one with 10000,
        // and the session is sent as an empty string.
        BaseInfo<AuthInfo> baseInfo = new BaseInfo<>();
        baseInfo.setSid("auth");
        baseInfo.setCid("login");

        baseInfo.setSq(MIMClient.getManager(SqManager.class).generateSq());

        AuthInfo authInfoWrapper = new AuthInfo();
        AuthInfo.LoginEntity loginEntity = new AuthInfo.LoginEntity();
        loginEntity.setOs("Android");
        loginEntity.setOsVersion(Build.VERSION.RELEASE);
        loginEntity.setSdk_version(21);
        loginEntity.setProtocol_version(1);
        loginEntity.setSession("");
        loginEntity.setAppKey(MIMClient.getAppKey());
        loginEntity.setAccount(option.username);
        loginEntity.setToken(option.password);
        loginEntity.setAccessToken(option.accessToken);

        String udid = DeviceInfoUtils.getUniqueId(MIMClient.getContext());

        loginEntity.setDeviceId(udid);
        loginEntity.setBrowser("");
        loginEntity.setAppVersion(PackageInfoUtils.getVersionName(MIMClient.getContext()));
        loginEntity.setDeviceName(Build.MODEL);
        //协议版本号10000
        loginEntity.setProtocolVersion(10000);

        authInfoWrapper.setLogin(loginEntity);
        baseInfo.setData(authInfoWrapper);

        // The password both fills the login token field and is handed to encodeMasked as its
        // second argument.
        return PacketEncoder.encodeMasked(baseInfo, option.password);
    }

    /**
     * 构造归互接口包
     *
     * @return byte[]
     */
    protected static byte[] buildSyncDonePacket() {
        // Builds a sync/syncDone request carrying the cache timestamp last stored by
        // SettingManager.
        SyncDoneReq syncDoneReq = new SyncDoneReq();
        syncDoneReq.setCid("syncDone");
        syncDoneReq.setSid("sync");
        syncDoneReq.setSq(MIMClient.getManager(SqManager.class).generateSq());

        SyncDoneReq.Data data = new SyncDoneReq.Data();
        // If reading the cache info throws, for example because the CacheInfo or its timestamp is
        // null, the exception is dropped. Data is then never attached, yet the request is still
        // encoded and returned.
        try {
            CacheInfo infoResponse = MIMClient.getManager(SettingManager.class).getCacheInfo();
            // The stored timestamp is read through intValue and then widened to long before it is
            // set.
            data.setSetCacheTimestamp((long) infoResponse.getTimestamp().intValue());
            syncDoneReq.setData(data);
        } catch (Exception e) {
            // 获取缓存失败不影响同步
        }
        return PacketEncoder.encodeBytes(syncDoneReq);
    }

    /**
     * 构造心跳数据包
     *
     * @return byte[]
     */
    protected static byte[] buildHeartbeatPacket() {
        // Returns the encoder's ready-made heartbeat packet; no sequence number or client state is
        // read here.
        return PacketEncoder.heartbeatPacket();
    }

    /**
     * 构造登出数据包
     *
     * @return byte[]
     */
    protected static byte[] buildLogoutPacket() {
        // Delegates to the encoder's negotiate-request packet; nothing from the session is added.
        return PacketEncoder.negotiateReqPacket();
    }

    /**
     * 构造Ping数据包
     *
     * @return byte[]
     */
    protected static byte[] buildPingPacket() {
        // Delegates to the encoder's negotiate-response packet, again with no per-call data.
        return PacketEncoder.negotiateRspPacket();
    }

    /**
     * 构造创建群的数据包
     *
     * @param accounts  accounts
     * @param headInfo  headInfo
     * @param owner     owner
     * @param name      name
     * @param join_mode join_mode
     * @return byte[]
     */
    public static byte[] buildCreateTeamPacket(List<UserIdentifierInfo> accounts, String headInfo, String owner, String name, TeamInfo.JoinMode join_mode) {
        // Splits the identifiers into two parallel arrays, so users[i] and appkeys[i] describe the
        // same member.
        String[] users = new String[accounts.size()];
        String[] appkeys = new String[accounts.size()];
        for (int i = 0; i < accounts.size(); i++) {
            users[i] = accounts.get(i).getAccount();
            appkeys[i] = accounts.get(i).getAppKey();
        }
        // When no head info is given, it is derived from member names. The first four users are
        // joined by commas, and the current user is added if fewer than four were listed and the
        // joined text does not already contain that name. Users [a, b] with current user c give
        // "a,b,c". Five users give the first four with nothing added. An empty list gives ",c".
        if (TextUtils.isEmpty(headInfo)) {
            StringBuilder builder = new StringBuilder();
            int length = users.length > 4 ? 4 : users.length;
            for (int i = 0; i < length; i++) {
                builder.append(users[i]);
                if (i != length - 1) {
                    builder.append(",");
                }
            }
            // The membership test is a substring match on the joined text, so a current user named
            // al counts as present when alice is listed.
            if (users.length < 4 && !builder.toString().contains(MIMClient.getUsername())) {
                builder.append(",");
                builder.append(MIMClient.getUsername());
            }
            headInfo = builder.toString();
        }
        // The team is sent as a valid group with level 1000, member invites enabled, an empty
        // intro and an empty team id. Both its app key and its owner app are set to this client's
        // app key.
        CreateTeamReq.CreateTeam team = new CreateTeamReq.CreateTeam();
        TeamInfo teamInfo = new TeamInfo();
        teamInfo.setHeadinfo(headInfo);
        teamInfo.setIntro("");
        teamInfo.setJoin_mode(join_mode.getValue());
        teamInfo.setLevel(1000);
        teamInfo.setName(name);
        teamInfo.setOwner(owner);
        teamInfo.setTeam_id("");
        teamInfo.setType("group");
        teamInfo.setApp_key(MIMClient.getAppKey());
        teamInfo.setOwnerApp(MIMClient.getAppKey());
        teamInfo.setValid(true);
        teamInfo.setEnable_member_invite(true);

        // The accounts and their app keys travel beside the team, not inside the TeamInfo.
        team.setAccounts(users);
        team.setAccount_appkeys(appkeys);
        team.setPs("");
        team.setTeam(teamInfo);
        CreateTeamReq req = CreateTeamReq.Build(team);
        return PacketEncoder.encodeBytes(req);
    }

    /**
     * 构造获取群列表的数据包
     *
     * @param from    from
     * @param oldTime oldTime
     * @return byte[]
     */
    public static byte[] buildGetGroupListPacket(String from, String oldTime) {
        // Asks for the teams of from, passing oldTime as the time tag along with this client's app
        // key.
        GetGroupListReq.GetTeam getTeam = new GetGroupListReq.GetTeam();
        getTeam.setFrom(from);
        getTeam.setTimetag(oldTime);
        getTeam.setApp_key(MIMClient.getAppKey());
        GetGroupListReq getGroupListReq = GetGroupListReq.Build(getTeam);
        return PacketEncoder.encodeBytes(getGroupListReq);
    }

    /**
     * 构造发送消息的数据包
     *
     * @param imMessage imMessage
     * @param sq        sq
     * @return byte[]
     */
    public static byte[] buildSendMessagePacket(IMMessage imMessage, int sq) {
        // The message object is placed as-is inside the send wrapper.
        SendMsgReq.SendMsg sendMsg = new SendMsgReq.SendMsg();
        sendMsg.setMsg(imMessage);
        SendMsgReq sendMsgReq = SendMsgReq.Build(sendMsg);
        //填sq
        sendMsgReq.setSq(sq);
        // Because setSq runs after Build, the caller's sq replaces any value Build assigned, and
        // the encoded request carries the number the caller already holds.
        return PacketEncoder.encodeBytes(sendMsgReq);
    }

    /**
     * 构造获取群成员列表的数据包
     *
     * @param to      to
     * @param from    from
     * @param timetag timetag
     * @return byte[]
     */
    public static byte[] buildGetTeamMembersPacket(String to, String from, String timetag) {
        // Requests the member list of team to, with timetag passed as given.
        GetTeamMembersReq.GetTeamMember gtm = new GetTeamMembersReq.GetTeamMember();
        gtm.setFrom(from);
        gtm.setId(to);
        gtm.setTimeTag(timetag);
        gtm.setfApp(MIMClient.getAppKey());
        GetTeamMembersReq getTeamMembersReq = GetTeamMembersReq.Build(gtm);
        return PacketEncoder.encodeBytes(getTeamMembersReq);
    }


    /**
     * 构造添加群成员获取群列表的数据包
     *
     * @param to       to
     * @param from     from
     * @param accounts accounts
     * @param ps       ps
     * @return byte[]
     */
    public static byte[] buildAddTeamMembersPacket(String to, String from, String[] accounts, String[] appKeys, String ps) {
        // accounts and appKeys are sent as parallel arrays, ps is copied unchanged, and fApp is
        // this client's app key.
        AddTeamMembersReq.AddTeamMember atm = new AddTeamMembersReq.AddTeamMember();
        atm.setId(to);
        atm.setFrom(from);
        atm.setPs(ps);
        atm.setfApp(MIMClient.getAppKey());
        atm.setAccounts(accounts);
        atm.setAccount_appkeys(appKeys);
        AddTeamMembersReq addTeamMembersReq = AddTeamMembersReq.Build(atm);
        return PacketEncoder.encodeBytes(addTeamMembersReq);
    }


    /**
     * 构造离开群的数据包
     *
     * @param to   to
     * @param from from
     * @return byte[]
     */
    public static byte[] buildLeaveTeamPacket(String to, String from) {
        // Builds the leave request for team to on behalf of from.
        LeaveTeamReq.LeaveTeam leaveTeam = new LeaveTeamReq.LeaveTeam();
        leaveTeam.setId(to);
        leaveTeam.setFrom(from);
        leaveTeam.setfApp(MIMClient.getAppKey());
        LeaveTeamReq leaveTeamReq = LeaveTeamReq.build(leaveTeam);
        return PacketEncoder.encodeBytes(leaveTeamReq);
    }

    /**
     * 获取群详情的数包
     *
     * @param to   to
     * @param from from
     * @return byte[]
     */
    public static byte[] buildGetTeamInfoPacket(String to, String from) {
        // Asks for the details of team to; only the two ids and the app key are sent.
        GetTeamInfoReq.GetTeamInfo getTeamInfo = new GetTeamInfoReq.GetTeamInfo();
        getTeamInfo.setId(to);
        getTeamInfo.setFrom(from);
        getTeamInfo.setfApp(MIMClient.getAppKey());
        GetTeamInfoReq getTeamInfoReq = GetTeamInfoReq.build(getTeamInfo);
        return PacketEncoder.encodeBytes(getTeamInfoReq);
    }

    /**
     * 设置群信息
     *
     * @param from from
     * @return byte[]
     */
    public static byte[] buildUpdateTeamPacket(TeamInfo teamInfo, String from) {
        // The caller's TeamInfo is encoded as given, so every field left in it is sent; only from
        // and the app key are added here.
        UpdateTeamReq.UpdateTeamInfo updateTeamInfo = new UpdateTeamReq.UpdateTeamInfo();
        updateTeamInfo.setFrom(from);
        updateTeamInfo.setfApp(MIMClient.getAppKey());
        updateTeamInfo.setTeamInfo(teamInfo);
        UpdateTeamReq updateTeamReq = UpdateTeamReq.build(updateTeamInfo);
        return PacketEncoder.encodeBytes(updateTeamReq);
    }

    /**
     * 添加群管理员
     *
     * @param to       to
     * @param from     from
     * @param accounts accounts
     * @return byte[]
     */
    public static byte[] buildAddTeamManagerPacket(String to, String from, String[] accounts, String[] appKeys) {
        // Adds managers to team to; accounts[i] pairs with appKeys[i].
        AddTeamManagerReq.AddTeamManager addTeamManager = new AddTeamManagerReq.AddTeamManager();
        addTeamManager.setId(to);
        addTeamManager.setFrom(from);
        addTeamManager.setAccounts(accounts);
        addTeamManager.setAccount_appkeys(appKeys);
        addTeamManager.setfApp(MIMClient.getAppKey());
        AddTeamManagerReq addTeamManagerReq = AddTeamManagerReq.Build(addTeamManager);
        return PacketEncoder.encodeBytes(addTeamManagerReq);
    }

    /**
     * 删除群管理员
     *
     * @param to       to
     * @param from     from
     * @param accounts accounts
     * @return byte[]
     */
    public static byte[] buildRemoveTeamManagerPacket(String to, String from, String[] accounts, String[] appKeys) {
        // Mirror of buildAddTeamManagerPacket with the remove request type; the same
        // parallel-array pairing applies.
        RemoveTeamManagerReq.RemoveTeamManager removeTeamManager = new RemoveTeamManagerReq.RemoveTeamManager();
        removeTeamManager.setId(to);
        removeTeamManager.setFrom(from);
        removeTeamManager.setAccounts(accounts);
        removeTeamManager.setAccount_appkeys(appKeys);
        removeTeamManager.setfApp(MIMClient.getAppKey());
        RemoveTeamManagerReq removeTeamManagerReq = RemoveTeamManagerReq.Build(removeTeamManager);
        return PacketEncoder.encodeBytes(removeTeamManagerReq);
    }

    /**
     * 删除群成员
     *
     * @param to       to
     * @param from     from
     * @param accounts accounts
     * @return byte[]
     */
    public static byte[] buildRemoveTeamMemberPacket(String to, String from, String[] accounts, String[] appKeys) {
        // Removes the listed accounts from team to, with the same pairing of accounts and appKeys.
        RemoveTeamMemberReq.RemoveTeamMember removeTeamMember = new RemoveTeamMemberReq.RemoveTeamMember();
        removeTeamMember.setId(to);
        removeTeamMember.setFrom(from);
        removeTeamMember.setfApp(MIMClient.getAppKey());
        removeTeamMember.setAccounts(accounts);
        removeTeamMember.setAccount_appkeys(appKeys);
        RemoveTeamMemberReq removeTeamMemberReq = RemoveTeamMemberReq.Build(removeTeamMember);
        return PacketEncoder.encodeBytes(removeTeamMemberReq);
    }

    /**
     * 群转让
     *
     * @param to    to
     * @param from  from
     * @param to_   to_
     * @param leave leave
     * @return byte[]
     */
    public static byte[] buildTransferManagerPacket(String to, String from, String to_, boolean leave) {
        // to is the team id, while to_ fills the request's to field; leave is copied as given.
        TransferManagerReq.TransferManager transferManager = new TransferManagerReq.TransferManager();
        transferManager.setId(to);
        transferManager.setFrom(from);
        transferManager.setTo(to_);
        transferManager.setLeave(leave);
        transferManager.setfApp(MIMClient.getAppKey());

        TransferManagerReq transferManagerReq = TransferManagerReq.Build(transferManager);
        return PacketEncoder.encodeBytes(transferManagerReq);
    }

    /**
     * 解散群
     *
     * @param to   to
     * @param from from
     * @return byte[]
     */
    public static byte[] buildDismissTeamPacket(String to, String from) {
        // Builds the dismiss request for team to, carrying only the ids and the app key.
        DismissTeamReq.DismissTeam dismissTeam = new DismissTeamReq.DismissTeam();
        dismissTeam.setId(to);
        dismissTeam.setFrom(from);
        dismissTeam.setfApp(MIMClient.getAppKey());
        DismissTeamReq dismissTeamReq = DismissTeamReq.build(dismissTeam);
        return PacketEncoder.encodeBytes(dismissTeamReq);
    }

    /**
     * 申请加群
     *
     * @param to   to
     * @param from from
     * @param ps   ps
     * @return byte[]
     */
    public static byte[] buildApplyTeamPacket(String to, String from, String ps) {
        // Applies to join team to, with ps copied into the request as given.
        ApplyTeamReq.ApplyTeam applyTeam = new ApplyTeamReq.ApplyTeam();
        applyTeam.setId(to);
        applyTeam.setFrom(from);
        applyTeam.setPs(ps);
        applyTeam.setfApp(MIMClient.getAppKey());

        ApplyTeamReq applyTeamReq = ApplyTeamReq.Build(applyTeam);
        return PacketEncoder.encodeBytes(applyTeamReq);
    }


    /**
     * 获取群公告列表
     *
     * @param to       to
     * @param from     from
     * @param pageNo   pageNo
     * @param pageSize pageSize
     * @return byte[]
     */
    public static byte[] buildGetTeamBulletinPacket(String to, String from, int pageNo, int pageSize) {
        // pageNo and pageSize are copied without any range check.
        GetTeamBulletinReq.GetTeamBulletin getTeamBulletin = new GetTeamBulletinReq.GetTeamBulletin();
        getTeamBulletin.setId(to);
        getTeamBulletin.setFrom(from);
        getTeamBulletin.setPageno(pageNo);
        getTeamBulletin.setPagesize(pageSize);
        getTeamBulletin.setfApp(MIMClient.getAppKey());

        GetTeamBulletinReq getTeamBulletinReq = GetTeamBulletinReq.build(getTeamBulletin);
        return PacketEncoder.encodeBytes(getTeamBulletinReq);
    }

    /**
     * 添加群公告
     *
     * @param to            to
     * @param from          from
     * @param bulletinInfo bulletinInfo
     * @return byte[]
     */
    public static byte[] buildAddTeamBulletinPacket(String to, String from, BulletinInfo bulletinInfo) {
        // Sends the caller's bulletin object inside the add request for team to.
        AddTeamBulletinReq.AddTeamBulletin addTeamBulletin = new AddTeamBulletinReq.AddTeamBulletin();
        addTeamBulletin.setId(to);
        addTeamBulletin.setFrom(from);
        addTeamBulletin.setTeam_bulletin(bulletinInfo);
        addTeamBulletin.setfApp(MIMClient.getAppKey());

        AddTeamBulletinReq addTeamBulletinReq = AddTeamBulletinReq.build(addTeamBulletin);
        return PacketEncoder.encodeBytes(addTeamBulletinReq);
    }

    /**
     * 修改群头像
     *
     * @param to       to
     * @param from     from
     * @param headInfo headInfo
     * @return byte[]
     */
    public static byte[] buildUpdateTeamHeadPacket(String to, String from, String headInfo) {
        // Only the head info of team to is sent, without the rest of the team data.
        UpdateTeamHeadReq.UpdateTeamHead updateTeamHead = new UpdateTeamHeadReq.UpdateTeamHead();
        updateTeamHead.setId(to);
        updateTeamHead.setFrom(from);
        updateTeamHead.setHeadinfo(headInfo);
        updateTeamHead.setfApp(MIMClient.getAppKey());
        UpdateTeamHeadReq updateTeamHeadReq = UpdateTeamHeadReq.Build(updateTeamHead);
        return PacketEncoder.encodeBytes(updateTeamHeadReq);
    }


    /**
     * 审查管理员统一加群申请
     *
     * @param to   to
     * @param from from
     * @param maxSq maxSq
     * @param toApp toApp
     * @param ps    ps
     * @return byte[]
     */
    public static byte[] buildPassTeamApplyPacket(String to, String from, String maxSq ,String toApp, String ps) {
        // The maxSq argument is stored in the request's to field and toApp in its toApp field; ps
        // is copied unchanged.
        PassTeamApplyReq.PassTeamApply passTeamApply = new PassTeamApplyReq.PassTeamApply();
        passTeamApply.setId(to);
        passTeamApply.setFrom(from);
        passTeamApply.setTo(maxSq);
        passTeamApply.setPs(ps);
        passTeamApply.setfApp(MIMClient.getAppKey());
        passTeamApply.setToApp(toApp);
        PassTeamApplyReq passTeamApplyReq = PassTeamApplyReq.build(passTeamApply);
        return PacketEncoder.encodeBytes(passTeamApplyReq);
    }


    /**
     * 拒绝贡群申请
     *
     * @param to   to
     * @param from from
     * @param maxSq maxSq
     * @param ps    ps
     * @return byte[]
     */
    public static byte[] buildRejectTeamApplyPacket(String to, String from, String maxSq ,String toApp, String ps) {
        // Built like buildPassTeamApplyPacket, with maxSq again placed in the to field, but using
        // the reject request type.
        RejectTeamApplyReq.RejectTeamApply rejectTeamApply = new RejectTeamApplyReq.RejectTeamApply();
        rejectTeamApply.setId(to);
        rejectTeamApply.setFrom(from);
        rejectTeamApply.setTo(maxSq);
        rejectTeamApply.setPs(ps);
        rejectTeamApply.setfApp(MIMClient.getAppKey());
        rejectTeamApply.setToApp(toApp);
        RejectTeamApplyReq rejectTeamApplyReq = RejectTeamApplyReq.build(rejectTeamApply);
        return PacketEncoder.encodeBytes(rejectTeamApplyReq);
    }


    /**
     * 刷新在线状态
     *
     * @param users users
     * @return byte[]
     */
    public static byte[] buildRefreshOnlineStatusPacket(String[] users, String[] appkeys) {
        // Asks for the status of the given users. users[i] pairs with appkeys[i], and unlike the
        // team builders this one sets no fApp.
        RefreshOnlineStatusReq.RefreshOnlineStatus refreshOnlineStatus = new RefreshOnlineStatusReq.RefreshOnlineStatus();
        refreshOnlineStatus.setUsers(users);
        refreshOnlineStatus.setAppkeys(appkeys);
        RefreshOnlineStatusReq refreshOnlineStatusReq = RefreshOnlineStatusReq.build(refreshOnlineStatus);
        return PacketEncoder.encodeBytes(refreshOnlineStatusReq);
    }


    /**
     * 更新群任务管理
     *
     * @param to          to
     * @param from        from
     * @param taskmng_id taskmng_id
     * @return byte[]
     */
    public static byte[] buildUpdateTeamTaskmngPacket(String to, String from, String taskmng_id) {
        // Sets the task management id of team to, together with from and the app key.
        UpdateTeamTaskmngReq.UpdateTeamTaskmng updateTeamTaskmng = new UpdateTeamTaskmngReq.UpdateTeamTaskmng();
        updateTeamTaskmng.setId(to);
        updateTeamTaskmng.setFrom(from);
        updateTeamTaskmng.setTaskmng_id(taskmng_id);
        updateTeamTaskmng.setfApp(MIMClient.getAppKey());
        UpdateTeamTaskmngReq checkFileExistReq = UpdateTeamTaskmngReq.build(updateTeamTaskmng);
        return PacketEncoder.encodeBytes(checkFileExistReq);
    }


    /**
     * 检查文件是否存在
     *
     * @param file_id   file_id
     * @param timestamp timestamp
     * @param iCallBack iCallBack
     * @return byte[]
     */
    public static byte[] buildCheckFileExistPacket(String file_id, String timestamp, IMCallBack iCallBack) {
        // The request is built from the file id and timestamp alone. The callback is not kept
        // here; it is handed to encodeWithCallback with the request.
        CheckFileExistReq checkFileExistReq = CheckFileExistReq.build(file_id, timestamp);
        return PacketEncoder.encodeWithCallback(checkFileExistReq, iCallBack);
    }


    /**
     * 更新自己的信息
     *
     * @param account    account
     * @param nick       nick
     * @param avatar     avatar
     * @param created_at created_at
     * @param updated_at updated_at
     * @return byte[]
     */
    public static byte[] buildUpdateMyInfoPacket(String account, String nick, String avatar, String created_at, String updated_at) {
        // Builds a fresh UserInfo with only the account, nick, avatar and the two time strings, so
        // other profile fields keep their defaults in the request.
        UserInfo userInfo = new UserInfo();
        userInfo.setAccount(account);
        userInfo.setNick(nick);
        userInfo.setAvatar(avatar);
        userInfo.setCreated_at(created_at);
        userInfo.setUpdated_at(updated_at);
        UpdateMyInfoReq.UpdateMyInfo updateMyInfo = new UpdateMyInfoReq.UpdateMyInfo();
        updateMyInfo.setUser(userInfo);
        UpdateMyInfoReq updateMyInfoReq = UpdateMyInfoReq.build(updateMyInfo);
        return PacketEncoder.encodeBytes(updateMyInfoReq);
    }

    /**
     * 管理服务器端的缓存过程
     *
     * @param cacheWrapper CacheInfo
     */
    public static byte[] buildSetCachePacket(CacheInfo cacheWrapper) {
        // Sends the cache info under user/setCache with a new sequence number. The caller's object
        // is changed in place: its from field is set to "Android" before encoding.
        BaseInfo<CacheInfo> baseInfo = new BaseInfo<>();
        baseInfo.setCid("setCache");
        baseInfo.setSid("user");
        baseInfo.setSq(MIMClient.getManager(SqManager.class).generateSq());
        cacheWrapper.setFrom("Android");
        baseInfo.setData(cacheWrapper);
        return PacketEncoder.encodeBytes(baseInfo);
    }


    /**
     * 确认收到此消息
     *
     * @param msgConfirmInfoWrapper TidInfo
     */
    public static byte[] buildMsgPacket(TidInfo msgConfirmInfoWrapper) {
        // Wraps the given TidInfo in a talk/msg envelope and draws a new sequence number after the
        // data is attached.
        BaseInfo<TidInfo> baseInfo = new BaseInfo<>();
        baseInfo.setCid("msg");
        baseInfo.setSid("talk");
        baseInfo.setData(msgConfirmInfoWrapper);
        baseInfo.setSq(MIMClient.getManager(SqManager.class).generateSq());
        return PacketEncoder.encodeBytes(baseInfo);
    }

    public static RequestRawBytes buildGetTeamMemberInfoPacket(String from, String id, String timeStamp) {
        // Assembles the team/get_team_memberinfo envelope here rather than through a request
        // factory, and returns RequestRawBytes from encodeRequest.
        BaseInfo<GetTeamMemberInfoReq> baseInfo = new BaseInfo<>();
        baseInfo.setCid("get_team_memberinfo");
        baseInfo.setSid("team");
        GetTeamMemberInfoReq getTeamMemberInfoReq = new GetTeamMemberInfoReq();
        getTeamMemberInfoReq.setFApp(MIMClient.getAppKey());
        getTeamMemberInfoReq.setFrom(from);
        getTeamMemberInfoReq.setId(id);
        getTeamMemberInfoReq.setTimetag(timeStamp);
        baseInfo.setData(getTeamMemberInfoReq);
        baseInfo.setSq(MIMClient.getManager(SqManager.class).generateSq());
        return PacketEncoder.encodeRequest(baseInfo);
    }

    /**
     * Builds a team/updatememberinfo envelope whose id is the member's own team id. A null member
     * throws before anything is encoded, and no app key is added.
     */
    public static RequestRawBytes buildUpdateMemberInfoPacket(Member member) {

        BaseInfo<UpdateTeamMemberInfoReq> baseInfo = new BaseInfo<>();
        baseInfo.setCid("updatememberinfo");
        baseInfo.setSid("team");
        UpdateTeamMemberInfoReq updateTeamMemberInfoReq = new UpdateTeamMemberInfoReq();
        updateTeamMemberInfoReq.setId(member.getTeam_id());
        updateTeamMemberInfoReq.setMemberinfo(member);
        baseInfo.setData(updateTeamMemberInfoReq);
        baseInfo.setSq(MIMClient.getManager(SqManager.class).generateSq());
        return PacketEncoder.encodeRequest(baseInfo);
    }

    /**
     * Same request as buildGetTeamMembersPacket, but encoded with encodeRequest so the caller
     * receives RequestRawBytes.
     */
    public static RequestRawBytes buildGetTeamMembersRawPacket(String to, String from, String timetag) {
        GetTeamMembersReq.GetTeamMember gtm = new GetTeamMembersReq.GetTeamMember();
        gtm.setFrom(from);
        gtm.setId(to);
        gtm.setTimeTag(timetag);
        gtm.setfApp(MIMClient.getAppKey());
        GetTeamMembersReq getTeamMembersReq = GetTeamMembersReq.Build(gtm);
        return PacketEncoder.encodeRequest(getTeamMembersReq);
    }

    /**
     * Same body as buildAddTeamBulletinPacket, returned as RequestRawBytes.
     */
    public static RequestRawBytes buildAddTeamBulletinRawPacket(String to, String from, BulletinInfo bulletinInfo) {
        AddTeamBulletinReq.AddTeamBulletin addTeamBulletin = new AddTeamBulletinReq.AddTeamBulletin();
        addTeamBulletin.setId(to);
        addTeamBulletin.setFrom(from);
        addTeamBulletin.setTeam_bulletin(bulletinInfo);
        addTeamBulletin.setfApp(MIMClient.getAppKey());

        AddTeamBulletinReq addTeamBulletinReq = AddTeamBulletinReq.build(addTeamBulletin);
        return PacketEncoder.encodeRequest(addTeamBulletinReq);
    }

    /**
     * Same body as buildAddTeamMembersPacket, returned as RequestRawBytes.
     */
    public static RequestRawBytes buildAddTeamMembersRawPacket(String to, String from, String[] accounts, String[] appKeys, String ps) {
        AddTeamMembersReq.AddTeamMember atm = new AddTeamMembersReq.AddTeamMember();
        atm.setId(to);
        atm.setFrom(from);
        atm.setPs(ps);
        atm.setfApp(MIMClient.getAppKey());
        atm.setAccounts(accounts);
        atm.setAccount_appkeys(appKeys);
        AddTeamMembersReq addTeamMembersReq = AddTeamMembersReq.Build(atm);
        return PacketEncoder.encodeRequest(addTeamMembersReq);
    }
}
