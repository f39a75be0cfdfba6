/*
 * Lists the participants whose ids arrive in the "jids" extra. initData maps each id to a UserInfo
 * through the application's user lookup and builds one PersonResult per user it finds, skipping
 * ids with no user, then hands the list to the adapter. When the extra is missing, the empty view
 * is shown in place of the list.
 */
package com.branoro.schedule.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branoro.commonui.CommonApplication;
import com.branoro.commonui.model.UserInfo;
import com.branoro.connect.R;
import com.branoro.schedule.adapter.PersonAdapter;
import com.branoro.schedule.rest.result.PersonResult;

import java.util.ArrayList;

public class PersonListActivity extends MdBaseActivity{

    @BindView(R.id.listView)
    ListView listView;
    @BindView(R.id.empty_tv)
    View empty_tv;

    CommonApplication application;

    PersonAdapter adapter;

    ArrayList<String> jids;

    ArrayList<String > nameList;
    ArrayList<String > iconList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.branoro.schedule.R.layout.person_list);
        ButterKnife.bind(this);
        jids =getIntent().getStringArrayListExtra("jids");
        afterViews();
    }

    void afterViews() {
        application = (CommonApplication) getApplication();
        adapter = new PersonAdapter(context);
        getCustomActionBar().setTitle("参与人");
        listView.setAdapter(adapter);
        initData();
    }

    void initData() {
        showLoading();
        ArrayList<PersonResult> list = new ArrayList<>();
        if(jids !=null){
            for (String jid : jids){
                UserInfo userInfo =application.getUserByUid(jid);
                if(userInfo !=null){
                    PersonResult personResult  = new PersonResult();
                    // The icon field is filled with the user's uid rather than with an image.
                    personResult.setIcon(userInfo.getUid());
                    personResult.setName(userInfo.getCn());
                    personResult.setPositionName(userInfo.getPositionName());
                    list.add(personResult);
                }

            }
            // A list that ends up empty after skipping unknown ids still goes through showUi, so
            // the list stays visible with no rows and the empty view stays hidden.
            showUi(list);
        }else {
            hideLoading();
            empty_tv.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }

    }

    void showUi(ArrayList<PersonResult> list) {
        hideLoading();
        // replaceAll swaps the adapter's contents; notifyDataSetChanged then makes the ListView
        // redraw.
        adapter.replaceAll(list);
        adapter.notifyDataSetChanged();
    }
}
