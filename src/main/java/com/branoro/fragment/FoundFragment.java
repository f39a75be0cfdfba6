/*
 * Shows the menu entries from a FindSetting in a vertical RecyclerView under a title bar. The
 * title bar's right button opens a capture screen once the camera permission is granted.
 * applySetting only sorts and stores the menu list; it never touches the adapter.
 * setUserVisibleHint pushes the stored list into the adapter and sets the empty view each time the
 * fragment becomes visible after its view exists. A setting applied while the fragment is already
 * visible therefore shows up only at the next visibility change.
 */
package com.branoro.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branoro.R;
import com.branoro.adapter.FoundAdapter;
import com.branoro.brcode.activity.CaptureActivity;
import com.branoro.common.sdk.util.rxpermissions.RxPermissionsUtils;
import com.branoro.map.sdk.rest.result.FindMenuList;
import com.branoro.map.sdk.rest.result.FindSetting;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FoundFragment extends McBaseAccessFragment {


    @BindView(com.branoro.connect.R.id.found_app_list)
    RecyclerView found_app_list;
    @BindView(com.branoro.connect.R.id.mc_common_title)
    TextView mc_common_title;
    @BindView(com.branoro.connect.R.id.mc_common_title_left)
    TextView mc_common_title_left;
    @BindView(com.branoro.connect.R.id.mc_common_title_right_ibtn)
    ImageButton mc_common_title_right_ibtn;
    private FoundAdapter adapter;
    @BindView(R.id.empty_layout)
    View empty_layout;
    /**
     * Starts empty and is replaced, not changed in place, by applySetting. The adapter gets the
     * new list only through setMenus in setUserVisibleHint.
     */
    private List<FindMenuList> menuList = new ArrayList<FindMenuList>();
    /**
     * Set to false the first time the fragment becomes visible with its view built.
     */
    boolean firstLoad = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(com.branoro.connect.R.layout.fragment_found, container, false);
        ButterKnife.bind(this, rootView);
        initTitleBar();
        return rootView;
    }

    private void initTitleBar() {
        mc_common_title.setText(com.branoro.wrap.R.string.found);
        mc_common_title_left.setVisibility(View.GONE);
        mc_common_title_right_ibtn.setImageResource(com.branoro.connect.R.drawable.mc_ic_scanning);
        mc_common_title_right_ibtn.setVisibility(View.VISIBLE);
        mc_common_title_right_ibtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for the camera permission on every tap. bindUntilEvent(DESTROY) drops the
                // result if the fragment is destroyed before the user answers.
                RxPermissionsUtils.request(getContext(), "android.permission.CAMERA")
                        .compose(FoundFragment.this.<Boolean>bindUntilEvent(com.trello.rxlifecycle2.android.FragmentEvent.DESTROY))
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean aBoolean) throws Exception {
                                // A granted permission opens CaptureActivity; a refusal only shows
                                // a short toast, and nothing is retried.
                                if (aBoolean) {
                                    Intent intent = new Intent();
                                    intent.setClass(mActivity, CaptureActivity.class);
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(mActivity, com.melletix.k9.R.string.permission_camera_failed, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        adapter = new FoundAdapter(menuList);
        found_app_list.setLayoutManager(layoutManager);
        found_app_list.setAdapter(adapter);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // setUserVisibleHint can be called before onCreateView, while adapter and empty_layout are
        // still unset; the adapter check skips those early calls.
        if (isVisibleToUser && adapter != null) {
            firstLoad = false;
            adapter.setMenus(menuList);
            // Visibility is decided from the adapter's item count after setMenus, so an empty or
            // never-set menu list shows the empty layout.
            if (adapter.getItemCount() == 0) {
                empty_layout.setVisibility(View.VISIBLE);
            } else {
                empty_layout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Overridden with an empty body, so access-state changes have no effect on this screen.
     */
    @Override
    public void refreshAccessState() {
    }


    public void applySetting(FindSetting findSetting) {
        // A null menu list leaves the previously stored list, and what the adapter shows,
        // unchanged.
        if (findSetting.getFindMenuList() != null) {
            // Sorts the setting's own list in place, by menu group via compareTo and then by seq
            // ascending. Example: (B,1), (A,2), (A,1) becomes (A,1), (A,2), (B,1).
            Collections.sort(findSetting.getFindMenuList(), new Comparator() {
                @Override
                public int compare(Object o, Object t1) {
                    return compareMenus((FindMenuList) o, (FindMenuList) t1);
                }

                public int compareMenus(FindMenuList rhs, FindMenuList lhs) {
                    int n = rhs.getFindMenuGroup().compareTo(lhs.getFindMenuGroup());
                    if (n == 0) {
                        return rhs.getSeq() - lhs.getSeq();
                    } else {
                        return n;
                    }

                }
            });
            // Stores the same list object the FindSetting holds, so later changes to that list
            // also change menuList.
            this.menuList = findSetting.getFindMenuList();
        }

    }
}
