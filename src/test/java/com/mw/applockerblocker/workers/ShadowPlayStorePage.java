package com.mw.applockerblocker.workers;

import org.jsoup.Jsoup;
import org.jsoup.helper.HttpConnection;
import org.jsoup.nodes.Document;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Keeps tests off the network: a Jsoup fetch returns the local document in {@link #html} and
 * records the requested address.
 */
@Implements(HttpConnection.class)
public class ShadowPlayStorePage {
    public static String html = "";
    public static String requestedUrl;

    @RealObject
    private HttpConnection connection;

    @Implementation
    protected Document get() {
        requestedUrl = connection.request().url().toString();
        return Jsoup.parse(html);
    }
}
