/*
 * Shows one level of an organization tree as a checkable list, with a horizontal breadcrumb trail
 * of the path above it, and lets the user choose up to a limit of departments. The fragment only
 * renders and forwards: taps and checks go to the presenter, which does navigation in the
 * background. The presenter calls back showCurNode, showCurCrumbs, refreshNodes or onUpToLimit,
 * and each of these reposts its UI work to the main thread. The host activity is told about choice
 * changes when it implements ChooseNodeActivityView.
 */
package com.branoro.choose.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branoro.ConnectApplication;
import com.branoro.bean.ToastBean;
import com.branoro.choose.adapter.ChooseDepartAdapter;
import com.branoro.choose.adapter.OrganizationTitleAdapter;
import com.branoro.choose.presenter.ChooseNodePresenter;
import com.branoro.choose.presenter.impl.ChooseNodePresenterImpl;
import com.branoro.choose.view.ChooseNodeActivityView;
import com.branoro.choose.view.ChooseNodeView;
import com.branoro.connect.R;
import com.branoro.fragment.McBaseFragment;
import com.branoro.glide.GlideUtil;
import com.branoro.model.OrganizationNode;

import java.util.List;

public class ChooseDepartFragment extends McBaseFragment implements ChooseNodeView {

  /**
   * Argument and saved-state key for the maximum number of nodes that may be chosen.
   */
  public static final String LIMIT_KEY = "limit";
  @BindView(R.id.recyclerView)
  RecyclerView crumbRecyclerView;
  @BindView(com.branoro.R.id.listView)
  ListView listView;
  @BindView(com.branoro.R.id.empty_layout)
  View       empty_layout;
  private ChooseNodePresenter   presenter;
  private OrganizationTitleAdapter crumbAdapter;
  private ChooseDepartAdapter departAdapter;
  /**
   * Maximum choice count; read from the arguments in onCreateView before onViewCreated hands it to
   * the presenter.
   */
  private int                   limit;

  /**
   * Steps up one level and returns false at the top, so the caller can handle back itself. Like
   * the other delegates here, this only works after onViewCreated has created the presenter.
   */
  public boolean preDepart() {
    return presenter.preDepart();
  }

  public void clearChoose() {
    presenter.clearChoose();
  }

  public void cancelChoose(OrganizationNode node) {
    presenter.cancelChoose(node);
  }

  /**
   * Returns the presenter's list, which is the model's own list, so later choices show up in it.
   */
  public List<OrganizationNode> getChooseNodes() {
    return presenter.getChooseNodes();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View rootView = inflater
        .inflate(R.layout.fragment_organization_groups_choose, container, false);
    ButterKnife.bind(this, rootView);
    // getArguments() must be non-null here. A missing key yields 0, and with a limit of 0
    // canChoose refuses every unchosen node.
    limit = getArguments().getInt(LIMIT_KEY);
    return rootView;
  }

  @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    // The presenter is built here, after onCreateView has set limit, so the model receives the
    // argument value.
    presenter = new ChooseNodePresenterImpl(this, limit);
    initViews();
  }

  void initViews() {
    //初始化成员
    departAdapter = new ChooseDepartAdapter( );
    //初始化路径导航
    crumbAdapter = new OrganizationTitleAdapter(getContext());
    //设置列表项选中回调
    departAdapter.setListener(new ChooseDepartAdapter.OnCheckOrSelect() {
      // Tapping a row opens it; the presenter ignores nodes that are not departments.
      @Override public void onSelect(OrganizationNode node, View view) {
        presenter.selectNode(node);
      }

      // Checking toggles the node in or out of the choice, then shows a warning if the total has
      // reached the limit.
      @Override public void onCheck(OrganizationNode node, View view) {
        presenter.totalChoose(node);
        presenter.checkLimit();
      }

      // Nodes that are already chosen cannot be opened.
      @Override public boolean canSelect(OrganizationNode node, int position) {
        return presenter.canSelect(node);
      }

      // False for a department that is the parent of a chosen node, and for any unchosen node once
      // the limit is reached.
      @Override public boolean canCheck(OrganizationNode node, int position) {
        return presenter.canChoose(node);
      }

      @Override public boolean isChecked(OrganizationNode node, int position) {
        return presenter.isChoose(node);
      }
    });
    // 注册滚动监听器-用于加载图片
    listView.setOnScrollListener(new AbsListView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Image loads pause while the list moves and resume once it stops, so a fling does not
        // queue loads for rows that scroll away.
        if (scrollState == SCROLL_STATE_IDLE) {
          GlideUtil.resume( );
        } else {
          GlideUtil.pause( );
        }
      }

      @Override
      public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
      }
    });

    //初始化列表界面
    LinearLayoutManager manager = new LinearLayoutManager(getActivity());
    // Horizontal, so the breadcrumb trail reads from root to current node, left to right.
    manager.setOrientation(LinearLayoutManager.HORIZONTAL);
    //给RecycleView设置参数
    crumbRecyclerView.setLayoutManager(manager);
    //提高效率
    crumbRecyclerView.setHasFixedSize(true);
    //绑定Adapter
    listView.setAdapter(departAdapter);
    crumbRecyclerView.setAdapter(crumbAdapter);
    crumbAdapter.setOnItemClickListener(new OrganizationTitleAdapter.OnItemClickListener() {
      @Override
      public void onItemClick(View view, int position) {
        // The crumb position maps directly to the model's crumb list, with the root at 0.
        presenter.selectCrumbNode(position);
      }
    });
    //显示当前组织
    presenter.navToCurDepart(true);
  }

  @Override public void showCurNode(final List<OrganizationNode> nodes) {
    ConnectApplication.getInstance().runOnUIThread(new Runnable() {
      @Override public void run() {
        departAdapter.setData(nodes);
        departAdapter.notifyDataSetChanged();
        // The empty layout shows when the opened department has no children, which includes a
        // failed child query that returned an empty list.
        if (departAdapter.getCount()<=0) {
          empty_layout.setVisibility(View.VISIBLE);
        }else {
          empty_layout.setVisibility(View.GONE);
        }
        hideLoading();
      }
    });

  }

  @Override public void showCurCrumbs(final List<OrganizationNode> crumbs) {
    ConnectApplication.getInstance().runOnUIThread(new Runnable() {
      @Override
      public void run() {
        crumbAdapter.setNodes(crumbs);
        crumbAdapter.notifyDataSetChanged();
        // Scrolls to the end of the trail, so the newest crumb (the current node) stays in view.
        crumbRecyclerView.smoothScrollToPosition(crumbAdapter.getItemCount());
      }
    });

  }

  @Override public void refreshNodes() {
    ConnectApplication.getInstance().runOnUIThread(new Runnable() {
      @Override public void run() {
        // Rows read isChecked and canCheck again when rebound, so this notify alone updates check
        // marks and disabled rows.
        departAdapter.notifyDataSetChanged();
        if (getActivity() instanceof ChooseNodeActivityView) {
          ((ChooseNodeActivityView) getActivity()).refreshChoose();
        }
      }
    });

  }

  /**
   * The limit parameter shadows the field; it is the model's limit, passed in by checkLimit.
   */
  @Override public void onUpToLimit(final int limit) {
    ConnectApplication.getInstance().runOnUIThread(new Runnable() {
      @Override public void run() {
        ToastBean.getInstance()
            .showToast(
                getString(R.string.mc_choose_depart_most,limit));
      }
    });
  }

  @Override public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
    super.onViewStateRestored(savedInstanceState);
    if (savedInstanceState != null) {
      // Falls back to 20 when the saved state lacks the key.
      limit = savedInstanceState.getInt(LIMIT_KEY, 20);
    }
  }

  @Override public void onSaveInstanceState(Bundle outState) {
    // Stored so that onViewStateRestored can read it back.
    outState.putInt(LIMIT_KEY, limit);
    super.onSaveInstanceState(outState);
  }
}
