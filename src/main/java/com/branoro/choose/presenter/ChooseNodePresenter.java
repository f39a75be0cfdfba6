package com.branoro.choose.presenter;

import com.branoro.model.OrganizationNode;

import java.util.List;

/**
 * 部门选择的交互
 */
public interface ChooseNodePresenter {

    void selectNode(OrganizationNode node);

    void selectCrumbNode(int index);

    void totalChoose(OrganizationNode m);

    void choose(OrganizationNode m);

    void cancelChoose(OrganizationNode m);

    boolean isChoose(OrganizationNode m);

    boolean canChoose(OrganizationNode m);

    boolean canSelect(OrganizationNode m);

    void navToCurDepart(boolean selectParentDepart);

    boolean preDepart();

    void clearChoose();

    List<OrganizationNode> getChooseNodes();

    void checkLimit();
}
