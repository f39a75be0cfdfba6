package com.branoro.common.sdk.util;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Splits a URL into its base, query parameters (in order) and fragment, lets parameters be set or
 * replaced, and puts it back together. Parameter values are kept as they stand in the URL;
 * updateParams URL-encodes the new value, updateParamsWithOutEncode takes it as given.
 * A query inside a hash route ("index.html#/page?a=1") is handled like any other.
 */
public class URLParser {

    private final String base;
    private final String fragment;
    private final Map<String, String> params = new LinkedHashMap<>();

    public URLParser(String url) throws MalformedURLException {
        if (url == null) throw new MalformedURLException("url is null");
        new java.net.URL(url);
        String rest = url;
        int q = rest.indexOf('?');
        String query = null;
        String frag = null;
        if (q >= 0) {
            query = rest.substring(q + 1);
            rest = rest.substring(0, q);
            int h = query.indexOf('#');
            if (h >= 0) {
                frag = query.substring(h + 1);
                query = query.substring(0, h);
            }
        }
        base = rest;
        fragment = frag;
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                if (eq >= 0) {
                    params.put(pair.substring(0, eq), pair.substring(eq + 1));
                } else {
                    params.put(pair, "");
                }
            }
        }
    }

    public URLParser updateParams(String key, String value) {
        try {
            params.put(key, value == null ? "" : URLEncoder.encode(value, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            params.put(key, value);
        }
        return this;
    }

    public URLParser updateParamsWithOutEncode(String key, String value) {
        params.put(key, value == null ? "" : value);
        return this;
    }

    public String toStringWithOutEncode() {
        StringBuilder sb = new StringBuilder(base);
        boolean first = true;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            sb.append(first ? '?' : '&').append(entry.getKey()).append('=').append(entry.getValue());
            first = false;
        }
        if (fragment != null) sb.append('#').append(fragment);
        return sb.toString();
    }
}
