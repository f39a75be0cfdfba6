package com.branoro.commonui.type;

/**
 * Fuction 跳转来源
 */
public enum From {
    MAIN,        //主页面
    WEB,            //WEB页面展示，带标题栏
    WEB_NO_TITLE,    //WEB页面展示，不带标题栏
    WEB_WALLET, //WEB页面展示，普通功能的页面
    DEBUG,        //调试页面
}
