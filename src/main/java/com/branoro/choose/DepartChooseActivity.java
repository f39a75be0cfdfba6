/*
 * Hosts a department picker in which a ChooseDepartFragment shows the tree and keeps the checked
 * nodes, while a horizontal strip at the top mirrors that choice. The fragment's choice reaches
 * the strip through refreshChoose from the ChooseNodeActivityView interface, and tapping a chip
 * asks the fragment to uncheck that node. OK turns the fragment's chosen nodes into JSON and
 * returns them as the activity result, but only when their count does not exceed limit. That limit
 * is read from the launching intent and handed on to the fragment in its arguments. The Back key
 * goes to the fragment first.
 */
package com.branoro.choose;

import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.branoro.ConnectApplication;
import com.branoro.activity.McBaseActivity;
import com.branoro.adapter.OrganizationDeptHorizontalAdapter;
import com.branoro.bean.ToastBean;
import com.branoro.choose.fragment.ChooseDepartFragment;
import com.branoro.choose.view.ChooseNodeActivityView;
import com.branoro.connect.R;
import com.branoro.model.OrganizationNode;
import com.branoro.utils.ArrayUtil;
import com.branoro.utils.FragmentUtil;

import java.util.List;

public class DepartChooseActivity extends McBaseActivity implements ChooseNodeActivityView {

    /**
     * Result extra key; its value is a JSON array of the chosen nodes, written by clickOk.
     */
    public static final String EXTRA_STRING_RESULT_CHOOSE_DEPART_JSON = "choose_depart";
    public static final String EXTRA_LIMIT = "limit";
    public static final int REQUEST_DEPART_CHOOSE = 10001;

    private String title;
    private int limit;

    @BindView(com.branoro.wrap.R.id.selected)
    RecyclerView selected;

    @BindView(R.id.ok)
    Button btOk;

    private ChooseDepartFragment currentFragment;
    private OrganizationDeptHorizontalAdapter chooseNodeAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_depart_chooser);
        ButterKnife.bind(this);

        this.title = getString(R.string.mc_choose_depart);
        // Defaults to 20 when the caller sends no limit. The same key is reused for the fragment
        // arguments and the saved state.
        this.limit = getIntent().getIntExtra(EXTRA_LIMIT, 20);
        afterViews();
    }


    /**
     * Must run after ButterKnife.bind, because it uses selected and btOk. The fragment is created
     * here before any click listener can reach currentFragment.
     */
    void afterViews() {
        getCustomActionBar().setTitle(title);
        getCustomActionBar().showBottomLine(true);
        currentFragment = new ChooseDepartFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_LIMIT, limit);
        currentFragment.setArguments(bundle);
        chooseNodeAdapter = new OrganizationDeptHorizontalAdapter(context);
        FragmentUtil.replaceFragment(getSupportFragmentManager(), currentFragment, com.branoro.map.R.id.container);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        selected.setLayoutManager(layoutManager);
        selected.setHasFixedSize(true);
        selected.setAdapter(chooseNodeAdapter);
        chooseNodeAdapter.setOnItemClickListener(new OrganizationDeptHorizontalAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Position indexes straight into the adapter's node list; null entries are
                // ignored.
                OrganizationNode node = chooseNodeAdapter.getNodes().get(position);
                if (node != null) {
                    currentFragment.cancelChoose(node);
                }
            }
        });
        btOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickOk();
            }
        });
    }


    @Override
    public void refreshChoose() {
        // Refreshes only the strip and the OK button; the fragment's own list is not redrawn.
        refreshChoose(false);
    }

    private void refreshChoose(final boolean refreshFragment) {
        // All view updates happen inside this runnable, given to runOnUIThread.
        ConnectApplication.getInstance().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                chooseNodeAdapter.setNodes(getChooseNodes());
                chooseNodeAdapter.notifyDataSetChanged();
                // Scrolls to the last chip; this is skipped when the list is empty, because
                // position -1 is not valid.
                if (chooseNodeAdapter.getItemCount() > 0) {
                    selected.smoothScrollToPosition(chooseNodeAdapter.getItemCount() - 1);
                }
                // OK is enabled only while at least one node is chosen; a null list disables it
                // too.
                if (chooseNodeAdapter.getNodes() != null) {
                    btOk.setEnabled(!chooseNodeAdapter.getNodes().isEmpty());
                } else {
                    btOk.setEnabled(false);
                }
                if (refreshFragment && currentFragment != null) {
                    currentFragment.refreshNodes();
                }
            }
        });
    }

    private void clickClear() {
        currentFragment.clearChoose();
        // Passes true so the fragment also redraws its rows after its choice is cleared.
        refreshChoose(true);
    }

    void clickOk() {
        String result;
        // For example, with limit 20 and 21 chosen nodes, a toast formatted with 20 is shown and
        // the activity stays open.
        if (getChooseNodes().size() > limit) {
            ToastBean.getInstance().showToast(getString(R.string.mc_choose_depart_most, limit));
        } else {
            // Skip fields typed as OrganizationNode or implementing it
            Gson gson = new GsonBuilder().addSerializationExclusionStrategy(new ExclusionStrategy() {
                @Override
                public boolean shouldSkipField(FieldAttributes f) {
                    // A field is skipped when its declared class is OrganizationNode or directly
                    // declares it among its interfaces. As a result, each chosen node is written
                    // without its node-typed fields. Only interfaces declared directly on the
                    // field's class are examined.
                    Class fieldType = f.getDeclaredClass();
                    if (fieldType != OrganizationNode.class) {
                        Class[] interfaces = fieldType.getInterfaces();
                        if (interfaces == null || !ArrayUtil.contain(interfaces, OrganizationNode.class)) {
                            return false;
                        }
                    }
                    return true;
                }

                @Override
                public boolean shouldSkipClass(Class<?> clazz) {
                    return false;
                }
            }).create();
            result = gson.toJson(getChooseNodes());
            Intent intent = new Intent();
            intent.putExtra(EXTRA_STRING_RESULT_CHOOSE_DEPART_JSON, result);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private List<OrganizationNode> getChooseNodes() {
        return currentFragment.getChooseNodes();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is consumed when the fragment's preDepart returns true; otherwise default
            // handling applies.
            if (currentFragment != null && currentFragment.preDepart()) {
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.organization_dept_chooser, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_clear) {
            clickClear();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // Falls back to the current limit when no value was saved.
            this.limit = savedInstanceState.getInt(EXTRA_LIMIT, limit);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        // Stored under the same key that onRestoreInstanceState reads.
        outState.putInt(EXTRA_LIMIT, limit);
        super.onSaveInstanceState(outState, outPersistentState);
    }
}
