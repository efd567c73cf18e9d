/*
 * Runs blocking HTTP calls through one shared OkHttp client and returns the reply as a String,
 * Bitmap or stream, or null on a failed status or any caught exception. Each tagged call first
 * cancels the call stored under the same tag, then registers itself in the requests map, so at
 * most one call per tag stays live. The map is created together with the client in
 * getOkHttpClient, so tag tracking starts once a client has been built. Calls use execute on the
 * calling thread, so callers must stay off the Android main thread.
 */
package com.miletor.configurator.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import com.miletor.configurator.enums.RequestTag;
import com.miletor.configurator.utils.Const;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.Interceptor;
import okhttp3.Call;
import java.io.IOException;

import java.io.InputStream;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class ApiClient {
    public final static String TAG = ApiClient.class.getSimpleName();
    /**
     * Shared client. It stays null until getOkHttpClient first builds it, and it is replaced
     * whenever a long-timeout client is requested.
     */
    private static OkHttpClient client;
    private static Gson gson;
    /**
     * Latest Call for each request tag. addRequest and cancelRequest do nothing while this map is
     * still null.
     */
    private static HashMap<String, Call> requests;

    // Headers come as name/value pairs
    private static Request.Builder addHeaders(Request.Builder requestBuilder, String... headers) {

        if (headers != null && headers.length > 0) {
            // Steps by two so headers[i] is a name and headers[i + 1] its value, which means
            // callers must pass an even count. A pair whose name or value is empty or null is
            // skipped, e.g. ("Accept", "", "X-A", "1") adds only X-A: 1.
            for (int i = 0; i < headers.length; i += 2) {
                if (!TextUtils.isEmpty(headers[i]) && !TextUtils.isEmpty(headers[i + 1])) {
                    requestBuilder.addHeader(headers[i], headers[i + 1]);
                }
            }
        }

        return requestBuilder;
    }

    public static void addRequest(String requestTag, Call request) {
        // An empty tag is never stored, so such a call can't be cancelled by tag later. Putting an
        // existing tag replaces the earlier call.
        if (requests != null && !TextUtils.isEmpty(requestTag)) {
            requests.put(requestTag, request);
        }
    }

    public static void cancelRequest(RequestTag requestTag) {
        cancelRequest(requestTag.getValue());
    }

    public static void cancelRequest(String requestTag) {
        // Cancelling also removes the entry, so a second cancel with the same tag does nothing.
        if (requests != null && !TextUtils.isEmpty(requestTag) && requests.containsKey(requestTag)) {
            if (requests.get(requestTag) != null) {
                requests.get(requestTag).cancel();
                requests.remove(requestTag);
            }
        }
    }

    public static String doDelete(String url, RequestTag requestTag, RequestBody requestBody, String... headers) {
        return doDelete(url, requestTag.getValue(), requestBody, headers);
    }

    public static String doDelete(String url, String requestTag, RequestBody requestBody,  String... headers) {
        Call call = null;

        try {
            // Cancels any in-flight call under the same tag before building the new one. For
            // example, two overlapping doGet calls tagged GetTemplates leave only the second
            // running; the first one's execute then throws an IOException, which the catch below
            // turns into null.
            cancelRequest(requestTag);

            Request.Builder requestBuilder = new Request.Builder();
            // The tag is attached to the Request as well, but cancelling looks calls up through
            // the requests map.
            requestBuilder.tag(requestTag);
            Log.d(TAG, "### doDelete url " + url);
            requestBuilder.url(url);

            requestBuilder = addHeaders(requestBuilder, headers);

            // With a null body a bodyless DELETE is sent.
            if (requestBody != null) {
                requestBuilder.delete(requestBody);
            } else {
                requestBuilder.delete();
            }

            Request request = requestBuilder.build();

            call = getOkHttpClient().newCall(request);
            addRequest(requestTag, call);

            // Blocks until the response headers arrive or one of the client's timeouts expires.
            Response response = call.execute();
            if (!response.isSuccessful()) {
                response.close();
                return null;
            }
            // string() reads the whole body into memory and closes it.
            return response.body().string();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String doGet(String url, RequestTag requestTag, String... headers) {
        return doGet(url, requestTag.getValue(), headers);
    }

    public static String doGet(String url, String requestTag, String... headers) {
        Call call = null;

        try {
            cancelRequest(requestTag);

            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.tag(requestTag);
            Log.d(TAG, "### doGet url " + url);
            requestBuilder.url(url);

            requestBuilder = addHeaders(requestBuilder, headers);

            requestBuilder.get();

            Request request = requestBuilder.build();

            call = getOkHttpClient().newCall(request);
            addRequest(requestTag, call);

            Response response = call.execute();
            Log.d(TAG, "### 4 ");
            if (!response.isSuccessful()) {
                Log.d(TAG, "### 5 ");
                response.close();
                return null;
            }

            String result = response.body().string();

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

    public static Bitmap doGetAsBitmap(String url, String requestTag, String... headers) {
        Call call = null;

        try {
            cancelRequest(requestTag);

            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.tag(requestTag);
            Log.d(TAG, "### doGetAsBitmap url " + url);
            requestBuilder.url(url);

            requestBuilder = addHeaders(requestBuilder, headers);

            requestBuilder.get();

            Request request = requestBuilder.build();

            call = getOkHttpClient().newCall(request);
            addRequest(requestTag, call);

            Response response = call.execute();
            if (!response.isSuccessful()) {
                response.close();
                return null;
            }

            // BitmapFactory returns null rather than throwing for bytes it can't decode, so a
            // non-image reply also ends in null. The finally block closes the response whether
            // decoding returns or throws.
            try {
                // The stream is decoded before the response is closed.
                return BitmapFactory.decodeStream(response.body().byteStream());
            } catch (Exception ex) {
                Log.e(TAG, "doGetAsBitmap " + ex.getMessage());

                ex.printStackTrace();
            } finally {
                response.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String doPost(String url, RequestTag requestTag, RequestBody requestBody, String... headers) {
        return doPost(url, requestTag.getValue(), requestBody, headers);
    }

    public static String doPost(String url, String requestTag, RequestBody requestBody, String... headers) {
        Call call = null;

        try {
            cancelRequest(requestTag);

            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.tag(requestTag);
            Log.d(TAG, "### doPost url " + url);
            requestBuilder.url(url);

            requestBuilder = addHeaders(requestBuilder, headers);

            requestBuilder.post(requestBody);
            Request request = requestBuilder.build();

            call = getOkHttpClient().newCall(request);
            addRequest(requestTag, call);

            Response response = call.execute();

            // The body is read before the status is checked. A non-empty body is returned for any
            // status, so an error payload reaches the caller as the result, while an empty body
            // always gives null.
            String result = response.body().string();

            response.close();

            if (!TextUtils.isEmpty(result)) {
                return result;
            }
            if (!response.isSuccessful()) {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Unlike the other calls, this one is never put in the requests map, so cancelRequest can't
     * reach it. A null tag just leaves the request untagged.
     */
    public static InputStream doPostStream(String url, String requestTag) {
        try {
            Request request = null;
            if (requestTag == null) {
                Request.Builder requestBuilder = new Request.Builder();
                requestBuilder.url(url);
                request = requestBuilder.build();
            } else {
                Request.Builder requestBuilder = new Request.Builder();
                requestBuilder.url(url);
                requestBuilder.tag(requestTag);
                request = requestBuilder.build();
            }

            Call call = getOkHttpClient().newCall(request);

            Response response = call.execute();
            if (!response.isSuccessful()) {
                response.close();
                return null;
            }

            // The response stays open here: the caller owns the returned stream and must close it
            // to release the connection.
            return response.body().byteStream();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String doPut(String url, RequestTag requestTag, RequestBody requestBody, String... headers) {
        return doPut(url, requestTag.getValue(), requestBody, headers);
    }

    public static String doPut(String url, String requestTag, RequestBody requestBody, String... headers) {
        Call call = null;

        try {
            cancelRequest(requestTag);

            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.tag(requestTag);
            Log.d(TAG, "### doPut url " + url);
            requestBuilder.url(url);

            requestBuilder = addHeaders(requestBuilder, headers);

            if (requestBody != null) {
                requestBuilder.put(requestBody);
            }

            Request request = requestBuilder.build();

            call = getOkHttpClient().newCall(request);
            addRequest(requestTag, call);

            Response response = call.execute();
            if (!response.isSuccessful()) {
                response.close();
                return null;
            }
            String result = response.body().string();

            response.close();

            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Built lazily with default settings on first use, then reused.
     */
    public static Gson getGson() {
        if (gson == null) gson = new GsonBuilder().create();

        return gson;
    }

    public static OkHttpClient getOkHttpClient() {
        return getOkHttpClient(false);
    }

    /**
     * With false, the client is built once and reused. With true, a new client is built on every
     * call with the same three Const timeouts, in seconds. It replaces the shared client and the
     * requests map, so calls registered earlier can no longer be cancelled by tag.
     */
    public static OkHttpClient getOkHttpClient(boolean isLongTimeout) {
        if (client == null || isLongTimeout) {
            OkHttpClient.Builder newOkHttpBuilder = new OkHttpClient.Builder();
            newOkHttpBuilder.connectTimeout(Const.CLIENT_CONNECT_TIMEOUT, TimeUnit.SECONDS);
            newOkHttpBuilder.writeTimeout(Const.CLIENT_WRITE_TIMEOUT, TimeUnit.SECONDS);
            newOkHttpBuilder.readTimeout(Const.CLIENT_READ_TIMEOUT, TimeUnit.SECONDS);

            client = newOkHttpBuilder.build();
            // The tag map is reset each time a client is built.
            requests = new HashMap<>();
        }

        return client;
    }

    /**
     * Logs each request's URL, connection and headers, then the response's URL, headers and
     * round-trip time.
     */
    public static class LoggingInterceptor implements Interceptor {

        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Request request = chain.request();

            long t1 = System.nanoTime();
            android.util.Log.e("", "Log: " + String.format("Sending request %s on %s%n%s",
                    request.url(), chain.connection(), request.headers()));

            Response response = chain.proceed(request);

            long t2 = System.nanoTime();
            // Dividing the nanosecond difference by 1e6 gives milliseconds, e.g. 2,500,000 ns
            // prints as 2.5ms.
            android.util.Log.e("", "Log: " + String.format("Received response for %s in %.1fms%n%s",
                    response.request().url(), (t2 - t1) / 1e6d, response.headers()));

            return response;
        }
    }

}
