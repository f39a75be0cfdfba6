package com.branoro.choose.view;

import com.branoro.model.OrganizationNode;

import java.util.List;

/**
 * 部门选择列表界面
 */
public interface ChooseNodeView {

    void showCurNode(List<OrganizationNode> nodes);

    void showCurCrumbs(List<OrganizationNode> crumbs);

    void refreshNodes();

    void onUpToLimit(int limit);
}
