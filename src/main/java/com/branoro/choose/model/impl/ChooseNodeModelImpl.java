/*
 * Holds the state of a department picker: the node being viewed, the breadcrumb path from the root
 * to that node, the chosen nodes, and the parent ids of those choices. Choosing and cancelling
 * keep the chosen list and the parent-id list in step. canChoose consults both lists, together
 * with the limit, to decide whether a node may still be checked. Children are read from
 * OrganizationBean on the calling thread.
 */
package com.branoro.choose.model.impl;

import com.branoro.bean.OrganizationBean;
import com.branoro.choose.model.ChooseNodeModel;
import com.branoro.model.OrganizationNode;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChooseNodeModelImpl implements ChooseNodeModel {

  //目前显示的界面
  private OrganizationNode     curNode;
  //当前路径的所有节点 第一个是根节点 最后一个是当前节点
  private List<OrganizationNode> crumbNodes;
  //已选择的节点,全列表
  private List<OrganizationNode> chooseNodes;
  //已选择的组织列表，即含有子结点被选择的的组织的ID
  private List<String>         chooseNodeIds;
  /**
   * Stays 0 until setLimit is called, and canChoose treats 0 as a full selection.
   */
  private int                   limit;

  public ChooseNodeModelImpl(){
    chooseNodes = new ArrayList<>();
    chooseNodeIds = new ArrayList<>();

  }

  public OrganizationNode getCurNode( ) {
    return curNode;
  }

  @Override
  public void setCurNode(OrganizationNode node) {
    this.curNode = node;
    updateCrumbs(node);
  }

  /**
   * The first call walks parent links from node up to the root and reverses the result, giving
   * root first. On later calls, if node is already on the trail, everything after it is dropped:
   * trail A,B,C,D with node B leaves A,B. Otherwise node is appended after the current end.
   */
  private void updateCrumbs(OrganizationNode node) {
    if(crumbNodes == null){
      crumbNodes = new ArrayList<>();
      OrganizationNode n = node;
      while (n != null){
        crumbNodes.add(n);
        n = n.getParent();
      }
      Collections.reverse(crumbNodes);
    }else {
      int index = crumbNodes.indexOf(node);
      if(index != -1){
        for(int i = crumbNodes.size()-1; i>index; i--) {
          crumbNodes.remove(i);
        }
      }else {
        crumbNodes.add(node);
      }
    }
  }

  @Override
  public List<OrganizationNode> getChooseNodes() {
    return chooseNodes;
  }

  @Override public void setChooseNodes(List<OrganizationNode> nodes) {
    // Keeps the caller's list itself rather than a copy, and rebuilds the parent ids from it.
    chooseNodes = nodes;
    chooseNodeIds.clear();
    for (OrganizationNode n : nodes) {
      if (n.getParent() != null) {
        chooseNodeIds.add(n.getParent().getId());
      }
    }
  }

  @Override
  public OrganizationNode getCrumbNode(int index) {
    return crumbNodes.get(index);
  }

  @Override public List<OrganizationNode> getCrumbNodes() {
    return crumbNodes;
  }

  @Override
  public boolean totalChoose(OrganizationNode node) {
    // Toggles the node: a chosen node is removed, and any other node is added only if canChoose
    // allows it.
    if(chooseNodes.contains(node)){
      return cancelChoose(node);
    }
    return choose(node);
  }

  @Override
  public boolean cancelChoose(OrganizationNode node) {
    if(!chooseNodes.contains(node)){
      return false;
    }
    chooseNodes.remove(node);
    if(node.getParent() != null && chooseNodeIds.contains(node.getParent().getId())){
      // List.remove(Object) drops a single occurrence. So with two chosen siblings under parent P,
      // the id P stays until both siblings are cancelled.
      chooseNodeIds.remove(node.getParent().getId());
    }
    return true;
  }

  @Override
  public boolean choose(OrganizationNode node) {
    if(!canChoose(node)){
      return false;
    }
    chooseNodes.add(node);
    if(node.getParent() != null){
      // One parent id is added per chosen child, so duplicates are expected and act as a count.
      chooseNodeIds.add(node.getParent().getId());
    }
    return true;
  }

  @Override
  public List<OrganizationNode> getChildNode(OrganizationNode node) {
    List<OrganizationNode> nodes;
    try {
      nodes = OrganizationBean.getInstance( ).getChildrenDepart(node);
    } catch (SQLException e) {
      e.printStackTrace( );
      // A failed query is shown as an empty department rather than an error.
      nodes = new ArrayList<OrganizationNode>();
    }
    return nodes;
  }

  @Override
  public OrganizationNode preDepart() {

    OrganizationNode node = null;
    // At the root, which has no parent, nothing changes and null is returned. The crumb trail is
    // not touched here; it is trimmed when the caller selects the returned node.
    if(curNode != null && curNode.getParent() != null){
      curNode = curNode.getParent();
      node = curNode;
    }
    return node;
  }

  @Override
  public boolean isChoose(OrganizationNode node) {
    return chooseNodes.contains(node);
  }

  @Override
  public boolean canChoose(OrganizationNode node) {
    // A department that already has a chosen child cannot itself be chosen. Only direct parents
    // are recorded, so grandparents are not blocked.
    if(chooseNodeIds.contains(node.getId())){
      return false;
    }
    // At the limit, only nodes that are already chosen pass, so they can still be unchecked. With
    // limit 3 and 3 chosen, a new node gets false and a chosen one gets true.
    if(chooseNodes.size() >= limit){
      return chooseNodes.contains(node);
    }
    return true;
  }

  @Override
  public boolean canSelect(OrganizationNode node) {
    return !chooseNodes.contains(node);
  }

  @Override
  public void clearChoose() {
    chooseNodes.clear();
    chooseNodeIds.clear();
  }

  @Override
  public void setLimit(int limit) {
    this.limit = limit;
  }

  @Override
  public int getLimit() {
    return limit;
  }
}
