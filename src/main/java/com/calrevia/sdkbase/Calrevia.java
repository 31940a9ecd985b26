/*
 * Fetches a URL with a blocking HTTP GET and returns the body decoded as UTF-8. A non-200 status
 * or an I/O failure is logged and gives null.
 */
package com.calrevia.sdkbase;

import com.calrevia.sdkbase.util.JoyLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Calrevia {

    /**
     * An HTTP GET that blocks until the answer is read: the body, or null when the request fails.
     */
    public static String doGet(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Both timeouts are 10 seconds, so a stalled server ends in an IOException, which is
            // caught below, rather than waiting without limit.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                JoyLogger.e(Calrevia.class, "doGet " + url + " answered " + connection.getResponseCode());
                return null;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream input = connection.getInputStream()) {
                // Copies in 4 KB chunks until read returns -1, and decodes only once the whole
                // body is collected, so a multi-byte character split across two chunks still
                // decodes.
                byte[] buffer = new byte[4096];
                int read;
                while ((read = input.read(buffer)) != -1) {
                    body.write(buffer, 0, read);
                }
            }
            return body.toString("UTF-8");
        } catch (IOException e) {
            JoyLogger.e(Calrevia.class, "doGet " + url, e);
            return null;
        } finally {
            // Runs on every path, the early null returns included, so the connection is released
            // whether or not a body was read.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
