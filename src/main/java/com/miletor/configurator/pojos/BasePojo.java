/*
 * Base response object that turns a server reply body into a result code, a message, a numeric
 * code and a map of translated messages. Subclasses pass the raw body to the second constructor.
 * An empty or null body means success, while any other body is scanned for one of two error
 * layouts. The parsed message and translations are then combined by JSONUtils.extractText into
 * extractedError, and isSuccess compares the final result code with RESULT_OK.
 */
package com.miletor.configurator.pojos;

import android.text.TextUtils;

import com.miletor.configurator.enums.ApiResultCode;
import com.miletor.configurator.utils.JSONUtils;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class BasePojo {

    /**
     * Defaults to RESULT_OK, so the no-argument constructor yields a successful object. The
     * parsing constructor overwrites this value.
     */
    protected ApiResultCode resultCode = ApiResultCode.RESULT_OK;
    protected String message;
    protected int code;
    /**
     * Filled in place by the parsing constructor and created eagerly, so it starts as an empty
     * map. setMessage_i18n can replace it with null, and toString reports that case.
     */
    protected HashMap<String, String> message_i18n = new HashMap<String, String>();
    protected String extractedError;

    public BasePojo() {
    }


    /**
     * Any non-empty body is treated as an error reply. Detection uses plain substring checks on
     * the raw text. A body holding "message", "code" and "message_i18n" anywhere is parsed as
     * layout one. Otherwise, a body holding "error", "code" and "other" is parsed as layout two. A
     * body that matches neither keeps code 0 and an empty map.
     */
    public BasePojo(final String responseBody) {

        ApiResultCode resultCode = ApiResultCode.RESULT_OK;
        if (!TextUtils.isEmpty(responseBody)) {
            // если ошибка то разбор JSON ответа
            // формат ошибки определяется в ответе сервера
            resultCode = ApiResultCode.WRONG;
            try {
                // формат ошибки типа 1
                if (responseBody.contains("message") && responseBody.contains("code") && responseBody.contains("message_i18n")) {
                    JSONObject jsonObject = new JSONObject(responseBody);

                    if (jsonObject.has("message")) {
                        message = jsonObject.getString("message");
                    } else if (jsonObject.has("error")) {
                        message = jsonObject.getString("error");
                    }

                    // A missing "code" key leaves code at 0, and that value is still fed into the
                    // result-code mapping below.
                    if (jsonObject.has("code")) code = jsonObject.getInt("code");
                    if (jsonObject.has("message_i18n")) {

                        // The translations may arrive as one object, {"en":"x"}, or as an array of
                        // such objects, [{"en":"x"},{"ru":"y"}]. Keys from all array entries are
                        // merged into one map, and a repeated key keeps the value seen last.
                        if (jsonObject.optJSONObject("message_i18n") != null) {
                            // в виде объекта
                            JSONObject json_error_i18n = jsonObject.getJSONObject("message_i18n");
                            Iterator<String> keyIterator = json_error_i18n.keys();

                            while (keyIterator.hasNext()) {
                                String key = keyIterator.next();
                                String value = json_error_i18n.getString(key);
                                message_i18n.put(key, value);
                            }
                        } else if (jsonObject.optJSONArray("message_i18n") != null) {
                            // в виде массива
                            JSONArray json_error_i18nArray = jsonObject.optJSONArray("message_i18n");

                            for (int i = 0; i < json_error_i18nArray.length(); i++) {
                                JSONObject jsonErrorObject = json_error_i18nArray.getJSONObject(i);
                                Iterator<String> keyIterator = jsonErrorObject.keys();

                                while (keyIterator.hasNext()) {
                                    String key = keyIterator.next();
                                    String value = jsonErrorObject.getString(key);
                                    message_i18n.put(key, value);
                                }
                            }
                        }
                    }

                }
                // формат ошибки типа 2
                else if (responseBody.contains("error") && responseBody.contains("code") && responseBody.contains("other")) {
                    JSONObject jsonObject = new JSONObject(responseBody);

                    if (jsonObject.has("error")) message = jsonObject.getString("error");
                    if (jsonObject.has("code")) code = jsonObject.getInt("code");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            extractedError = JSONUtils.extractText(message_i18n, message);

            // The numeric code alone decides the result code through ApiResultCode.valueOf. The
            // result is written to the field only after all parsing has finished.
            resultCode = ApiResultCode.valueOf(code);
        }
        this.resultCode = resultCode;
    }

    public int getCode() {
        return code;
    }

    public String getExtractedError() {
        return extractedError;
    }

    public String getMessage() {
        return message;
    }

    public HashMap<String, String> getMessage_i18n() {
        return message_i18n;
    }

    public ApiResultCode getResultCode() {
        return resultCode;
    }

    public boolean isSuccess() {
        return (resultCode == ApiResultCode.RESULT_OK);
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setExtractedError(String extractedError) {
        this.extractedError = extractedError;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMessage_i18n(HashMap<String, String> message_i18n) {
        this.message_i18n = message_i18n;
    }

    public void setResultCode(ApiResultCode resultCode) {
        this.resultCode = resultCode;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("BasePojo{");
        sb.append("resultCode=").append(resultCode);
        sb.append(", code=").append(code);
        sb.append(", error='").append(message).append('\'');
        sb.append(", error_i18n='").append(message_i18n != null ? message_i18n.size() : "IS NULL").append('\'');
        sb.append(", extractedError='").append(extractedError).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
