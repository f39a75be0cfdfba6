package com.branoro;

import android.support.annotation.NonNull;

/**
 * What the organisation code needs from the application (ConnectApplication implements it): the
 * organisation package server, the login's contact access rules and the platform credentials.
 */
public interface IOrgContext {

    /**
     * Base URL of the organisation package server (organization/orgs, organization/emps).
     */
    @NonNull
    String getOrgServerUrl();

    /**
     * The contact_access privileges of the IM login, a JSON list of ContactAccess.
     */
    @NonNull
    String getContactAccessList();

    void reportException(Exception e);

    String getAccessToken();

    String getBaseAppKey();

    @NonNull
    String getUid();
}
