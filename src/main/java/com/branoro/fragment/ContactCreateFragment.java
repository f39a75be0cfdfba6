/*
 * Shows the first screen of a contact chooser. It is a set of rows: most of them replace this
 * fragment in the host with another chooser fragment, while the computer row finishes the choice
 * at once with the current MapSDK uid and the MIMClient app key. onCreateView inflates the layout
 * and binds the row fields. onViewCreated then sets the computer row's visibility and attaches a
 * click listener to each row. Every action works only when the hosting activity is a
 * ContactChooserActivity, which owns the fragment swapping and the final result. Under any other
 * host the clicks do nothing and the computer row keeps the visibility set in its layout.
 */
package com.branoro.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branoro.activity.ContactChooserActivity;
import com.branoro.connect.R;
import com.branoro.im.sdk.MIMClient;
import com.branoro.map.sdk.MapSDK;

public class ContactCreateFragment extends McBaseChooserFragment {

    @BindView(R.id.contact_common_ll)
    View contact_common_ll;

    @BindView(R.id.contact_computer_ll)
    View contact_computer_ll;

    @BindView(R.id.contact_group_ll)
    View contact_group_ll;

    @BindView(R.id.contact_group_ll_line)
    View contact_group_ll_line;

    /**
     * Takes no arguments, so each call gives a fresh fragment with no Bundle state.
     */
    public static ContactCreateFragment newInstance(){
        return new ContactCreateFragment();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // itself.
        View view =  inflater.inflate(R.layout.fragment_contact_create, container, false);
        // Binding fills the @BindView fields. updateComputerVisibility depends on
        // contact_computer_ll being set, which holds because onViewCreated runs after this method
        // returns.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        updateComputerVisibility();
        view.findViewById(R.id.contact_group_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGroupChooser();

            }
        });
        view.findViewById(R.id.contact_organization_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOrganizationChooser();

            }
        });
        view.findViewById(R.id.contact_common_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRosterChooser();
            }
        });
        view.findViewById(R.id.contact_session_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSessionChooser();
            }
        });
        // Both search views take their ids from com.branoro.R, not com.branoro.connect.R like the
        // other rows of this layout.
        view.findViewById(com.branoro.R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSearch();
            }
        });
        view.findViewById(com.branoro.R.id.search_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSearchFromIcon();
            }
        });
        view.findViewById(R.id.contact_computer_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectComputer();
            }
        });
    }


    /**
     * Shows the computer row only while the host reports that it is forwarding. Otherwise it hides
     * the row with GONE so it takes no space. A host of another type leaves the layout's own
     * visibility in place.
     */
    void updateComputerVisibility() {
        if (getActivity() instanceof ContactChooserActivity) {
            if (((ContactChooserActivity) getActivity()).isForwarding()) {
                contact_computer_ll.setVisibility(View.VISIBLE);

            } else {
                contact_computer_ll.setVisibility(View.GONE);

            }
        }
    }


    /**
     * Each open method hands a new fragment to the host's changeFragment. Nothing happens when the
     * host is not a ContactChooserActivity, and that includes a detached fragment, since
     * instanceof is false when getActivity returns null.
     */
    void openGroupChooser(){
        if (getActivity() instanceof ContactChooserActivity) {
            ((ContactChooserActivity) getActivity()).changeFragment(GroupAndDiscussionChooseFragment.newInstance());
        }
    }

    void openOrganizationChooser(){
        if (getActivity() instanceof ContactChooserActivity) {
            ((ContactChooserActivity) getActivity()).changeFragment(OrganizationChooserFragment.newInstance());
        }
    }

    void openRosterChooser(){
        if (getActivity() instanceof ContactChooserActivity) {
            ((ContactChooserActivity) getActivity()).changeFragment(RosterChooseFragment.newInstance());
        }
    }

    void openSessionChooser(){
        if (getActivity() instanceof ContactChooserActivity) {
            ((ContactChooserActivity) getActivity()).changeFragment(SessionChooseFragment.newInstance());
        }
    }

    void openSearch(){
        if (getActivity() instanceof ContactChooserActivity) {
            ((ContactChooserActivity) getActivity()).changeFragment(new ContactSearchChooseFragment());
        }
    }


    /**
     * Does the same as openSearch, so the search field and its icon lead to the same screen.
     */
    void openSearchFromIcon(){
        if(getActivity() instanceof ContactChooserActivity){
            ((ContactChooserActivity) getActivity()).changeFragment(new ContactSearchChooseFragment());
        }
    }

    /**
     * Ends the choice straight away with the MapSDK uid and the MIMClient app key, without going
     * through any sub-chooser.
     */
    void selectComputer(){
        if (getActivity() instanceof ContactChooserActivity) {
            ((ContactChooserActivity) getActivity()).setResult(MapSDK.getUid(),MIMClient.getAppKey(),false);
        }
    }

    /**
     * Kept empty, so this screen takes no action when the none-selected callback fires.
     */
    @Override
    public void onNoneSelected() {

    }
}
