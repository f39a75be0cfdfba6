/*
 * Connects the picker view to a model it builds itself, running navigation in the background and
 * choice toggles on the caller's thread. Navigation goes through selectNode, which accepts only
 * department nodes: it moves the model's current node and crumb trail, then pushes the children
 * and crumbs to the view. navToCurDepart opens the picker at the signed-in user's department
 * chain. totalChoose, choose and cancelChoose each end with view.refreshNodes.
 */
package com.branoro.choose.presenter.impl;

import com.branoro.ConnectApplication;
import com.branoro.bean.OrganizationBean;
import com.branoro.choose.model.ChooseNodeModel;
import com.branoro.choose.model.impl.ChooseNodeModelImpl;
import com.branoro.choose.presenter.ChooseNodePresenter;
import com.branoro.choose.view.ChooseNodeView;
import com.branoro.im.sdk.MIMClient;
import com.branoro.model.OrganizationNode;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class ChooseNodePresenterImpl implements ChooseNodePresenter {

  private ChooseNodeView  view;
  private ChooseNodeModel model;

  /**
   * The limit is fixed at construction, and the model belongs to this presenter alone.
   */
  public ChooseNodePresenterImpl(ChooseNodeView view, int limit){
    this.view = view;
    model = new ChooseNodeModelImpl();
    model.setLimit(limit);
  }

  @Override public void selectNode(final OrganizationNode node) {
    ConnectApplication.getInstance( ).doInBackground(new Runnable() {
      @Override public void run() {

        // Null and non-department nodes are ignored, which leaves the view as it is. The order
        // matters: setCurNode updates the crumbs before getCrumbNodes reads them.
        if(node != null && OrganizationNode.NodeType.DEPART == node.getType()){
          model.setCurNode(node);
          view.showCurNode(model.getChildNode(node));
          view.showCurCrumbs(model.getCrumbNodes( ));
        }
      }
    });
  }

  @Override public void selectCrumbNode(int index) {
    // The index is a crumb position, and selecting that node trims the trail back to it through
    // updateCrumbs.
    selectNode(model.getCrumbNode(index));
  }

  @Override
  public void totalChoose(OrganizationNode node) {
    model.totalChoose(node);
    view.refreshNodes( );
  }

  @Override
  public void choose(OrganizationNode node) {
    model.choose(node);
    view.refreshNodes( );
  }

  @Override
  public void cancelChoose(OrganizationNode node) {
    model.cancelChoose(node);
    view.refreshNodes( );
  }

  @Override
  public boolean isChoose(OrganizationNode node) {
    return model.isChoose(node);
  }

  @Override
  public boolean canChoose(OrganizationNode node) {
    return model.canChoose(node);
  }

  @Override
  public boolean canSelect(OrganizationNode node) {
    return model.canSelect(node);
  }

  @Override public void navToCurDepart(final boolean selectParentDepart) {
    Observable
        .create(new ObservableOnSubscribe<List<OrganizationNode>>() {
          @Override public void subscribe(ObservableEmitter<List<OrganizationNode>> e)
              throws Exception {
            String uid = ConnectApplication.getInstance().getLastUid();
            String appKey = MIMClient.getAppKey();
            // Runs on the io scheduler. The map step treats the fetched department list as ordered
            // from top to bottom.
            e.onNext(OrganizationBean.getInstance().getCurUserDeptList(uid, appKey));
            e.onComplete();
          }
        })
        .subscribeOn(Schedulers.io()).map(new Function<List<OrganizationNode>, Object>() {
          @Override public Object apply(List<OrganizationNode> organizationNodes)
              throws Exception {
            return setParents(organizationNodes);
          }

          // Links the list into a chain: the first node's parent becomes the tree root, and each
          // later node's parent is the node before it. For [A, B], B's parent is A and A's parent
          // is the root. Returns the last, deepest node; an empty list makes get(-1) throw, which
          // ends in the error consumer.
          public OrganizationNode setParents(List<OrganizationNode> nodes) throws Exception {
            int i = 0;
            for (OrganizationNode departmentNode : nodes) {
              if (i == 0) {
                departmentNode.setParent(OrganizationBean.getInstance().getRoot());
              } else {
                departmentNode.setParent(nodes.get(i - 1));
              }
              i++;
            }
            return nodes.get(i - 1);
          }
        })
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer<Object>() {
          @Override public void accept(Object o) throws Exception {
            selectResult((OrganizationNode) o);
          }

          public void selectResult(OrganizationNode o) throws Exception {
            // With selectParentDepart set, the parent of the user's department is opened, so the
            // user's own department appears as a row. When that parent is null, the department
            // itself is opened.
            if (selectParentDepart && o.getParent() != null) {
              selectNode(o.getParent());
            } else {
              selectNode(o);
            }
          }
        }, new Consumer<Throwable>() {
          @Override public void accept(Throwable throwable) throws Exception {
            // The department chain could not be loaded; stay on the current level.
          }
        });
  }

  /**
   * 回退到上一级部门
   *
   * @return 是否成功回退到上一级部门
   */
  @Override
  public boolean preDepart() {
    // Moves the model's current node up one level; the trail is trimmed when selectNode sets that
    // node again.
    OrganizationNode node = model.preDepart();
    if(node != null){
      selectNode(node);
      return true;
    }
    return false;
  }

  @Override
  public void clearChoose() {
    // Unlike the toggles, this does not refresh the view, so callers must redraw it themselves.
    model.clearChoose();
  }

  @Override
  public List<OrganizationNode> getChooseNodes() {
    return model.getChooseNodes();
  }

  @Override public void checkLimit( ) {
    // Warns once the chosen count reaches the limit, except when the limit is 1, where no toast is
    // shown. With limit 5, checking the fifth node shows the toast, and unchecking back to four
    // does not.
    if(model.getLimit() != 1 && model.getChooseNodes( ) != null && model.getChooseNodes( ).size() >= model.getLimit( )){
      view.onUpToLimit(model.getLimit( ));
    }
  }
}
