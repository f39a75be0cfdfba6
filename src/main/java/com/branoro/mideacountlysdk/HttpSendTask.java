/*
 * A Runnable that POSTs one form-encoded message to serverUrl plus "/actions/sendmsg" and only
 * logs the outcome. run opens the connection through openConnection, writes the body, reads the
 * whole response and then checks the HTTP status. A status of 200 is followed by a check of the
 * JSON errorCode field. Nothing is retried or returned: every failure ends in a log line, and the
 * finally block always closes the stream and disconnects.
 */
package com.branoro.mideacountlysdk;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpSendTask implements Runnable {

    private static final int READ_TIMEOUT = 30000;
    private static final int CONNECT_TIMEOUT = 30000;
    private String message;
    private String serverUrl;

    public HttpSendTask(String message, String serverUrl) {
        this.message = message;
        this.serverUrl = serverUrl;
    }

    @Override
    public void run() {
        String url = serverUrl + "/actions/sendmsg";
        // Logged whatever the value of Countly.isDebug.
        Log.d("USER_ACTION", "eventData:" + url);
        BufferedInputStream bis = null;
        URLConnection connection = null;
        try {
            connection = openConnection(url);
            connection.connect();
            DataOutputStream out = new DataOutputStream(connection.getOutputStream());
            // writeBytes keeps only the low byte of each char, which fits the ASCII, URL-encoded
            // body Countly builds.
            out.writeBytes(message);
            out.flush();
            out.close();
            // For HTTP status 400 and above, getInputStream throws, so such responses end in the
            // IOException branch and never reach the status check below.
            bis = new BufferedInputStream(connection.getInputStream());
            ByteArrayOutputStream bos = new ByteArrayOutputStream(256);
            int anInt;
            while ((anInt = bis.read()) != -1) {
                bos.write(anInt);
            }
            // The status is read only after the body has been fully consumed.
            int responseCode = ((HttpURLConnection) connection).getResponseCode();
            Log.d("USER_ACTION", "responseCode:" + responseCode);
            if (responseCode == HttpURLConnection.HTTP_OK) {
                try {
                    JSONObject jsonObject = new JSONObject(bos.toString("UTF-8"));
                    // A reply counts as success only when the JSON errorCode is "200", compared
                    // without regard to case; a missing errorCode gives "" and is logged as fail.
                    if (jsonObject.optString("errorCode").equalsIgnoreCase("200")) {
                        if (Countly.isDebug)
                            Log.d("USER_ACTION", "success:" + jsonObject.toString());
                    } else {
                        if (Countly.isDebug)
                            Log.d("USER_ACTION", "fail:" + jsonObject.toString());
                    }
                } catch (JSONException exception) {
                    exception.printStackTrace();
                }
            }
        } catch (IOException e) {
            Log.e("USER_ACTION", "IOException:" + e.getMessage());
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            Log.e("USER_ACTION", "NoSuchAlgorithmException:" + e.getMessage());
            e.printStackTrace();
        } catch (KeyManagementException e) {
            Log.e("USER_ACTION", "KeyManagementException:" + e.getMessage());
            e.printStackTrace();
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException ignore) {
                }
            }
            // The disconnect releases the connection even when connect or write failed partway.
            if (connection != null && connection instanceof HttpURLConnection) {
                ((HttpURLConnection) connection).disconnect();
            }
        }
    }

    /**
     * Sets 30-second connect and read timeouts, and enables output so run can write the body. The
     * cast assumes an HTTP or HTTPS URL.
     */
    URLConnection openConnection(String urlString) throws IOException, NoSuchAlgorithmException, KeyManagementException {
        URL url = new URL(urlString);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(CONNECT_TIMEOUT);
        connection.setReadTimeout(READ_TIMEOUT);
        connection.setUseCaches(false);
        connection.setDoInput(true);
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
        return connection;
    }
}
