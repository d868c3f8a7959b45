/*
 * Turns an HTTP response into a SubscribeInfo by reading the whole body as a string and copying
 * its integer "status" and string "endDate" fields.
 */
package com.ixderia.billing;

import com.ixderia.billing.rest.dto.response.SubscribeInfo;

import java.io.IOException;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscribeInfoParser {

    private static String readBody(final Response response) throws IOException {
        // Decodes with the platform default charset; the body is read fully into memory before it
        // is closed.
        String result = new String(response.body().bytes());
        response.body().close();
        return result;
    }

    public static SubscribeInfo parseSubscribeInfo(Response response) throws IOException, JSONException {
        return parseSubscribeInfoJson(readBody(response));
    }

    private static SubscribeInfo parseSubscribeInfoJson(String json) throws JSONException {
        JSONObject jBody = new JSONObject(json);
        // Missing keys, or values that cannot be coerced, throw JSONException instead of yielding
        // defaults.
        int status = jBody.getInt("status");
        String endDate = jBody.getString("endDate");
        SubscribeInfo subscribeInfo = new SubscribeInfo();
        subscribeInfo.status = status;
        subscribeInfo.endDate = endDate;
        return subscribeInfo;
    }
}
