/*
 * Sends a byte array as a form-encoded POST through OkHttp and returns the response body text
 * paired with the HTTP status code. post only delegates to postRequest.
 */
package com.brimeria.net;

import android.util.Pair;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpPoster {

    public Pair<String, Integer> post(byte[] data, String url, int timeout) throws IOException {
        return postRequest(data, url, timeout);
    }

    public Pair<String, Integer> postRequest(byte[] data, String url, int timeout) throws IOException{
        // The bytes are sent as they are, so the caller must already have encoded them in form
        // format.
        RequestBody body = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), data);
        Request.Builder requestBuilder = new Request.Builder().url(url).method("POST", body)
                .header("Content-Length", String.valueOf(data.length));
        OkHttpClient client = new OkHttpClient();
        // execute() is synchronous, so this blocks the calling thread; network failures throw
        // IOException to the caller.
        Response response =client.newCall(requestBuilder.build()).execute();
        String  responseBody = response.body().string();
        // Status codes outside 2xx are returned in the pair rather than thrown.
        return new Pair<String, Integer>(responseBody, response.code());
    }

}
