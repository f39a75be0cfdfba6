/*
 * Turns group-chat notification messages into display text and resolves user ids to display names
 * for that text. getNotice parses the message body as JSON once, switches on the message subtype,
 * and builds the notice from localized strings. In several branches it puts in the localized "you"
 * when the actor matches MapSDK.getUid(), and otherwise a name from getCn. getCn checks a static
 * cache first, then the organization user table through a DAO that is fetched once and kept in a
 * static field. randomHeadPic picks one of the HEADS names at random.
 */
package com.branoro.utils;

import android.content.Context;
import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.branoro.bean.SessionBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.CommonApplication;
import com.branoro.database.OrgDatabaseHelper;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.model.TeamInfo;
import com.branoro.map.sdk.MapSDK;
import com.branoro.model.OrganizationUser;
import com.branoro.wrap.R;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupUtil {

   /**
    * Six names that randomHeadPic picks from; each is returned as a plain string.
    */
   public static final String[] HEADS = {"group_head_01","group_head_02","group_head_03","group_head_04","group_head_05","group_head_06",};

    /**
     * Shared by every getCn call; getUserDao sets it on first use and never resets it.
     */
    private static Dao<OrganizationUser, String> userDao = null;

    /**
     * Fetches the DAO from the helper on the first call and returns that same DAO on every later
     * call, so the context passed to later calls is not used.
     */
    static Dao<OrganizationUser, String> getUserDao(Context context) {
        if (userDao == null) {
            OrgDatabaseHelper mDb = OrgDatabaseHelper.getHelper(context);
            userDao = mDb.getOrganizationUserDao();
        }
        return userDao;
    }

    /**
     * Builds the display text for a group notification, or returns null when the subtype is not
     * handled or a branch that needs the JSON body has none. Most branches read fields with opt*
     * calls, which yield "" or 0 for missing keys instead of throwing.
     */
    public static String getNotice(Context context, IMMessage msg) {
        String notice = null;
        JSONObject remindSet = null;
        // A body that is not valid JSON only prints the stack trace, leaving remindSet null, so
        // every branch that tests it produces no notice.
        try {
        	if(msg!=null)
	        	if(msg.getBody() != null)
	        		remindSet = new JSONObject(msg.getBody());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        switch (msg.getMessageSubType()) {
            case MESSAGE_NOTIFICATION_GROUP_CREATE:
                notice = context.getString(R.string.message_you_have_create_group_chat);
                break;
            case MESSAGE_NOTIFICATION_GROUP_BULLETIN_ADDED:
                // The parsed body only gates this branch; the text comes from the bulletin
                // element, prefixed by the console-source label.
                if (remindSet != null) {
                    IMMessage.ElementGroupBulletin elementGroupBulletin = msg.getElementGroupBulletin();
                    if (elementGroupBulletin != null) {
                        notice = CommonApplication.getApp().getStringByName("mc_chat_bulletin_from_console")+":"+context.getString(R.string.message_session_type_bulletin) + elementGroupBulletin.content;
                    }
                }
                break;
            case MESSAGE_NOTIFICATION_GROUP_DISMISSED:
        		if (remindSet != null) {
        			// optString yields "" when teamname is missing, so the notice is then
        			// formatted with an empty name.
        			String teamName = remindSet.optString("teamname");
        			notice = CommonApplication.getApp().getStringByName("group_dismiss");
        		    notice = String.format(notice,teamName);
                }
                break;
            case MESSAGE_NOTIFICATION_GROUP_CREATOR_CHANGED:
            	if (remindSet != null) {
            		String from = remindSet.optString("from");
            		String to = remindSet.optString("to");
            		// The new owner is the subject: the localized "you" when it matches
            		// MapSDK.getUid(), otherwise getCn's name, which falls back to the raw id.
            		if(to.equals(MapSDK.getUid())) {
            			notice = CommonApplication.getApp().getStringByName("group_creater_change");
        		    notice = String.format(notice,CommonApplication.getApp().getStringByName("you"));
            		} else {
            			notice = CommonApplication.getApp().getStringByName("group_creater_change");
        		    notice = String.format(notice,GroupUtil.getCn(context, to));
            		}
                }
                break;
            case MESSAGE_NOTIFICATION_GROUP_P2P_JOINED:
                if (remindSet != null) {
                	String owner = remindSet.optString("owner");
                    // This branch compares against the app's last stored uid rather than
                    // MapSDK.getUid(); a match selects the created-group text.
                    if (owner != null && owner.equals(CommonApplication.getAppContext().getLastUid())) {
                        notice = context.getString(R.string.message_you_have_create_group);
                    } else {
                        notice = context.getString(R.string.message_you_have_join_in_group);
                    }
                }
                break;
            case MESSAGE_NOTIFICATION_GROUP_INFO_CHANGED:
                if (remindSet != null) {
                	// The actor comes from the message's getFId(), not from the JSON body.
                	String from = msg.getFId();
                    if (from.equals(MapSDK.getUid())) {
                    	notice = CommonApplication.getApp().getStringByName("group_info_change");
                	    notice = String.format(notice,CommonApplication.getApp().getStringByName("you"));
                    } else {
                    	notice = CommonApplication.getApp().getStringByName("group_info_change");
                		notice = String.format(notice,GroupUtil.getCn(context, from));
                    }
                }
                break;
            case MESSAGE_NOTIFICATION_GROUP_MEMBER_ADDED:
                if (remindSet != null) {
                	String from = remindSet.optString("from");
                    if (from.equals(MapSDK.getUid())) {
                    	notice = CommonApplication.getApp().getStringByName("group_member_added");
                    	notice = String.format(notice,CommonApplication.getApp().getStringByName("you"));
                    } else {
                    	notice = CommonApplication.getApp().getStringByName("group_member_added");
                		notice = String.format(notice,GroupUtil.getCn(context, from));
                    }
                }
                break;
            case MESSAGE_NOTIFICATION_GROUP_MEMBER_REMOVED:
            // Both subtypes share this branch; the text depends on reason, not on which of the two
            // subtypes arrived.
            case MESSAGE_NOTIFICATION_GROUP_P2P_LEAVED:
            	if (remindSet != null) { 
	            	String from = remindSet.optString("from");
	            	// optInt returns 0 when reason is absent, so only reason 1 selects the removed
	            	// text, and any other value, including a missing one, selects the left text.
	            	int reason = remindSet.optInt("reason");
	            	if(!from.equals(MapSDK.getUid()))
	            	{
	            		if(reason == 1) {
                            notice = CommonApplication.getApp().getStringByName("group_member_removed");
                            notice = String.format(notice, GroupUtil.getCn(context, from));
                        }else {
                        	notice = CommonApplication.getApp().getStringByName("group_p2p_leaved");
                        	notice = String.format(notice,GroupUtil.getCn(context, from));
                        }
	            		
	            	} else {
	            		if(reason == 1) {
                            notice = CommonApplication.getApp().getStringByName("group_member_removed");
                            notice = String.format(notice, CommonApplication.getApp().getStringByName("you"));
                        }else {
                        	notice = CommonApplication.getApp().getStringByName("group_p2p_leaved");
                        	notice = String.format(notice,CommonApplication.getApp().getStringByName("you"));
                        }
                    }
            	}
                break;
            case MESSAGE_NOTIFICATION_GROUP_MANAGER_ADDED:
                if (remindSet != null) { 
	            	// A missing accounts array becomes empty, so the loop below never runs and
	            	// notice stays null.
	            	JSONArray jsonArr = remindSet.optJSONArray("accounts");
	            	if (jsonArr == null) jsonArr = new JSONArray();
	            	String[] accounts = new String[jsonArr.length()];
	            	for(int i=0; i< jsonArr.length(); i++){
	            		try {
							accounts[i] = jsonArr.get(i).toString();
						} catch (JSONException e) {
							e.printStackTrace();
						}
	            	}
	            	String from = remindSet.optString("from");
	            	// Only the first account produces text. If it is the current user, the loop
	            	// stops with "you"; otherwise it is named through getCn and later iterations
	            	// do nothing. Example: accounts ["u7","u9"] with current uid u9 gives the name
	            	// of u7.
	            	for(int i=0; i<accounts.length; i++) {
	            		if(i == 0) {
		            		if(accounts[i].equals(MapSDK.getUid()))
		                	{
		            			notice = CommonApplication.getApp().getStringByName("group_manager_added");
		                	    notice = String.format(notice,CommonApplication.getApp().getStringByName("you"));
		            			break;
		                	}
		                	else
		                	{
		                		notice = CommonApplication.getApp().getStringByName("group_manager_added");
		                		notice = String.format(notice,GroupUtil.getCn(context, accounts[i]));
		                	}
	            		}
	            	}
	            	
                }
                break;
            case MESSAGE_NOTIFICATION_GROUP_MANAGER_REMOVED:
                if (remindSet != null) { 
	            	JSONArray jsonArr = remindSet.optJSONArray("accounts");
	            	if (jsonArr == null) jsonArr = new JSONArray();
	            	String[] accounts = new String[jsonArr.length()];
	            	for(int i=0; i< jsonArr.length(); i++){
	            		try {
							accounts[i] = jsonArr.get(i).toString();
						} catch (JSONException e) {
							e.printStackTrace();
						}
	            	}
	            	String from = remindSet.optString("from");
	            	// Same first-account rule as the manager-added branch, using the removed text.
	            	for(int i=0; i<accounts.length; i++) {
	            		if(i == 0) {
		            		if(accounts[i].equals(MapSDK.getUid()))
		                	{
		            			notice = CommonApplication.getApp().getStringByName("group_manager_removed");
		                	    notice = String.format(notice,CommonApplication.getApp().getStringByName("you"));
		            			break;
		                	}
		                	else
		                	{
		                		notice = CommonApplication.getApp().getStringByName("group_manager_removed");
		                		notice = String.format(notice,GroupUtil.getCn(context, accounts[i]));
		                	}
	            		}
	            	}
	            	
                }
                break;
            case MESSAGE_NOTIFICATION_GROUP_MEMBER_APPLY_INVITE:
                if (remindSet != null) { 
                	String from = remindSet.optString("from");
                	String teamId = remindSet.optString("team_id");
                	String teamName = remindSet.optString("teamname");
                	// When the body has no team name, the cached TeamInfo for team_id supplies it;
                	// if none is cached, the name stays empty.
                	if(TextUtils.isEmpty(teamName)) {
	                	TeamInfo teamInfo = SessionBean.getInstance().getTeamInfo(teamId);
	                	if (teamInfo != null) {
	                		teamName = teamInfo.getName();
	                	}
                	}
                	// Built by concatenation rather than format: applicant name, then the
                	// apply-join text, then the team name.
                	notice = GroupUtil.getCn(context, from)+context.getString(R.string.group_apply_join)+teamName;
                }
                break;
            case MESSAGE_NOTIFICATION_GROUP_REJECT_INVITE:
                if (remindSet != null) { 
                	notice = CommonApplication.getAppContext().getStringByName("group_manager_refuse_apply");
                }
                break;
            case MESSAGE_NOTIFICATION_GROUP_FILE_ADDED: {
                if (remindSet != null) {
                    // Uses getFName() when it is non-empty, else getFId(). The second format
                    // argument is the shared file's name, or "" when team_sharefile is absent.
                    String fileName = TextUtils.isEmpty(msg.getFName()) ? msg.getFId() : msg.getFName();
                    JSONObject shareFile = remindSet.optJSONObject("team_sharefile");
                    notice = String.format(CommonApplication.getApp().getStringByName("group_file_post"),
                            fileName, shareFile != null ? shareFile.optString("file_name") : "");
                }
                break;
            }
            // Unlike the added case, this needs no parsed body; it formats only the name taken
            // from the message.
            case MESSAGE_NOTIFICATION_GROUP_FILE_REMOVED: {
                String fileName = TextUtils.isEmpty(msg.getFName()) ? msg.getFId() : msg.getFName();
                notice = String.format(CommonApplication.getApp().getStringByName("group_file_delete"), fileName);
                break;
            }
            // These last three subtypes use fixed strings and ignore the body.
            case MESSAGE_NOTIFICATION_GROUP_BULLETIN_REMOVED:
                notice = CommonApplication.getApp().getStringByName("group_announce_delete");
                break;
            case MESSAGE_NOTIFICATION_GROUP_MEMBER_INFO_CHANGED:
            	notice = CommonApplication.getApp().getStringByName("group_member_info_changed");
                break;
            case MESSAGE_NOTIFICATION_GROUP_NEW:
            	notice = CommonApplication.getApp().getStringByName("new_group_added");
                break;
            // Unhandled subtypes fall through with notice still null.
            default:
                break;

        }
        return notice;
    }

    /**
     * Process-wide id-to-name cache with no eviction. Only ids whose user row was found are
     * stored, so unknown ids are queried again on every call.
     */
    private static final HashMap<String,String> cnCache = new HashMap<>();

    /**
     * Returns the display name for jid, falling back to jid itself when no row matches, the stored
     * name is empty, or the query throws. Example: "u7" cached as "Team lead" returns "Team lead";
     * an unknown "u8" returns "u8".
     */
    public static String getCn(Context context, String jid) {
        String cn = "";
        Dao<OrganizationUser, String> userDao = getUserDao(context);
        if(cnCache.containsKey(jid)){
          cn = cnCache.get(jid);
        } else {
	        try {
	            // Matches on the uid column and takes the first row. Any exception is logged and
	            // leaves cn empty, so jid is returned.
	            OrganizationUser user = userDao.queryBuilder().where().eq("uid", jid).queryForFirst();
	            if (user != null) {
	            	cn = user.getCn();
	                // An empty cn from a found row is cached too, so later calls return jid
	                // without querying again.
	                cnCache.put(jid,cn);
	            }
	        } catch (Exception e) {
	            MLog.e(e);
	        }
        }
        if (!TextUtils.isEmpty(cn))
            return cn;
        else
            return jid;
    }

    /**
     * Math.random() lies in [0,1), so the index runs from 0 to HEADS.length-1. For example, 0.99 *
     * 6 = 5.94 truncates to 5, the last entry.
     */
    public static String randomHeadPic() {
        int index = (int) (Math.random()*HEADS.length);
        return HEADS[index];
    }
}
