/*
 * POST request that sends a prebuilt multipart form and passes the response, decoded as a string,
 * to a listener. multipartBody must be assigned before the queue asks for the content type or the
 * body, because both dereference it.
 */
package com.megvii.liveness;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import com.android.volley.Cache;
import com.android.volley.Response;

import org.apache.http.message.BasicHeader;

public class MultipartRequest extends HttpRequest {

    public Response.Listener<String> listener;
    public MultipartBody multipartBody;

    public MultipartRequest(String url, Response.Listener<String> listener,
                            Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        this.listener = listener;
    }

    /**
     * Once released, deliverResponse skips delivery because the listener is null.
     */
    @Override
	public void release() {
        this.errorListener = null;
        this.listener = null;
    }

    @Override
    public String getBodyContentType() {
        MultipartBody body = multipartBody;
        BasicHeader header = new BasicHeader("Content-Type", "multipart/form-data; boundary=" + body.boundary);
        return header.getValue();
    }

    /**
     * Writes the closing boundary into multipartBody's own buffer and then copies that buffer out,
     * so the terminator is written once per call.
     */
    @Override
    public byte[] getBody(){
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try{
            MultipartBody body = multipartBody;
            String terminator = "--" + body.boundary + "--\r\n";
            body.output.write(terminator.getBytes());
            bos.write(body.output.toByteArray());
        }
        catch(IOException e){

        }
        return bos.toByteArray();
    }

    @Override
    public void deliverResponse(Object result) {
        String response = (String) result;
        Response.Listener<String> responseListener = listener;
        if (responseListener != null) {
            responseListener.onResponse(response);
        }
    }

    /**
     * Decodes with the charset from Content-Type, defaulting to ISO-8859-1. An unknown charset
     * name falls back to the platform default.
     */
    @Override
    public NetworkResult<String> parseNetworkResponse(HttpResponse response) {
        String parsed;
        try {
            parsed = new String(response.data,
                    CommonUtils.parseCharset(response.headers, "ISO-8859-1"));
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data);
        }
        Cache.Entry cacheEntry = CommonUtils.parseCacheHeaders(response);
        return new NetworkResult<String>(parsed, cacheEntry);
    }

}
