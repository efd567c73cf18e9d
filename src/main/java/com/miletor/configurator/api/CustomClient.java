/*
 * Builds the requests for firmware, templates, stands, configuration and diagnostics, sends them
 * through ApiClient with JSON and API-key headers, and turns the replies into pojos. The GET
 * methods parse the body with a matching parser. The PUT methods drop replies that
 * hasErrorParameters flags. Failures mostly come back as null, while the two list methods fall
 * back to building their pojo from the raw reply string. Every call blocks on the network.
 */
package com.miletor.configurator.api;

import android.text.TextUtils;
import android.util.Log;

import com.miletor.configurator.enums.RequestTag;
import com.miletor.configurator.parsers.FirmwareArrayParser;
import com.miletor.configurator.parsers.FirmwareContentParser;
import com.miletor.configurator.parsers.StandParser;
import com.miletor.configurator.parsers.TemplateArrayParser;
import com.miletor.configurator.pojos.FirmwareContentPojo;
import com.miletor.configurator.pojos.FirmwarePojo;
import com.miletor.configurator.pojos.FirmwaresPojo;
import com.miletor.configurator.pojos.ResultPojo;
import com.miletor.configurator.pojos.StandsPojo;
import com.miletor.configurator.pojos.TemplatePojo;
import com.miletor.configurator.pojos.TemplatesPojo;
import com.miletor.configurator.pojos.TestResultPojo;
import com.miletor.configurator.utils.Const;

import okhttp3.RequestBody;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;

public class CustomClient extends BaseClient {
    /**
     * Logs go under ApiClient's simple name, so they share a tag with ApiClient's own logs.
     */
    public final static String TAG = ApiClient.class.getSimpleName();

    public static FirmwareContentPojo getFirmware(String id) {
        try {
            String url = Const.serverUrl("https://api.backend.example") + "/api/v2/configure/sensor_firmware/" + id;

            // This uses the GetTemplates tag, like getFirmwareList and getTemplates, so any two of
            // these three calls cancel each other when they overlap.
            String firmwareResult = ApiClient.doGet(url, RequestTag.GetTemplates, "Content-Type", "application/json", "X-API-Key", "<API_KEY>");
            Log.d(TAG, "### get firmware: " + firmwareResult);

            if (!TextUtils.isEmpty(firmwareResult)) {

                FirmwareContentParser parser = new FirmwareContentParser(firmwareResult);
                FirmwareContentPojo firmwareContentPojo = parser.parse();
                // The id comes from the argument, not from the reply.
                if (firmwareContentPojo != null) firmwareContentPojo.setId(id);

                return firmwareContentPojo;

            }

        } catch (Exception ex) {
        }

        // Reached on an empty or failed reply or on any exception, which is swallowed without
        // logging.
        return null;
    }

    public static FirmwaresPojo getFirmwareList() {
        try {
            String url = Const.serverUrl("https://api.backend.example") + "/api/v2/configure/sensor_firmware_list/";


            String firmwareListResult = ApiClient.doGet(url, RequestTag.GetTemplates, "Content-Type", "application/json", "X-API-Key", "<API_KEY>");
            Log.d(TAG, "### get firmware list: " + firmwareListResult);

            if (!TextUtils.isEmpty(firmwareListResult)) {

                FirmwareArrayParser parser = new FirmwareArrayParser(firmwareListResult);
                FirmwarePojo[] firmwarePojos = parser.parseJsonArray();

                // When the parser yields null, the raw reply goes to the FirmwaresPojo string
                // constructor. An empty or null reply reaches that same constructor below, so only
                // an exception gives null.
                if (firmwarePojos != null) {
                    Log.d(TAG, "### get all template result: " + Arrays.toString(firmwarePojos));
                    FirmwaresPojo firmwaresPojo = new FirmwaresPojo();
                    firmwaresPojo.setFirmwarePojos(firmwarePojos);
                    return firmwaresPojo;
                } else {
                    return new FirmwaresPojo(firmwareListResult);
                }
            }

            return new FirmwaresPojo(firmwareListResult);

        } catch (Exception ex) {
            return null;
        }
    }

    public static StandsPojo getStands(String accessToken) {
        try {
            String url = Const.serverUrl("https://apiv1.backend.example") + "/stand";

            // Adds the caller's access token as a third header pair. It uses its own tag, so it
            // never cancels the template calls.
            String standsResult = ApiClient.doGet(url, RequestTag.GetStands, "Content-Type", "application/json", "X-API-Key", "<STAND_API_KEY>", "access-token", accessToken);
            Log.d(TAG, "### get stands: " + standsResult);

            if (!TextUtils.isEmpty(standsResult)) {

                try {
                    StandsPojo standsPojo = new StandsPojo();
                    // The reply must be a top-level JSON array. A JSONException is printed, and
                    // the method then falls through to null.
                    standsPojo.setStands(StandParser.parse(new JSONArray(standsResult)));

                    return standsPojo;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception ex) {
        }

        return null;
    }

    public static TemplatesPojo getTemplates() {
        try {
            String url = Const.serverUrl("https://api.backend.example") + "/api/v2/configure/template/";


            String templatesResult = ApiClient.doGet(url, RequestTag.GetTemplates, "Content-Type", "application/json", "X-API-Key", "<API_KEY>");
            Log.d(TAG, "### get templates: " + templatesResult);

            if (!TextUtils.isEmpty(templatesResult)) {

                TemplateArrayParser parser = new TemplateArrayParser(templatesResult);
                TemplatePojo[] templatePojos = parser.parseJsonArray();

                // Same fallback as getFirmwareList: a null parse result, or an empty reply, goes
                // to the TemplatesPojo string constructor.
                if (templatePojos != null) {
                    Log.d(TAG, "### get all template result: " + Arrays.toString(templatePojos));
                    TemplatesPojo templatesPojo = new TemplatesPojo();
                    templatesPojo.setTemplatePojos(templatePojos);
                    return templatesPojo;
                } else {
                    return new TemplatesPojo(templatesResult);
                }
            }

            return new TemplatesPojo(templatesResult);

        } catch (Exception ex) {
            return null;
        }
    }

    public static ResultPojo putConfigure(String id, String json) {
        // OkHttp encodes the string with the charset named in the media type, here UTF-8.
        RequestBody body = RequestBody.create(MEDIATYPE_JSON, json);
        String url = Const.serverUrl("https://api.backend.example") + "/api/v2/sensor-configure/" + id;


        // doPut gives null on a non-2xx status or an exception, and this method passes that on as
        // null.
        String configureResult = ApiClient.doPut(url, RequestTag.PutConfigure, body, "Content-Type", "application/json", "X-API-Key", "<API_KEY>");

        Log.d(TAG, "### put configure: " + configureResult);

        if (!TextUtils.isEmpty(configureResult)) {
            // Replies flagged as error payloads give null instead of reaching Gson.
            if (!hasErrorParameters(configureResult)) {

                ResultPojo result = ApiClient.getGson().fromJson(configureResult, ResultPojo.class);

                if (result != null) {
                    return result;
                }
            }
        }

        return null;
    }

    public static TestResultPojo putDiagnostic(String json) {
        RequestBody body = RequestBody.create(MEDIATYPE_JSON, json);


        String url = Const.serverUrl("https://api.backend.example") + "/api/v2/sensor-diagnostic/";

        String diagnosticResult = ApiClient.doPut(url, RequestTag.PutDiagnostic, body, "Content-Type", "application/json", "X-API-Key", "<API_KEY>");

        Log.d(TAG, "### put diagnostic : " + diagnosticResult);

        if (!TextUtils.isEmpty(diagnosticResult)) {
            if (!hasErrorParameters(diagnosticResult)) {

                // The raw reply string is handed to TestResultPojo, rather than being parsed with
                // Gson as in the other PUT methods.
                return new TestResultPojo(diagnosticResult);
            }
        }

        return null;
    }

    public static ResultPojo putTemplate(String id, String json) {
        RequestBody body = RequestBody.create(MEDIATYPE_JSON, json);
        // Same steps as putConfigure, using the template URL and the PutTemplate tag.
        String url = Const.serverUrl("https://api.backend.example") + "/api/v2/configure/template/" + id;

        String templatesResult = ApiClient.doPut(url, RequestTag.PutTemplate, body, "Content-Type", "application/json", "X-API-Key", "<API_KEY>");

        Log.d(TAG, "### put template: " + templatesResult);
        if (!TextUtils.isEmpty(templatesResult)) {
            if (!hasErrorParameters(templatesResult)) {
                ResultPojo result = ApiClient.getGson().fromJson(templatesResult, ResultPojo.class);
                if (result != null) {
                    return result;
                }
            }
        }
        return null;
    }


}
