package com.melletix.k9.midea;

/**
 * Mail server settings as the platform's sysconfig/getEmailConfig gives them. The app hands them over
 * as JSON (com.branoro.map.sdk.rest.result.MailConfig.toString), read back here with Gson, so the
 * field names are the same in both.
 */
public class MailConfig {
    private String emailType;
    private String storeServer;
    private String storePort;
    private String storeConnectionSecurity;
    private String transportServer;
    private String transportPort;
    private String transportConnectionSecurity;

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
}
