/*
 * Supplies the chat record screen's tabs. Titles come from the chat_record_tabs string array, and
 * each position creates a fragment for the same session id. Only the first tab gets the search
 * keyword, so setKeyword has to be called before that fragment is first created, since
 * FragmentPagerAdapter calls getItem only for a fragment it does not already hold.
 */
package com.branoro.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.app.AppCompatActivity;

import com.branoro.connect.R;
import com.branoro.fragment.ChatRecordAllFragment;
import com.branoro.fragment.ChatRecordBaseFragment;
import com.branoro.fragment.ChatRecordFileFragment;
import com.branoro.fragment.ChatRecordImageFragment;
import com.branoro.fragment.ChatRecordLinkFragment;

public class ChatRecordPagerAdapter extends FragmentPagerAdapter {

    private String[] tabTitles;

    private String sessionId;

    private String keyword;

    public ChatRecordPagerAdapter(AppCompatActivity activity, String sessionId) {
        super(activity.getSupportFragmentManager());
        // The tab count follows this array's length. Positions 3 and up all create link fragments,
        // so a longer array would repeat the link tab.
        tabTitles = activity.getResources().getStringArray(R.array.chat_record_tabs);
        this.sessionId = sessionId;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public Fragment getItem(int position) {
        ChatRecordBaseFragment fragment;
        switch (position) {
            case 0:
                // The keyword is null unless setKeyword was called before this fragment was
                // created.
                fragment = ChatRecordAllFragment.newInstance(sessionId, keyword);
                break;
            case 1:
                fragment = ChatRecordImageFragment.newInstance(sessionId);
                break;
            case 2:
                fragment = ChatRecordFileFragment.newInstance(sessionId);
                break;
            // Covers position 3 and any higher position.
            default:
                fragment = ChatRecordLinkFragment.newInstance(sessionId);
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return tabTitles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles[position];
    }
}
