package com.branoro.common.sdk.util;

import static org.junit.Assert.assertEquals;

import java.net.MalformedURLException;

import org.junit.Test;

/**
 * Package, menu and H5 URLs get parameters set before they are opened (appKey, token, username,
 * sid): URLParser.updateParams encodes the value, updateParamsWithOutEncode takes it as it is,
 * and toStringWithOutEncode puts the URL back together. URL.getDownloadUrl turns a server path
 * into a full URL and leaves a full URL alone (AppSnapshotAdapter applies it twice).
 */
public class URLParserTest {

    @Test
    public void setsAndReplacesParameters() throws Exception {
        URLParser parser = new URLParser("https://host:8443/organization/orgs?appKey=old&v=2#top");
        parser.updateParams("appKey", "a b&c");
        parser.updateParams("token", "t1");
        assertEquals("https://host:8443/organization/orgs?appKey=a+b%26c&v=2&token=t1#top",
                parser.toStringWithOutEncode());
    }

    @Test
    public void withOutEncodeKeepsValueAndExistingEncoding() throws Exception {
        URLParser parser = new URLParser("http://h/news/articleDetail?id=1&title=a%20b");
        parser.updateParamsWithOutEncode("token", "x/y=z");
        parser.updateParamsWithOutEncode("id", "2");
        assertEquals("http://h/news/articleDetail?id=2&title=a%20b&token=x/y=z",
                parser.toStringWithOutEncode());
    }

    @Test
    public void urlWithoutQueryAndHashRoute() throws Exception {
        URLParser parser = new URLParser("http://h/app/index.html");
        parser.updateParams("username", "u1");
        assertEquals("http://h/app/index.html?username=u1", parser.toStringWithOutEncode());

        URLParser route = new URLParser("http://h/app/index.html#/detail?sid=3");
        route.updateParams("sid", "4");
        assertEquals("http://h/app/index.html#/detail?sid=4", route.toStringWithOutEncode());
    }

    @Test(expected = MalformedURLException.class)
    public void rejectsWhatIsNoUrl() throws Exception {
        new URLParser("/user/captcha?x=1");
    }

    @Test
    public void downloadUrl() {
        URL.initUrl("https://mam.example/mam-api");
        assertEquals("https://mam.example/mam-api/upload/icon.png", URL.getDownloadUrl("/upload/icon.png"));
        assertEquals("https://mam.example/mam-api/upload/icon.png",
                URL.getDownloadUrl(URL.getDownloadUrl("upload/icon.png")));
        assertEquals("http://cdn/x.png", URL.getDownloadUrl("http://cdn/x.png"));
    }
}
