/*
 * Sends GET and POST requests over HttpURLConnection. Each request carries the stand API key, the
 * access token and any stored cookies from Settings. Status, headers or cookies, and body are
 * collected into an HttpResponseContainer. Both methods return a container even on failure: an
 * IOException is printed and the container keeps whatever was set before it, so a refused
 * connection reads as status 500 with an empty body.
 */
package com.miletor.configurator.api;

import com.miletor.configurator.utils.Log;
import com.miletor.configurator.utils.Settings;
import com.miletor.configurator.utils.Utils;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpRequest {
    private Settings mSettings;

    public HttpRequest(Settings settings) {
        mSettings = settings;
    }

    /**
     * Sends the stored cookie string as one Cookie header; with none stored, no header is added.
     */
    private void setCookies(HttpURLConnection connection) {
        String cookieString = mSettings.getCookies();
        if (cookieString != null) {
            connection.setRequestProperty("Cookie", cookieString);
        }
    }

    public HttpResponseContainer doGet(String url) {
        Log.d("### Fetching " + url);
        HttpResponseContainer response = new HttpResponseContainer();
        HttpURLConnection urlConnection = null;

        try {
            urlConnection = (HttpURLConnection) new URL(url).openConnection();
            // The connect timeout is 15 s and the read timeout 150 s, both given in milliseconds.
            urlConnection.setConnectTimeout(15000);
            urlConnection.setReadTimeout(150000);
            urlConnection.setRequestProperty("User-Agent", "");
            urlConnection.setRequestProperty("x-api-key", "<STAND_API_KEY>");
            urlConnection.setRequestProperty("access-token", mSettings.getAccessToken());
            setCookies(urlConnection);
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoInput(true);
            urlConnection.connect();

            // Status and headers are recorded before the body because getInputStream throws for
            // statuses of 400 and above. A 401, for example, leaves status 401 with an empty body,
            // which WasteItAsyncTask then acts on.
            response.setStatusCode(urlConnection.getResponseCode());
            response.setHeaders(urlConnection.getHeaderFields());

            if (urlConnection.getInputStream() != null) {
                response.setBody(urlConnection.getInputStream());
                Log.d("### set bodyy" + response.getBody());
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // disconnect runs after the body has already been read into a String, so nothing is
            // lost by closing.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return response;
    }

    public HttpResponseContainer doPost(String url, String data) {
        HttpResponseContainer response = new HttpResponseContainer();
        HttpURLConnection urlConnection = null;

        try {
            System.out.println("### Posting " + url);

            // No timeouts are set here, unlike doGet, so the connection keeps HttpURLConnection's
            // defaults.
            urlConnection = (HttpURLConnection) new URL(url).openConnection();
            urlConnection.setRequestProperty("User-Agent", "");
            urlConnection.setRequestProperty("x-api-key", "<STAND_API_KEY>");
            urlConnection.setRequestProperty("access-token", mSettings.getAccessToken());
            setCookies(urlConnection);
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.connect();

            DataOutputStream output = new DataOutputStream(urlConnection.getOutputStream());
            // writeBytes keeps only the low byte of each char, so data must be ASCII, for example
            // JSON with non-ASCII text escaped.
            output.writeBytes(data);
            output.flush();
            output.close();

            System.out.println("### Status code " + urlConnection.getResponseCode());

            response.setStatusCode(urlConnection.getResponseCode());
            // Of the response headers, only Set-Cookie is kept here.
            response.setCookies(urlConnection.getHeaderFields().get("Set-Cookie"));
            response.setBody(urlConnection.getInputStream());

            // The stream was already consumed by setBody, so this second read sees what remains of
            // it. The body itself, which carries the access token, stays out of the log.
            Log.d("### input stream", Utils.convertStreamToString(urlConnection.getInputStream()));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return response;
    }
}
