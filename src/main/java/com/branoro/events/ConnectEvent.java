/*
 * The outer class has no members of its own and only nests GroupDeleteEvent, which carries one
 * OrganizationNode fixed at construction and has no setter.
 */
package com.branoro.events;

import com.branoro.model.OrganizationNode;

public class ConnectEvent {

    public static class GroupDeleteEvent {

        private OrganizationNode organizationNode;

        public GroupDeleteEvent(OrganizationNode organizationNode) {
            this.organizationNode = organizationNode;
        }

        public OrganizationNode getOrganizationNode() {
            return organizationNode;
        }
    }
}
