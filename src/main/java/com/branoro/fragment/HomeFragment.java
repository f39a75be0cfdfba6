/*
 * initTabs wires the locked pager, its adapter and the bottom buttons. selectTab is the one path
 * for switching, keeping currentTab, the checked button and the pager item in step. The @Subscribe
 * methods update the badges and bottom bar from EventBus; sticky ones also receive the last event
 * posted before they registered. After a login, loadFindSetting fetches the discover setting.
 * applyFindSetting stores findSetting and foundWebUrl, which the adapter reads in getItem,
 * getItemId and getItemPosition to choose and swap the discover fragment.
 */
package com.branoro.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.fragment.BaseFragment;
import com.branoro.commonui.widget.HackyViewPager;
import com.branoro.connect.R;
import com.branoro.event.FoundCountEvent;
import com.branoro.event.RefreshAppBadgeEvent;
import com.branoro.events.BottomBarEvent;
import com.branoro.events.RefreshHomeUnreadEvent;
import com.branoro.events.UpdateTabUnreadEvent;
import com.branoro.im.sdk.events.AuthEvent;
import com.branoro.im.sdk.type.AuthType;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.rest.result.FindMenuList;
import com.branoro.map.sdk.rest.result.FindSetting;
import com.branoro.map.sdk.rest.result.MapObserver;
import com.branoro.map.sdk.rest.result.Result;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 首页: the main screen's five tabs in a pager that does not swipe, switched by the bottom bar:
 * messages (MessageFragment), contacts (ContactGroupFragment), workbench (AppFragment), discover
 * and me (MeFragment). The discover tab lists the menus of the platform's find setting
 * (FoundFragment); when the setting holds a single menu, the tab shows that page itself
 * (FoundWebFragment), whose H5 page may hide the bottom bar and set the tab's badge.
 * The message, workbench and discover tabs show unread badges.
 */
public class HomeFragment extends McBaseFragment {

    /**
     * Tab numbers are the pager positions and the indexes into TAB_BUTTON_IDS, tabButtons and the
     * adapter's fragment array.
     */
    public static final int TAB_MESSAGE = 0;
    public static final int TAB_CONTACT = 1;
    public static final int TAB_APP = 2;
    public static final int TAB_FOUND = 3;
    public static final int TAB_ME = 4;
    private static final int TAB_COUNT = 5;
    /**
     * Pager item id of the discover tab when it shows one page (FoundWebFragment), with the
     * page's url added, so the pager swaps the fragment.
     */
    private static final long ITEM_ID_FOUND_WEB = TAB_COUNT;

    /**
     * Must stay in the order of the TAB_ constants.
     */
    private static final int[] TAB_BUTTON_IDS = {R.id.home_tab_message, R.id.home_tab_contact,
            R.id.home_tab_app, R.id.home_tab_found, R.id.home_tab_me};

    private HackyViewPager viewPager;
    private View bottomBar;
    private TextView messageBadge;
    private TextView appBadge;
    private TextView foundBadge;
    private final RadioButton[] tabButtons = new RadioButton[TAB_COUNT];

    private HomePagerAdapter pagerAdapter;
    /**
     * Last setting loaded, null until the first successful load; getItem and isFoundUrl read it.
     */
    private FindSetting findSetting;
    /**
     * Url of the discover page when the discover tab shows one page, else null.
     */
    private String foundWebUrl;
    /**
     * Kept in the field, so initTabs reselects the same tab when the view is created again while
     * the fragment lives on.
     */
    private int currentTab = TAB_MESSAGE;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // The layout must use HackyViewPager here, since setLocked is needed.
        viewPager = (HackyViewPager) view.findViewById(R.id.home_pager);
        bottomBar = view.findViewById(R.id.home_tabs);
        messageBadge = (TextView) view.findViewById(R.id.home_badge_message);
        appBadge = (TextView) view.findViewById(R.id.home_badge_app);
        foundBadge = (TextView) view.findViewById(R.id.home_badge_found);
        initTabs(view);
        return view;
    }

    private void initTabs(View view) {
        pagerAdapter = new HomePagerAdapter();
        // A locked pager ignores touches, so setCurrentItem from selectTab is the only way the
        // page changes.
        viewPager.setLocked(true);
        // Every tab stays alive, so switching keeps each tab's state.
        viewPager.setOffscreenPageLimit(TAB_COUNT - 1);
        viewPager.setAdapter(pagerAdapter);
        // Keeps currentTab and the checked button in step when the pager changes page;
        // setCurrentItem fires this only when the item actually changes.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentTab = position;
                tabButtons[position].setChecked(true);
            }
        });
        for (int i = 0; i < TAB_COUNT; i++) {
            final int tab = i;
            tabButtons[i] = (RadioButton) view.findViewById(TAB_BUTTON_IDS[i]);
            tabButtons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(tab);
                }
            });
        }
        // All badges start hidden until an event brings a count.
        setBadge(messageBadge, 0);
        setBadge(appBadge, 0);
        setBadge(foundBadge, 0);
        selectTab(currentTab);
    }

    /**
     * tab must be one of the TAB_ constants; any other value throws at the array access.
     * setCurrentItem with false jumps straight there without scrolling through the tabs in
     * between.
     */
    public void selectTab(int tab) {
        currentTab = tab;
        tabButtons[tab].setChecked(true);
        viewPager.setCurrentItem(tab, false);
        if (tab == TAB_MESSAGE) {
            // Null until the pager has created that page; instanceof then simply skips the call.
            Fragment message = pagerAdapter.getFragment(TAB_MESSAGE);
            if (message instanceof MessageFragment) {
                ((MessageFragment) message).checkSessionTab();
            }
        }
    }

    public int getCurrentTab() {
        return currentTab;
    }

    /**
     * The shown tab may take the back key; otherwise the key goes back to the messages tab, and
     * from there to the activity.
     */
    @Override
    public boolean onBackPressed() {
        if (pagerAdapter == null) {
            return false;
        }
        // May be null if that page was never instantiated; instanceof then falls through to the
        // tab check.
        Fragment current = pagerAdapter.getFragment(currentTab);
        if (current instanceof BaseFragment && ((BaseFragment) current).onBackPressed()) {
            return true;
        }
        // From the me tab, back switches to messages and is consumed; on messages it returns false
        // so the activity handles it.
        if (currentTab != TAB_MESSAGE) {
            selectTab(TAB_MESSAGE);
            return true;
        }
        return false;
    }

    /**
     * Counts above 99 show 99+, so 150 gives 99+; zero or negative hides the badge; a null view is
     * ignored.
     */
    private static void setBadge(TextView badge, int count) {
        if (badge == null) {
            return;
        }
        if (count > 0) {
            badge.setText(count > 99 ? "99+" : String.valueOf(count));
            badge.setVisibility(View.VISIBLE);
        } else {
            badge.setVisibility(View.GONE);
        }
    }

    // ---------------------------------------------------------------- discover setting

    /**
     * Asks the platform for the discover menus (app/getFindSetting).
     */
    private void loadFindSetting() {
        // The request runs on the io scheduler and its result arrives on the main thread. It is
        // bound to DESTROY_VIEW, so no callback touches a destroyed view.
        MapSDK.provideMapRestClient(getContext())
                .getFindSetting()
                .subscribeOn(Schedulers.io())
                .compose(this.<Result<FindSetting>>bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MapObserver<Result<FindSetting>>() {
                    @Override
                    public void onSuccess(Result<FindSetting> result) throws Exception {
                        // A response without data leaves the previous setting in place.
                        if (result.getData() != null) {
                            applyFindSetting(result.getData());
                        }
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        // A failure is only logged; the discover tab keeps what it showed before.
                        MLog.e(e);
                    }

                    @Override
                    public boolean showToast(Throwable t) {
                        return false;
                    }
                });
    }

    private void applyFindSetting(FindSetting setting) {
        findSetting = setting;
        List<FindMenuList> menus = setting.getFindMenuList();
        // A url only when the setting holds exactly one menu; zero or several menus give null and
        // mean the menu list.
        String singleUrl = menus != null && menus.size() == 1 ? menus.get(0).getHrefContent() : null;
        // The pager is rebuilt only when the single-page url changes; TextUtils.equals treats two
        // nulls as equal, and an empty url is stored as null.
        if (!TextUtils.equals(singleUrl, foundWebUrl)) {
            foundWebUrl = TextUtils.isEmpty(singleUrl) ? null : singleUrl;
            // The ViewPager asks getItemPosition for each live fragment; a POSITION_NONE one is
            // removed, and getItem builds its replacement under the new item id.
            pagerAdapter.notifyDataSetChanged();
        }
        // Whatever fragment instantiateItem last stored for the discover position.
        Fragment found = pagerAdapter.getFragment(TAB_FOUND);
        if (found instanceof FoundFragment) {
            ((FoundFragment) found).applySetting(setting);
            if (currentTab == TAB_FOUND) {
                // Shows the new menus at once.
                found.setUserVisibleHint(true);
            }
        }
    }

    // ---------------------------------------------------------------- events

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshHomeUnreadEvent event) {
        setBadge(messageBadge, event.getCount());
    }

    /**
     * Sticky, so a count posted before this fragment registered still reaches the badge.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshAppBadgeEvent event) {
        setBadge(appBadge, event.getCount());
    }

    /**
     * Once logged in the platform knows the user: the discover menus can be read.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.BACKGROUND)
    public void onEvent(AuthEvent event) {
        // Delivered on a background thread; without a view there is nothing to fill, and
        // loadFindSetting moves its work to the right threads.
        if (event.getAuthType() == AuthType.LOGIN_SUCCESS && getView() != null) {
            loadFindSetting();
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(FoundCountEvent event) {
        setBadge(foundBadge, event.getCount());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BottomBarEvent event) {
        // Null before the view exists.
        if (bottomBar != null) {
            bottomBar.setVisibility(event.show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * An H5 page sets the badge of the tab that shows the page at the url: the discover tab when
     * it shows that page or lists a menu opening it.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(final UpdateTabUnreadEvent event) {
        // Runs on a background thread, so isFoundUrl reads the two fields off the main thread. It
        // returns early for an empty url, a url not shown on the discover tab, or a detached
        // fragment.
        if (TextUtils.isEmpty(event.url) || !isFoundUrl(event.url) || getActivity() == null) {
            return;
        }
        // Views may only be touched on the main thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setBadge(foundBadge, event.unread);
            }
        });
    }

    private boolean isFoundUrl(String url) {
        // A prefix match either way: with page P, both an event for P?x and one for a prefix of P
        // count.
        if (foundWebUrl != null && (url.startsWith(foundWebUrl) || foundWebUrl.startsWith(url))) {
            return true;
        }
        if (findSetting != null && findSetting.getFindMenuList() != null) {
            for (FindMenuList menu : findSetting.getFindMenuList()) {
                // Menu urls must match exactly.
                if (TextUtils.equals(menu.getHrefContent(), url)) {
                    return true;
                }
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- pager

    private class HomePagerAdapter extends FragmentPagerAdapter {

        /**
         * Filled by instantiateItem; an entry stays null until the pager creates that page.
         */
        private final Fragment[] fragments = new Fragment[TAB_COUNT];

        HomePagerAdapter() {
            super(getChildFragmentManager());
        }

        /**
         * FragmentPagerAdapter calls this only when no fragment tagged with this position's item
         * id exists, so each call yields a new fragment.
         */
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case TAB_MESSAGE:
                    return new MessageFragment();
                case TAB_CONTACT:
                    return new ContactGroupFragment();
                case TAB_APP:
                    return new AppFragment();
                case TAB_FOUND:
                    // The url goes into the arguments, where getItemPosition later compares it
                    // with foundWebUrl.
                    if (foundWebUrl != null) {
                        FoundWebFragment web = FoundWebFragment.newInstance();
                        Bundle arguments = new Bundle();
                        arguments.putString("url", foundWebUrl);
                        web.setArguments(arguments);
                        return web;
                    }
                    FoundFragment found = new FoundFragment();
                    // A list created after the setting has loaded shows its menus at once.
                    if (findSetting != null) {
                        found.applySetting(findSetting);
                    }
                    return found;
                default:
                    return new MeFragment();
            }
        }

        /**
         * super returns either the reattached fragment or a new one from getItem, and the array
         * tracks whichever is live.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragments[position] = fragment;
            return fragment;
        }

        @Override
        public long getItemId(int position) {
            // Positions 0 to 4 use their own number. The single discover page uses 5 plus the url
            // hash shifted into the upper 32 bits: a hash of 1 gives 4294967301. That id differs
            // from the list's 3 and changes with the url, so the adapter builds a new fragment
            // instead of reattaching the old one.
            return position == TAB_FOUND && foundWebUrl != null
                    ? ITEM_ID_FOUND_WEB + ((long) foundWebUrl.hashCode() << 32) : position;
        }

        /**
         * A discover fragment of the other kind, or for another url, than the setting asks for is
         * replaced.
         */
        @Override
        public int getItemPosition(Object object) {
            // getItem always sets the url argument on this kind, so getArguments is non-null. A
            // null foundWebUrl also replaces the page, bringing the menu list back.
            if (object instanceof FoundWebFragment
                    && !TextUtils.equals(foundWebUrl, ((Fragment) object).getArguments().getString("url"))) {
                return PagerAdapter.POSITION_NONE;
            }
            // A menu list is replaced once a single page is wanted.
            if (object instanceof FoundFragment && foundWebUrl != null) {
                return PagerAdapter.POSITION_NONE;
            }
            // The other four tabs are never replaced.
            return PagerAdapter.POSITION_UNCHANGED;
        }

        @Override
        public int getCount() {
            return TAB_COUNT;
        }

        Fragment getFragment(int position) {
            return fragments[position];
        }
    }
}
