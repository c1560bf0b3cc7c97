/*
 * Builds JSON envelopes selected by a numeric code in the first argument. Each envelope has a
 * "request" object holding the remaining arguments and a "response" object whose keys are all
 * present but set to JSON null. Codes 1, 4 and 5 need an exact argument count, and code 3 takes
 * none. Code 2, an unknown code or a wrong argument count returns the empty backJson field
 * instead.
 */
package com.quavilor.tanda.network;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonGenerator {
    private String TAG = "##### jsonGen";
    /**
     * Nothing ever puts into this object. Every fallback return in generate hands back this same
     * empty instance.
     */
    private JSONObject backJson = new JSONObject();

    public JsonGenerator() {
    }

    public JSONObject generate(String... str) {
        Log.d(TAG, "generate: str[0] : " + str[0]);
        // str[0] must exist and be a decimal integer. Otherwise an array-index or
        // NumberFormatException escapes to the caller.
        switch (Integer.parseInt(str[0])){
            case 1:
                // With a wrong count there is no break, so control runs into case 2, logs "Not
                // Used", and returns the empty field.
                if (str.length == 5)
                    return jsonGen1(str[1], str[2], str[3], str[4]);
                else
                    Log.d(TAG, "jsonGenerator: params error");
            case 2:
                Log.d(TAG, "jsonGenerator: Not Used");
                break;
            case 3:
                return jsonGen3();
            case 4:
                // A wrong count runs into case 5, whose identical length check also fails, and
                // then into default.
                if (str.length == 7)
                    return jsonGen4(str[1], str[2], str[3], str[4], str[5], str[6]);
                else
                    Log.d(TAG, "jsonGenerator: params error");
            case 5:
                if (str.length == 7)
                    return jsonGen5(str[1], str[2], str[3], str[4], str[5], str[6]);
                else
                    Log.d(TAG, "jsonGenerator: params error");
            default:
                Log.d(TAG, "jsonGenerator: ####################### ERROR");
                break;
        }
        return backJson;
    }


    private JSONObject jsonGen1(String id, String password, String uid, String phoneNumber) {
        // Each builder makes its own local envelope, separate from the shared field.
        JSONObject backJson = new JSONObject();
        JSONObject reqJson = new JSONObject();
        JSONObject resJson = new JSONObject();

        try {
            reqJson.put("user_id", id);
            reqJson.put("user_pw", password);
            reqJson.put("uid", uid);
            // os_type is always the constant "1", whatever the arguments.
            reqJson.put("os_type", "1");
            reqJson.put("phone_num", phoneNumber);

            backJson.put("request", reqJson);

            // JSONObject.NULL keeps the key in the serialized output as null. A plain Java null
            // would remove the key instead.
            resJson.put("result_code", JSONObject.NULL);
            resJson.put("name", JSONObject.NULL);
            resJson.put("session", JSONObject.NULL);
            resJson.put("detail_count", JSONObject.NULL);
            resJson.put("detail", JSONObject.NULL);
            backJson.put("response", resJson);

        } catch(JSONException e) {
            // If a put fails, the partly filled envelope is still returned.
            e.printStackTrace();
        }

        return backJson;
    }

    private JSONObject jsonGen3() {
        JSONObject backJson = new JSONObject();
        JSONObject resJson = new JSONObject();

        try {
            // request is JSON null here, since code 3 takes no arguments.
            backJson.put("request", JSONObject.NULL);

            resJson.put("result_code", JSONObject.NULL);
            resJson.put("work_date", JSONObject.NULL);
            resJson.put("detail", JSONObject.NULL);
            backJson.put("response", resJson);
        } catch(JSONException e) {
            e.printStackTrace();
        }

        return backJson;
    }

    /**
     * Every value, including row_count and page, is stored as a string, exactly as passed in.
     */
    private JSONObject jsonGen4(String StartTime, String endTime, String rowCount, String page, String userId, String userName) {
        JSONObject backJson = new JSONObject();
        JSONObject reqJson = new JSONObject();
        JSONObject resJson = new JSONObject();

        try {
            reqJson.put("start_time", StartTime);
            reqJson.put("end_time", endTime);
            reqJson.put("row_count", rowCount);
            reqJson.put("page", page);
            reqJson.put("id", userId);
            reqJson.put("name", userName);
            backJson.put("request", reqJson);

            resJson.put("result_code", JSONObject.NULL);
            resJson.put("row_count", JSONObject.NULL);
            resJson.put("page", JSONObject.NULL);
            resJson.put("max_pages", JSONObject.NULL);

            resJson.put("detail", JSONObject.NULL);
            backJson.put("response", resJson);
        } catch(JSONException e) {
            e.printStackTrace();
        }

        return backJson;
    }

    /**
     * The keys and layout are the same as jsonGen4's. The two envelopes differ only in which code
     * selects them in generate.
     */
    private JSONObject jsonGen5(String StartTime, String endTime, String rowCount, String page, String userId, String userName) {
        JSONObject backJson = new JSONObject();
        JSONObject reqJson = new JSONObject();
        JSONObject resJson = new JSONObject();

        try {
            reqJson.put("start_time", StartTime);
            reqJson.put("end_time", endTime);
            reqJson.put("row_count", rowCount);
            reqJson.put("page", page);
            reqJson.put("id", userId);
            reqJson.put("name", userName);
            backJson.put("request", reqJson);

            resJson.put("result_code", JSONObject.NULL);
            resJson.put("row_count", JSONObject.NULL);
            resJson.put("page", JSONObject.NULL);
            resJson.put("max_pages", JSONObject.NULL);

            resJson.put("detail", JSONObject.NULL);
            backJson.put("response", resJson);
        } catch(JSONException e) {
            e.printStackTrace();
        }

        return backJson;
    }
}
