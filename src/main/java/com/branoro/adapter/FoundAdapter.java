/*
 * Lists discovery menu entries with a group header on the first entry of each group run, an icon
 * and a label chosen by locale. A tap goes through openMenu: an href carrying a widget identifier
 * is parsed as JSON and opens either the news screen or a web widget by identifier, and any other
 * href opens as a plain web page.
 */
package com.branoro.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.branoro.ConnectApplication;
import com.branoro.adapter.holder.FoundHolder;
import com.branoro.bean.ModuleUIHelper;
import com.branoro.common.sdk.util.SystemUtil;
import com.branoro.common.sdk.util.URL;
import com.branoro.commonui.adapter.BaseAdapter;
import com.branoro.commonui.type.From;
import com.branoro.commonui.util.WebHelper;
import com.branoro.connect.R;
import com.branoro.map.sdk.bean.PluginBean;
import com.branoro.map.sdk.rest.result.FindMenuList;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FoundAdapter extends BaseAdapter {
    /**
     * Replaced wholesale by the constructor and setMenus; a null list shows zero rows.
     */
    List<FindMenuList> menus = new ArrayList<>();

    public FoundAdapter(List<FindMenuList> menus) {
        this.menus=menus;
    }

    public FoundHolder createHolder(ViewGroup group, int viewType) {
        return new FoundHolder(LayoutInflater.from(group.getContext()).inflate(R.layout.view_adapter_found_item, group, false));
    }


    public void bindHolder(final FoundHolder holder, final int position) {

        final FindMenuList menu = menus.get(position);
        // A header shows on the first row and wherever the group differs from the previous row:
        // groups A, A, B give headers at positions 0 and 2. This relies on entries of one group
        // being adjacent.
        boolean isHead = true;
        if (position != 0) {
            FindMenuList last = menus.get(position - 1);
            isHead = !TextUtils.equals(last.getFindMenuGroup(),menu.getFindMenuGroup());
        }
        holder.updateHeadState(isHead);
        Glide.with(holder.iconView.getContext())
                .load(URL.getDownloadUrl(menu.getIcon()))
                .placeholder(com.branoro.wrap.R.drawable.appicon)
                .into(holder.iconView);
        // Only the language "zh" selects getFindMenuName; every other language uses
        // getFindMenuNameEn.
        String language = SystemUtil.getCurrentLocale(holder.textView.getContext()).getLanguage();
        if (TextUtils.equals(language, "zh")) {
            holder.textView.setText(menu.getFindMenuName());
        } else {
            holder.textView.setText(menu.getFindMenuNameEn());
        }
        holder.layoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title passed on is always getFindMenuName, whatever the locale.
                openMenu(v,menu.getHrefContent(),menu.getFindMenuName());
            }
        });


    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((FoundHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }
    @Override
    public int getItemCount() {
        return menus==null?0:menus.size();
    }

    private void openMenu(View v,String href,String title){
        // Expects a non-null href; one containing the identifier key is read as a JSON object.
        if (href.contains("mc_widget_identifier")) {
            try {
                JSONObject jsonObject = new JSONObject(href);
                String identifier = jsonObject.optString("mc_widget_identifier");
                if(TextUtils.equals(identifier,"com.branoro.news")){
                    ModuleUIHelper.openNews(v.getContext());
                }else{
                    String extraStr = jsonObject.optString("extras");
                    if (!TextUtils.isEmpty(extraStr)) {
                        // Non-empty extras are stored in the PluginBean instance before the widget
                        // is launched.
                        PluginBean.getInstance(ConnectApplication.getInstance()).setExtrasStr(extraStr);
                    }
                    WebHelper.intent(v.getContext()).from(From.MAIN).identifier(identifier).start();
                }

            } catch (Exception e) {
                // Text that fails to parse as JSON is opened as a URL with From.MAIN instead.
                WebHelper.intent(v.getContext()).from(From.MAIN).title(title).url(href).start();
            }
        } else {
            // Plain hrefs open with From.WEB rather than From.MAIN.
            WebHelper.intent(v.getContext()).from(From.WEB).title(title).url(href).start();
        }
    }
    public void setMenus(List<FindMenuList> menus) {
        this.menus = menus;
        notifyDataSetChanged();
    }
}
