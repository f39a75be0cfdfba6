package com.branoro.choose.presenter;

import com.branoro.model.OrganizationNode;

import java.util.List;

/**
 * 部门选择的交互
 */
public interface ChooseNodePresenter {

    void selectNode(OrganizationNode node);

    void selectCrumbNode(int index);

    void totalChoose(OrganizationNode node);

    void choose(OrganizationNode node);

    void cancelChoose(OrganizationNode node);

    boolean isChoose(OrganizationNode node);

    boolean canChoose(OrganizationNode node);

    boolean canSelect(OrganizationNode node);

    void navToCurDepart(boolean selectParentDepart);

    boolean preDepart();

    void clearChoose();

    List<OrganizationNode> getChooseNodes();

    void checkLimit();
}
