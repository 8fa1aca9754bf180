/*
 * POSTs a JSON object as a UTF-8 body with a JSON content type and the given headers. The reply is
 * decoded as UTF-8 and parsed, and text that is not a JSON object becomes an empty object instead
 * of an error, so the success listener also fires for an unparsable reply. Network errors go to
 * the error listener passed in.
 */
package com.megvii.liveness;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonPostRequest extends HttpRequest<JSONObject> {
    public final JSONObject body;
    public final Response.Listener<JSONObject> listener;
    public final HashMap<String, String> headers;

    public JsonPostRequest(DeltaUploader uploader, String url, JSONObject body, ResponseSuccessListener listener,
                           ResponseErrorListener errorListener, HashMap<String, String> headers) {
        super(Method.POST, url, errorListener);
        this.body = body;
        this.listener = listener;
        this.headers = headers;
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() {
        // The body is serialised on every getBody call, so changes made to the JSONObject before
        // the request is sent are included.
        return body.toString().getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public void deliverResponse(JSONObject response) {
        listener.onResponse(response);
    }

    @Override
    public NetworkResult<JSONObject> parseNetworkResponse(HttpResponse response) {
        try {
            return new NetworkResult<>(new JSONObject(new String(response.data, StandardCharsets.UTF_8)), null);
        } catch (JSONException e) {
            return new NetworkResult<>(new JSONObject(), null);
        }
    }
}
