package com.branoro.choose.model;

import com.branoro.model.OrganizationNode;

import java.util.List;

/**
 * 部门选择的数据：当前层级、路径（面包屑）和已选择的节点
 */
public interface ChooseNodeModel {

    void setCurNode(OrganizationNode node);

    List<OrganizationNode> getChooseNodes();

    void setChooseNodes(List<OrganizationNode> nodes);

    OrganizationNode getCrumbNode(int index);

    List<OrganizationNode> getCrumbNodes();

    boolean totalChoose(OrganizationNode node);

    boolean cancelChoose(OrganizationNode node);

    boolean choose(OrganizationNode node);

    List<OrganizationNode> getChildNode(OrganizationNode node);

    OrganizationNode preDepart();

    boolean isChoose(OrganizationNode node);

    boolean canChoose(OrganizationNode node);

    boolean canSelect(OrganizationNode node);

    void clearChoose();

    void setLimit(int limit);

    int getLimit();
}
