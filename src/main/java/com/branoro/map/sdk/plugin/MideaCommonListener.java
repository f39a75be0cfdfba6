/*
 * Callback contract for going back, logout, exit, login results from a web page, title, menu and
 * floating-view visibility, and event reports that carry a string map and an action code.
 */
package com.branoro.map.sdk.plugin;

import java.util.HashMap;

public interface MideaCommonListener {

     void goBack();

     void logout();

     void showTitle();

     void hideTitle();

     void h5LoginCallBack(String callBack);

     void exit();

     void showMenu();

     void showFloat();

     void hideFloat();

     void umengEvent(HashMap<String,String> map,int action);

}
