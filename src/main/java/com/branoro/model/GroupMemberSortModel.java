package com.branoro.model;

import com.branoro.im.sdk.model.Member;

/**
 * A group member with the name, position and pinyin the member list sorts and shows it by.
 */
public class GroupMemberSortModel {

    private Member member;
    private SortModel sortModel;

    public Member getMember() {
        return member;
    }

    public void setMember(Member member) {
        this.member = member;
    }

    public SortModel getSortModel() {
        return sortModel;
    }

    public void setSortModel(SortModel sortModel) {
        this.sortModel = sortModel;
    }
}
