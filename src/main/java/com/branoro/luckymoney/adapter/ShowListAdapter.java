/*
 * Lists the openings of a single envelope for ShowActivity. Each row gets the opener's head image
 * and display name, the opened amount with a currency suffix, a shortened open time, a best-luck
 * mark and a message line. setListType records the envelope type; the best-luck mark appears only
 * when that type is RedEnvelopeType.Lucky and the record is flagged as best luck. When the current
 * user is the opener and has left no message, the message line becomes a blue clickable prompt.
 * Tapping it asks the activity to show message input for that row's position.
 */
package com.branoro.luckymoney.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branoro.commonui.CommonApplication;
import com.branoro.commonui.util.StringUtil;
import com.branoro.luckymoney.R;
import com.branoro.luckymoney.activity.ShowActivity;
import com.branoro.luckymoney.model.RedPacketOpenRecord;
import com.branoro.luckymoney.type.RedEnvelopeType;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class ShowListAdapter extends ListDataAdapter<RedPacketOpenRecord> {
    Context appContext;
    LayoutInflater inflater;
    CommonApplication commonApp;
    ShowActivity activity;
    SimpleDateFormat parseFormat,displayFormat;
    private RedEnvelopeType listType;

    public ShowListAdapter(Context context) {
        // Unlike the other adapters, this keeps the context it was given, not the application
        // context, and casts it to ShowActivity, so it must be built with that activity.
        appContext = context;
        inflater = LayoutInflater.from(appContext);
        commonApp = (CommonApplication) context.getApplicationContext();
        activity =  (ShowActivity)context;
        displayFormat = new SimpleDateFormat("MM-dd HH:mm");
        parseFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    /**
     * Call this before the list is drawn. Until it is set, listType is null and no row shows the
     * best-luck mark.
     */
    public void setListType(RedEnvelopeType listType) {
        this.listType = listType;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.view_lm_listitem_show, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        RedPacketOpenRecord item = getItem(position);
        if (item != null) {
            //设置头像
            commonApp.loadHeadImage(viewHolder.head,item.getJid(),"");
            //设置名字
            String nickName = commonApp.getNickName(item.getJid());
            if (!TextUtils.isEmpty(nickName)) {
                viewHolder.name.setText(nickName);
            } else {
                viewHolder.name.setText("");
            }

            //显示手气最佳
            if(listType == RedEnvelopeType.Lucky && item.isBestLuck()){
            	viewHolder.bestluck.setVisibility(View.VISIBLE);
            }else{
            	viewHolder.bestluck.setVisibility(View.GONE);
            }
            
            //设置留言
            viewHolder.message.setTextColor(appContext.getResources().getColor(R.color.darkgray));
            // Color and clickability are reset to the plain state first because this view may have
            // been a prompt row earlier. Making it unclickable stops a listener left from that use
            // from firing.
            viewHolder.message.setClickable(false);
            // This is the prompt case: the opener's jid equals the current user's uid, and the
            // message is null or empty per TextUtils.isEmpty.
            if(item.getJid().equals(commonApp.getMcUser().getUid()) && TextUtils.isEmpty(item.getMessage())){
            	//打开者是自己，并他没有发送留言
            	viewHolder.message.setVisibility(View.VISIBLE);
            	// The lm_message resource replaces any message text left from an earlier use of
            	// the view.
            	viewHolder.message.setText(R.string.lm_message);
            	viewHolder.message.setTextColor(appContext.getResources().getColor(R.color.blue));
            	viewHolder.message.setClickable(true);
            	//发送留言
            	viewHolder.message.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// position is final, so the listener captures this row's position. The
						// activity receives both the tapped view and that position.
						if(activity != null){
							activity.showSendMessage(v,position);
						}
					}
				});
            	
            }else{
            	// Other rows show their message if they have one. Otherwise the line is hidden
            	// with GONE, so it takes no space.
            	if(!TextUtils.isEmpty(item.getMessage())){
            		viewHolder.message.setText(item.getMessage());
            		viewHolder.message.setVisibility(View.VISIBLE);
            	}else{
            		viewHolder.message.setVisibility(View.GONE);
            	}
            }

            //设置时间
            viewHolder.time.setText(formatTime(item.getOpenTime()));

            //设置红包金额
            viewHolder.amount.setText(StringUtil.formatDecimal(item.getAmount()) + appContext.getString(R.string.lm_yuan));
        }
        return convertView;
    }

	/**
	 * Parses the full year-to-seconds form and returns month-day hour:minute. On a ParseException
	 * it prints the stack trace and returns an empty string, leaving the time field blank.
	 */
	private String formatTime(String time){
        try
        {
            return displayFormat.format(parseFormat.parse(time));
        }
        catch(ParseException e){
            e.printStackTrace();
        }
        return "";
    }

    class ViewHolder {
        @BindView(R.id.lm_show_head)
        ImageView head;//头像
        @BindView(R.id.lm_show_name)
        TextView name;//名字
        @BindView(R.id.lm_show_bestluck)
        ImageView bestluck;//手气最佳
        @BindView(R.id.lm_show_type)
        ImageView type;//定向红包图标
        @BindView(R.id.lm_show_message)
        TextView message;//留言
        @BindView(R.id.lm_show_time)
        TextView time;//时间
        @BindView(R.id.lm_show_money)
        TextView amount;//金额

        public ViewHolder(View view) {
            ButterKnife.bind(this,view);
        }
    }
}
