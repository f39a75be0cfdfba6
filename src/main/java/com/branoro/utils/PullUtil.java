/*
 * Extracts one link from an XML stream: readHtml walks the document with Android's pull parser and
 * returns the href attribute of an item element.
 */
package com.branoro.utils;

import android.util.Xml;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public class PullUtil {
    /**
     * 通过pull解析器，解析xml，返回item标签的href属性
     */
    public static String readHtml(InputStream is) {
        //创建pull解析器
        XmlPullParser pullParser = Xml.newPullParser();
        // Stays empty when no item tag is seen; becomes null if a matching item has no href,
        // because getAttributeValue returns null for a missing attribute.
        String url = "";
        try {
            //解析数据
            pullParser.setInput(is, "UTF-8");
            int eventType = pullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                //解析不同事件
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        //获取当前名称
                        String name = pullParser.getName();
                        //判断name 获取需要解析数据
                        if (name.equalsIgnoreCase("item")) {
                            // Each later item overwrites this, so the result is the href of the
                            // last item element, with the tag name matched case-insensitively.
                            url = pullParser.getAttributeValue(null, "href");
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                }
                // Advancing here is what ends the loop at END_DOCUMENT.
                eventType = pullParser.next();
            }
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return url;
    }
}
