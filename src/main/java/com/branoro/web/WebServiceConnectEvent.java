/*
 * Event object carrying whether the connection to the web service is Connected or Disconnected.
 */
package com.branoro.web;

public class WebServiceConnectEvent {

    private ConnectionState state;
    public WebServiceConnectEvent(ConnectionState state){
        this.state = state;
    }

    public ConnectionState getState() {
        return state;
    }

    public enum ConnectionState{
        Connected, Disconnected
    }

}
