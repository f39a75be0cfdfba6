/*
 * Carries one identifier string, set by the constructor and replaceable by the setter; no null or
 * empty check is made on it.
 */
package com.branoro.events;

public class RefreshModuleTaskCountEvent {

    private String identifier;

    public RefreshModuleTaskCountEvent(String identifier) {
        this.identifier = identifier;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }
}
