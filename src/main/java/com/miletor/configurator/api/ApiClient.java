package com.miletor.configurator.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import b.a.a.f;
import b.a.a.g;

import com.miletor.configurator.enums.RequestTag;

import d.a0;
import d.c0;
import d.d0;
import d.e0;
import d.y;

import java.io.InputStream;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/**
 * Static helpers that send one blocking request per call. Each call is registered under its tag,
 * so a new request with the same tag cancels the one still in flight.
 */
public class ApiClient {
    public final static String TAG = ApiClient.class.getSimpleName();
    private static a0 client;
    private static f gson;
    private static HashMap<String, d.f> requests;

    // Headers come as name/value pairs
    private static c0.a_2 addHeaders(c0.a_2 requestBuilder, String... headers) {

        if (headers != null && headers.length > 0) {
            for (int i = 0; i < headers.length; i += 2) {
                if (!TextUtils.isEmpty(headers[i]) && !TextUtils.isEmpty(headers[i + 1])) {
                    requestBuilder.a(headers[i], headers[i + 1]);
                }
            }
        }

        return requestBuilder;
    }

    /**
     * Only non-empty tags are tracked. A later call with the same tag replaces the stored entry.
     */
    public static void addRequest(String requestTag, d.f request) {
        if (requests != null && !TextUtils.isEmpty(requestTag)) {
            requests.put(requestTag, request);
        }
    }

    public static void cancelRequest(RequestTag requestTag) {
        cancelRequest(requestTag.getValue());
    }

    /**
     * Cancels the call stored under this tag and forgets it. Unknown, empty or null tags do
     * nothing.
     */
    public static void cancelRequest(String requestTag) {
        if (requests != null && !TextUtils.isEmpty(requestTag) && requests.containsKey(requestTag)) {
            if (requests.get(requestTag) != null) {
                requests.get(requestTag).cancel();
                requests.remove(requestTag);
            }
        }
    }

    public static String doDelete(String url, RequestTag requestTag, d0 requestBody, String... headers) {
        return doDelete(url, requestTag.getValue(), requestBody, headers);
    }

    /**
     * Returns the response body only when the response reports success. Any failure or exception
     * gives null, so callers cannot tell a network error from an error status.
     */
    public static String doDelete(String url, String requestTag, d0 requestBody,  String... headers) {
        d.f call = null;

        try {
            // Cancelling first means only the newest request per tag can finish. Sharing a tag
            // across unrelated screens makes them cancel each other.
            cancelRequest(requestTag);

            c0.a_2 requestBuilder = new c0.a_2();
            requestBuilder.n(requestTag);
            Log.d(TAG, "### doDelete url " + url);
            requestBuilder.o(url);

            requestBuilder = addHeaders(requestBuilder, headers);

            // With no body given, the builder's no-argument form is used in place of the body
            // form.
            if (requestBody != null) {
                requestBuilder.d(requestBody);
            } else {
                requestBuilder.c();
            }

            c0 request = requestBuilder.b();

            call = getOkHttpClient().u(request);
            addRequest(requestTag, call);

            e0 response = call.p();
            if (!response.H()) {
                return null;
            }
            return response.p().C();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String doGet(String url, RequestTag requestTag, String... headers) {
        return doGet(url, requestTag.getValue(), headers);
    }

    /**
     * Same tag, cancel and null-on-failure rules as doDelete.
     */
    public static String doGet(String url, String requestTag, String... headers) {
        d.f call = null;

        try {
            cancelRequest(requestTag);

            c0.a_2 requestBuilder = new c0.a_2();
            requestBuilder.n(requestTag);
            Log.d(TAG, "### doGet url " + url);
            requestBuilder.o(url);

            requestBuilder = addHeaders(requestBuilder, headers);

            requestBuilder.f();

            c0 request = requestBuilder.b();

            call = getOkHttpClient().u(request);
            addRequest(requestTag, call);

            e0 response = call.p();
            Log.d(TAG, "### 4 ");
            if (!response.H()) {
                Log.d(TAG, "### 5 ");
                return null;
            }

            String result = response.p().C();

            // Closed only after the body has been read into a string. Closing first would leave
            // nothing to read.
            response.close();

            Log.d(TAG, "### 6 ");
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "### err ");
        }
        return null;
    }

    public static Bitmap doGetAsBitmap(String url, RequestTag requestTag, String... headers) {
        return doGetAsBitmap(url, requestTag.getValue(), headers);
    }

    /**
     * Returns null for an unsuccessful response, a decode exception or any other exception.
     */
    public static Bitmap doGetAsBitmap(String url, String requestTag, String... headers) {
        d.f call = null;

        try {
            cancelRequest(requestTag);

            c0.a_2 requestBuilder = new c0.a_2();
            requestBuilder.n(requestTag);
            Log.d(TAG, "### doGetAsBitmap url " + url);
            requestBuilder.o(url);

            requestBuilder = addHeaders(requestBuilder, headers);

            requestBuilder.f();

            c0 request = requestBuilder.b();

            call = getOkHttpClient().u(request);
            addRequest(requestTag, call);

            e0 response = call.p();
            if (!response.H()) {
                return null;
            }

            Bitmap result;
            try {
                // The stream is decoded before anything closes the response. The response is never
                // closed here.
                result = BitmapFactory.decodeStream(response.p().p());

                return result;
            } catch (Exception ex) {
                Log.e(TAG, "doGetAsBitmap " + ex.getMessage());

                ex.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String doPost(String url, RequestTag requestTag, d0 requestBody, String... headers) {
        return doPost(url, requestTag.getValue(), requestBody, headers);
    }

    /**
     * Unlike the other verbs, a non-empty body is returned whatever the status code, so error
     * bodies reach the caller. An empty body always ends in null.
     */
    public static String doPost(String url, String requestTag, d0 requestBody, String... headers) {
        d.f call = null;

        try {
            cancelRequest(requestTag);

            c0.a_2 requestBuilder = new c0.a_2();
            requestBuilder.n(requestTag);
            Log.d(TAG, "### doPost url " + url);
            requestBuilder.o(url);

            requestBuilder = addHeaders(requestBuilder, headers);

            requestBuilder.j(requestBody);
            c0 request = requestBuilder.b();

            call = getOkHttpClient().u(request);
            addRequest(requestTag, call);

            e0 response = call.p();

            String result = response.p().C();

            response.close();

            if (!TextUtils.isEmpty(result)) {
                return result;
            }
            if (!response.H()) {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Not tagged unless requestTag is given, and never cancels or registers a call. The returned
     * stream belongs to the caller, who must close it.
     */
    public static InputStream doPostStream(String url, String requestTag) {
        try {
            c0 request = null;
            if (requestTag == null) {
                c0.a_2 requestBuilder = new c0.a_2();
                requestBuilder.o(url);
                request = requestBuilder.b();
            } else {
                c0.a_2 requestBuilder = new c0.a_2();
                requestBuilder.o(url);
                requestBuilder.n(requestTag);
                request = requestBuilder.b();
            }

            d.f call = getOkHttpClient().u(request);

            e0 response = call.p();
            if (!response.H()) {
                return null;
            }

            return response.p().p();
        } catch (Exception e) {
        }
        return null;
    }

    public static String doPut(String url, RequestTag requestTag, d0 requestBody, String... headers) {
        return doPut(url, requestTag.getValue(), requestBody, headers);
    }

    /**
     * The body is attached only when one is given. Otherwise the builder is built without that
     * step.
     */
    public static String doPut(String url, String requestTag, d0 requestBody, String... headers) {
        d.f call = null;

        try {
            cancelRequest(requestTag);

            c0.a_2 requestBuilder = new c0.a_2();
            requestBuilder.n(requestTag);
            Log.d(TAG, "### doPut url " + url);
            requestBuilder.o(url);

            requestBuilder = addHeaders(requestBuilder, headers);

            if (requestBody != null) {
                requestBuilder.k(requestBody);
            }

            c0 request = requestBuilder.b();

            call = getOkHttpClient().u(request);
            addRequest(requestTag, call);

            e0 response = call.p();
            if (!response.H()) {
                return null;
            }
            String result = response.p().C();

            response.close();

            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static f getGson() {
        if (gson == null) gson = new g().b();

        return gson;
    }

    public static a0 getOkHttpClient() {
        return getOkHttpClient(false);
    }

    /**
     * Asking for a long timeout rebuilds the shared client and replaces it for every later caller.
     * It also resets the tag map, so earlier in-flight calls can no longer be cancelled by tag.
     * Both paths use the same 15-second values.
     */
    public static a0 getOkHttpClient(boolean isLongTimeout) {
        if (client == null || isLongTimeout) {
            a0.a_2 newOkHttpBuilder = new a0.a_2();
            newOkHttpBuilder.b(15L, TimeUnit.SECONDS);
            newOkHttpBuilder.H(15L, TimeUnit.SECONDS);
            newOkHttpBuilder.G(15L, TimeUnit.SECONDS);

            client = newOkHttpBuilder.a();
            requests = new HashMap<>();
        }

        return client;
    }

    /**
     * Logs each request and its response. The elapsed time is converted from nanoseconds to
     * milliseconds, e.g. 2,500,000 ns gives 2.5ms.
     */
    public static class LoggingInterceptor implements y {

        @Override
        public e0 intercept(y.a_2 chain) {
            c0 request = chain.b();

            long t1 = System.nanoTime();
            android.util.Log.e("", "Log: " + String.format("Sending request %s on %s%n%s",
                    request.i(), chain.c(), request.e()));

            e0 response = chain.a(request);

            long t2 = System.nanoTime();
            android.util.Log.e("", "Log: " + String.format("Received response for %s in %.1fms%n%s",
                    response.O().i(), (t2 - t1) / 1e6d, response.G()));

            return response;
        }
    }

}
