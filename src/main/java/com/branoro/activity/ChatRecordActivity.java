/*
 * Shows a conversation's chat record in tabbed pages, with a search entry. onCreate inflates the
 * layout, binds the views and reads the launch extras into fields, then builds the pager from
 * those fields, so the extras must be read before afterViews. A LinkBean is registered during
 * setup and unregistered in onDestroy. Callers launch the screen through IntentBuilder, whose
 * extra keys match the constants read here.
 */
package com.branoro.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branoro.adapter.ChatRecordPagerAdapter;
import com.branoro.bean.LinkBean;
import com.branoro.commonui.widget.HackyViewPager;
import com.branoro.utils.TabLayoutUtils;
import com.branoro.wrap.R;

/**
 * 聊天记录
 * @see ChatRecordActivity.IntentBuilder
 * @see LinkBean
 */
public class ChatRecordActivity extends McBaseActivity {
  /**
   * These keys must equal the literal strings that IntentBuilder writes; if only one side changes,
   * injectExtras silently skips the value.
   */
  public static final String SID_EXTRA = "sid";
  public static final String UID_EXTRA = "uid";
  public static final String CURRENT_ITEM_EXTRA = "currentItem";
  public static final String NAME_EXTRA = "name";

  @BindView(R.id.tab_layout) TabLayout tabLayout;
  @BindView(com.branoro.connect.R.id.view_pager) HackyViewPager viewPager;
  @BindView(R.id.swipeRefreshLayout) SwipeRefreshLayout refreshLayout;
  @BindView(com.branoro.R.id.search) View searchView;
  private LinkBean linkBean;
  private ChatRecordPagerAdapter mPagerAdapter;

  private String mUid;
  private String mSid;
  private String mName;
  /**
   * Index of the tab shown first; it stays 0 when the extra is absent.
   */
  private int currentItem = 0;// 当前item

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(com.branoro.connect.R.layout.activity_chat_record);
    ButterKnife.bind(this);
    injectExtras();
    afterViews();
  }

  private void injectExtras() {
    Bundle extras = getIntent().getExtras();
    // With no extras every field keeps its default: the ids and name stay null and the first tab
    // is shown.
    if(extras != null){
      if(extras.containsKey(SID_EXTRA)){
        mSid = extras.getString(SID_EXTRA);
      }

      if(extras.containsKey(UID_EXTRA)){
        mUid = extras.getString(UID_EXTRA);
      }

      if(extras.containsKey(CURRENT_ITEM_EXTRA)){
        currentItem = extras.getInt(CURRENT_ITEM_EXTRA);
      }

      if(extras.containsKey(NAME_EXTRA)){
        mName = extras.getString(NAME_EXTRA);
      }
    }
  }

  /**
   * Depends on mSid, mName and currentItem already being set by injectExtras. The pull gesture is
   * disabled, so the refresh spinner appears only through showLoading and hideLoading.
   */
  void afterViews() {
    getCustomActionBar().setTitle(getString(com.branoro.connect.R.string.chat_record));
    linkBean = LinkBean.newInstance(this);
    linkBean.register();
    refreshLayout.setEnabled(false);
    refreshLayout.setNestedScrollingEnabled(false);
    refreshLayout.setColorSchemeResources(com.branoro.connect.R.color.chat_record_tab_indicator);
    mPagerAdapter = new ChatRecordPagerAdapter(this, mSid);
    mPagerAdapter.setKeyword(mName);
    viewPager.setAdapter(mPagerAdapter);
    // Keeps up to three pages on each side of the current one alive, so moving between tabs does
    // not rebuild them.
    viewPager.setOffscreenPageLimit(3);
    // Set before setupWithViewPager so the tab strip starts on this page; for example, currentItem
    // 2 opens the third tab.
    viewPager.setCurrentItem(currentItem);
    tabLayout.setupWithViewPager(viewPager);
    searchView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        SearchActivity.start(ChatRecordActivity.this, mSid, 0, null);
      }
    });
  }

  @Override protected void onDestroy() {
    if (linkBean != null) {
      linkBean.unregister();
    }
    super.onDestroy();
  }

  /**
   * Locks or unlocks both ways of navigating together: tab taps through TabLayoutUtils and swipes
   * through the pager lock.
   */
  public void setEnable(boolean isEnable) {
    TabLayoutUtils.enableTabs(tabLayout, isEnable);
    viewPager.setLocked(!isEnable);
  }

  @Override public void showLoading() {
    refreshLayout.setRefreshing(true);
  }

  @Override public void hideLoading() {
    refreshLayout.setRefreshing(false);
  }

  public static class IntentBuilder{
    private Intent intent;
    private Context context;

    public IntentBuilder(Context context){
      this.context = context;
      this.intent = new Intent(context, ChatRecordActivity.class);
    }

    public IntentBuilder sid(String sid){
      intent.putExtra("sid", sid);
      return this;
    }

    public IntentBuilder withUid(String uid){
      intent.putExtra("uid", uid);
      return this;
    }

    /**
     * The value becomes currentItem, the index of the tab opened first.
     */
    public IntentBuilder recordType(int currentItem){
      intent.putExtra("currentItem", currentItem);
      return this;
    }

    public IntentBuilder name(String name){
      intent.putExtra("name", name);
      return this;
    }

    /**
     * Nothing is validated here; any extra left unset falls back to the activity's default.
     */
    public void start(){
      context.startActivity(intent);
    }
  }

  public static IntentBuilder intent(Context context){
    return new IntentBuilder(context);
  }
}
