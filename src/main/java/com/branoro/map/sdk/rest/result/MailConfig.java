/*
 * Holds the store (incoming) and transport (outgoing) settings of a mail account, each kept as a
 * string. The empty constructor leaves every field null, and the seven-argument one fills them
 * all. There are no setters, so the values cannot change after construction.
 */
package com.branoro.map.sdk.rest.result;

import com.google.gson.Gson;

/**
 * Mail server settings from sysconfig/getEmailConfig. toString gives the JSON the mail setup
 * screen reads back.
 */
public class MailConfig {
    private String emailType;
    private String storeServer;
    /**
     * Ports are strings, not numbers, so no parsing or range check happens here.
     */
    private String storePort;
    private String storeConnectionSecurity;
    private String transportServer;
    private String transportPort;
    private String transportConnectionSecurity;

    public MailConfig() {
    }

    /** Settings typed in by hand on the mail setup screen. */
    public MailConfig(String emailType, String storeServer, String storePort, String storeConnectionSecurity,
                      String transportServer, String transportPort, String transportConnectionSecurity) {
        this.emailType = emailType;
        this.storeServer = storeServer;
        this.storePort = storePort;
        this.storeConnectionSecurity = storeConnectionSecurity;
        this.transportServer = transportServer;
        this.transportPort = transportPort;
        this.transportConnectionSecurity = transportConnectionSecurity;
    }

    public String getEmailType() {
        return emailType;
    }

    public String getStoreServer() {
        return storeServer;
    }

    public String getStorePort() {
        return storePort;
    }

    public String getStoreConnectionSecurity() {
        return storeConnectionSecurity;
    }

    public String getTransportServer() {
        return transportServer;
    }

    public String getTransportPort() {
        return transportPort;
    }

    public String getTransportConnectionSecurity() {
        return transportConnectionSecurity;
    }

    @Override
    public String toString() {
        // A new Gson instance serializes every field into a JSON object, and under Gson's default
        // settings any field that is null is left out of the output.
        return new Gson().toJson(this);
    }
}
