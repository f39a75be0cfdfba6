/*
 * Common view of departments and users: each node reports its type, name, id, code and position,
 * and links upward through getParent and setParent.
 */
package com.branoro.model;

public interface OrganizationNode {
    public static enum NodeType {
        DEPART, USER
    }

    public NodeType getType();

    public String getName();

    public boolean isOnline();

    public String getId();

    public String getCode();

    public OrganizationNode getParent();

    void setParent(OrganizationNode node);

    public CharSequence getPosition();

    public CharSequence getPositionname();
}
