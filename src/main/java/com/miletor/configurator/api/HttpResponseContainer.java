/*
 * Holds one HTTP reply as a status code, header map, cookie string and body text, filled in by
 * HttpRequest. With the defaults of 500 and an empty body, a request that failed before any reply
 * reads as a server error.
 */
package com.miletor.configurator.api;

import android.text.TextUtils;

import com.miletor.configurator.utils.Utils;

import java.io.InputStream;
import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HttpResponseContainer {
    private String cookies;
    private Map<String, List<String>> headers;
    private int mStatusCode = 500;
    private String mBody = "";

    public String getBody() {
        return mBody;
    }

    public String getCookies() {
        return cookies;
    }

    public Map<String, List<String>> getHeaders() {
        return headers;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public void setBody(InputStream inputStream) {
        // Drops every CR and LF, so a body "a\r\nb" is stored as "ab".
        mBody = Utils.convertStreamToString(inputStream).replaceAll("\r", "").replaceAll("\n", "");
    }

    public void setCookies(List<String> cookiesList) {
        if (cookiesList == null) {
            return;
        }
        ArrayList<String> cookieStrings = new ArrayList<>();
        // Keeps the first cookie parsed from each Set-Cookie value and joins them with ";". For
        // example, "a=1; Path=/" and "b=2" give "a=1;b=2". A null list leaves cookies null.
        for (String cookie : cookiesList) {
            cookieStrings.add(HttpCookie.parse(cookie).get(0).toString());
        }
        cookies = TextUtils.join(";", cookieStrings);
    }

    public void setHeaders(Map<String, List<String>> mHeaders) {
        headers = mHeaders;
    }

    public void setStatusCode(int statusCode) {
        mStatusCode = statusCode;
    }

    @Override
    public String toString() {
        return "HttpResponseContainer{mStatusCode=" + mStatusCode + ", mBody='" + mBody + "', cookies='" + cookies + "', headers=" + headers + "}";
    }
}
