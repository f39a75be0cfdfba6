/*
 * Groups three kinds of group-chat work behind a lazily created singleton: naming and creating a
 * new group, caching team header image URLs, and turning a team's members into display models.
 * createGroup reads member names from the organization user table, orders them by pinyin and
 * passes the joined name to GroupChatManager. Header URLs go through a 200-entry in-memory LRU
 * cache backed by the TeamHeaderInfo table. getTeamHeaderUrl reads from both, and
 * refreshTeamHeader updates both in the background from the REST client. listGroupMember pages the
 * members through loadSortModels, which fills a map keyed by uid plus app key, then pairs each
 * member with its entry or a fallback.
 */
package com.branoro.bean;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.LruCache;

import com.j256.ormlite.dao.Dao;
import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.util.StringUtil;
import com.branoro.database.McDatabaseHelper;
import com.branoro.database.OrgDatabaseHelper;
import com.branoro.database.dao.OrganizationUserDao;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.GroupChatManager;
import com.branoro.im.sdk.model.Member;
import com.branoro.im.sdk.model.MemberList;
import com.branoro.im.sdk.model.UserIdentifierInfo;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.bean.BaseBean;
import com.branoro.model.GroupMemberSortModel;
import com.branoro.model.SortModel;
import com.branoro.model.TeamHeaderInfo;
import com.branoro.rest.result.BaseImResult;
import com.branoro.rest.result.GroupExtInfo;
import com.branoro.utils.ArrayUtil;
import com.branoro.utils.GroupUtil;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;

public class GroupBean extends BaseBean {

    /**
     * Created by the first getInstance call; the Context from that call is kept for every later
     * use, including the database access in loadSortModels.
     */
    private static GroupBean instance;
    /**
     * Maps a team sid to its header image URL for at most 200 teams and is shared by
     * getTeamHeaderUrl and refreshTeamHeader.
     */
    private static LruCache<String,String> headerUrlCache=new LruCache<>(200);
    /**
     * Their text form is the SELECT list in loadSortModels, and the same names locate the cursor's
     * column indexes.
     */
    static final String[] queryColumns = new String[] { "uid", "appkey", "cn",
            "positionname" };
    static final String queryColumnsText = ArrayUtil.toString(queryColumns);
    private Context context;
    ContactBean contactBean;
    private CompositeDisposable disposables;

    private GroupBean(Context context) {
        this.context = context;
        contactBean=ContactBean.getInstance(context);
        disposables = new CompositeDisposable();
    }

    public static GroupBean getInstance(Context context) {
        if (instance == null) {
            instance = new GroupBean(context);
        }
        return instance;
    }

    /**
     * The group is created in the finally block, so it still happens after a failed name lookup as
     * long as some name was gathered.
     */
    public void createGroup(final ArrayList<UserIdentifierInfo> selectedPaepoleInfos, final String uid, final String nickName) {
        StringBuilder nameBuilder = new StringBuilder();
        try {
            String[] ids = UserIdentifierInfo.list2Uids(selectedPaepoleInfos);

            String[] mDatas = OrganizationUserDao.getInstance().queryNamesForIds(ids);
            int namelength = mDatas.length;
            String[] names;
            // When the creator's uid is not among the selected ids, nickName is appended, making
            // the array one longer; the sort below decides its place.
            if (ArrayUtil.contain(ids, uid)) {
                names = mDatas;
            } else {
                names = new String[namelength + 1];
                System.arraycopy(mDatas, 0, names, 0, namelength);
                names[namelength] = nickName;
            }
            // Compares only the first character of each name, by all of its pinyin readings joined
            // together. For example, 李 gives "li3" and 王 gives "wang2", so 李 comes first. A first
            // character with no pinyin gives an empty string, which sorts before any Chinese
            // initial, and such names keep their relative order.
            Arrays.sort(names, new Comparator<Object>() {
                @Override
                public int compare(Object o1, Object o2) {
                    char firstLetter = ((String) o1).charAt(0);
                    char secondLetter = ((String) o2).charAt(0);
                    String conact = concat(PinyinHelper.toHanyuPinyinStringArray(firstLetter));
                    String other = concat(PinyinHelper.toHanyuPinyinStringArray(secondLetter));
                    return conact.compareTo(other);
                }

                private String concat(String[] arrays) {
                    StringBuffer concatStr = new StringBuffer();
                    if (arrays != null && arrays.length > 0) {
                        for (int i = 0; i < arrays.length; i++) {
                            concatStr.append(arrays[i]);
                        }
                    }
                    return concatStr.toString();
                }
            });
            // Joins the names with the Chinese enumeration comma, with none after the last name.
            for (int i = 0; i < names.length; i++) {
                nameBuilder.append(names[i]);
                if (i != (names.length - 1)) {
                    nameBuilder.append("、");
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
            // The member names could not be read, so the creator's name stands in for them.
            if (nameBuilder.length() == 0 && !TextUtils.isEmpty(nickName)) {
                nameBuilder.append(nickName);
            }
        }finally {
            // An empty builder means neither names nor a nickName were found, and then no group is
            // created.
            if (nameBuilder.length() > 0) {
                // The joined name is passed through StringUtil.sub with a limit of 15 and sent
                // with a random head photo, the selected people and the creator's uid.
                final String groupHeadPhoto = GroupUtil.randomHeadPic();
                final String groupName = StringUtil.sub(nameBuilder.toString(), 15);
                GroupChatManager groupChatManager = MIMClient.getManager(GroupChatManager.class);
                groupChatManager.createGroup(selectedPaepoleInfos, groupHeadPhoto, uid, groupName);
            }
        }

    }

    /**
     * A cached empty string counts as a miss. Hits from the TeamHeaderInfo table are cached, and a
     * missing row or an SQLException gives null.
     */
    public String getTeamHeaderUrl(String sid){
        String url=headerUrlCache.get(sid);
        if(TextUtils.isEmpty(url)){
            try {
                TeamHeaderInfo teamHeaderInfo=McDatabaseHelper.getHelper().getDao(TeamHeaderInfo.class).queryBuilder().where().eq("sid",sid).queryForFirst();
                if(null!=teamHeaderInfo){
                    url=teamHeaderInfo.getHeaderUrl();
                    headerUrlCache.put(sid,url);
                    return url;
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
            url=null;
        }
        return url;
    }

    /**
     * Returns at once. With no observeOn, the success consumer and its database writes run on an
     * io thread, and getTeamHeaderUrl sees the new URL only afterwards.
     */
    public void refreshTeamHeader(final String teamId){
        if(null!=disposables) {
            disposables.add(contactBean.getRxRestClient().getTeamExtInfo(MapSDK.getBaseAppKey(), teamId)
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Consumer<BaseImResult<GroupExtInfo>>() {
                                   @Override
                                   public void accept(BaseImResult<GroupExtInfo> imResult) throws Exception {
                                       if(null!=imResult && imResult.isSuccess() && null!=imResult.getData()){
                                          String url=imResult.getData().getHeadPhoto();
                                          // Compared against the cache, not the table, so after
                                          // eviction the row is rewritten even when it already
                                          // holds this URL.
                                          if(!TextUtils.equals(headerUrlCache.get(teamId),url)){
                                              headerUrlCache.put(teamId,url);
                                              Dao<TeamHeaderInfo, String> teamDao =McDatabaseHelper.getHelper().getDao(TeamHeaderInfo.class);
                                              TeamHeaderInfo teamHeaderInfo=teamDao.queryBuilder().where().eq("sid",teamId).queryForFirst();
                                              // No row yet, so one is made with the sid and
                                              // createOrUpdate inserts it.
                                              if(null==teamHeaderInfo){
                                                  teamHeaderInfo=new TeamHeaderInfo();
                                                  teamHeaderInfo.setSid(teamId);
                                              }
                                              teamHeaderInfo.setHeaderUrl(url);
                                              teamDao.createOrUpdate(teamHeaderInfo);
                                          }
                                       }
                                   }
                               }
                            ,new Consumer<Throwable>(){
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    // Network errors and exceptions thrown in the success
                                    // consumer, such as SQLException, end here and are only
                                    // logged.
                                    MLog.e(throwable);
                                }
                            }));
        }
    }

    public List<Member> getMembersByTeamId(String teamId) throws SQLException {
        return MemberList.getMemberlist(teamId);
    }

    /**
     * Covers members from position up to position + length, where length is the smaller of count
     * and the members left. For example, 950 members with position 800 and count 400 give length
     * 150. position must be below members.size(), otherwise building args fails.
     */
    private void loadSortModels(List<Member> members,int position, int count, ArrayMap<String, SortModel> sortModelMap) {
        Cursor cursor = null;
        String sql = "SELECT " + queryColumnsText + " FROM OrganizationUserTable where uid in (";
        int length=Math.min(members.size()-position, count);
        StringBuilder builder=new StringBuilder();
        String[] args = new String[length];
        // Accounts are bound as parameters rather than spliced into the SQL; the first placeholder
        // comes before the loop so each later one is comma-prefixed.
        builder.append("?");
        args[0] = String.valueOf(members.get(position).getAccount());
        for (int i=position+1;i<position+length;i++) {
            builder.append(",");
            builder.append("?");
            args[i - position] = String.valueOf(members.get(i).getAccount());
        }
        sql = sql +builder.toString()+");";

        SQLiteDatabase db = OrgDatabaseHelper.getHelper(context).getReadableDatabase();
        try {
            cursor = db.rawQuery(sql, args);

            if (cursor.moveToFirst()) {
                int uidColumnIndex = cursor.getColumnIndex("uid");
                int appKeyColumnIndex = cursor.getColumnIndex("appkey");
                int cnColumnIndex = cursor.getColumnIndex("cn");
                int positionColumnIndex = cursor.getColumnIndex("positionname");
                do {
                    String uid = cursor.getString(uidColumnIndex);
                    String appKey = cursor.getString(appKeyColumnIndex);
                    // Uses the same default app key as listGroupMember so both sides build
                    // matching map keys.
                    if (TextUtils.isEmpty(appKey)) {
                        appKey = MIMClient.getAppKey();
                    }
                    String cn = cursor.getString(cnColumnIndex);
                    String positionName = cursor.getString(positionColumnIndex);

                    SortModel model = new SortModel();
                    if (TextUtils.isEmpty(cn)) {
                        cn = uid;
                    }
                    model.setName(cn);

                    if (TextUtils.isEmpty(positionName)) {
                        positionName = uid;
                    }
                    model.setPositionName(positionName);
                    sortModelMap.put(uid + appKey, model);

                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            // A failed page is only logged, and its members then get the fallback model in
            // listGroupMember.
            MLog.e(e);
        }finally {
            if(null!=cursor){
                try{
                    cursor.close();
                } catch (Exception e) {
                    MLog.e(e);
                }
            }
        }
    }

    /**
     * Returns one entry per member, in the input order, or an empty list for null or empty input.
     */
    public List<GroupMemberSortModel> listGroupMember(List<Member> members) {
        List<GroupMemberSortModel> list = new ArrayList<>();
        if (members == null || members.size() == 0)
            return list;

        final int size = members.size();
        ArrayMap<String, SortModel> map = new ArrayMap<String, SortModel>(size);
        // look up organization data in pages of at most 400 members
        final int limit = 400;
        // Rounds size / limit up, so 950 members give pages starting at 0, 400 and 800. Each IN
        // list stays under SQLite's long-standing default of 999 bound parameters.
        int pageNum = size / limit + (size % limit == 0 ? 0 : 1);
        for (int i = 0; i < pageNum; i++) {
            loadSortModels(members,i * limit, limit, map);
        }
        for (int i = 0; i < size; i++) {
            Member member = members.get(i);
            GroupMemberSortModel groupMemberSortModel = new GroupMemberSortModel();
            groupMemberSortModel.setMember(member);
            String appKey = member.getAccountApp();
            if (TextUtils.isEmpty(appKey)) {
                appKey = MIMClient.getAppKey();
            }
            // Built like the key in loadSortModels: account followed by app key, with the client
            // default when the app key is empty.
            SortModel sortModel = map.get(member.getAccount() + appKey);
            // Members with no organization row show their account as both name and position.
            if (sortModel == null) {
                sortModel = new SortModel();
                sortModel.setName(member.getAccount());
                sortModel.setPositionName(member.getAccount());
            }

            groupMemberSortModel.setSortModel(sortModel);
            list.add(groupMemberSortModel);
        }
        return list;
    }
}
