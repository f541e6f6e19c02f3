package com.brimeria.util;

import com.brimeria.core.ServerConfig;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts form fields and one file as multipart/form-data to the server URL. Blocking, so it must
 * run off the main thread.
 */
public class HttpMultipartUpload {

    /**
     * The file goes in the part named "file", after the fields in their map order. Returns the
     * body text whatever the status; only transport failures throw.
     */
    public static String doFileUpload(File file, HashMap<String, String> fields) throws IOException {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> field : fields.entrySet()) {
            body.addFormDataPart(field.getKey(), field.getValue());
        }
        body.addFormDataPart("file", file.getName(),
                RequestBody.create(MediaType.parse("application/octet-stream"), file));

        Request request = new Request.Builder().url(ServerConfig.getServerUrl()).post(body.build()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return response.body().string();
        }
    }
}
