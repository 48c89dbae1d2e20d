/*
 * Sends a JSON object and files together in one multipart POST. appendFile records files by part
 * name. When Volley asks for the body, getBody writes the JSON part, then each file part in the
 * order appended, then the closing boundary, all in memory. getBodyContentType announces the same
 * boundary so the server can split the parts.
 */
package com.welmedor.android.guidebase.core.volley.core;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.google.gson.JsonObject;

import org.apache.commons.io.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * POST multipart/form-data: the JSON body in a part named "data", then one part per appended file
 * (files that do not exist on the device, e.g. server image names, are left out).
 */
public class VolleyMultiPartRequest<T> extends GsonRequest<T> {

    private static final String LINE_END = "\r\n";

    /**
     * Built from the current time once per request, so the header and every part separator use the
     * same value. By multipart rules the boundary must not appear inside the JSON or file bytes.
     */
    private final String mBoundary = "----GuidebaseBoundary" + System.currentTimeMillis();
    /**
     * A linked map keeps files in the order they were appended. Appending the same part name again
     * replaces the earlier file.
     */
    private final Map<String, File> mFiles = new LinkedHashMap<>();

    public VolleyMultiPartRequest(Context context, String url, Class<T> clazz, JsonObject data,
                                  Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(context, Method.POST, url, clazz, data, listener, errorListener);
    }

    public void appendFile(String partName, File file) {
        mFiles.put(partName, file);
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + mBoundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            final JsonObject data = getJsonBody();
            writePartHeader(out, "Content-Disposition: form-data; name=\"data\"", "application/json; charset=utf-8");
            // A null body still sends an empty object, so the data part is always present.
            out.write((data != null ? data.toString() : "{}").getBytes(CHARSET));
            out.write(LINE_END.getBytes(CHARSET));
            for (Map.Entry<String, File> entry : mFiles.entrySet()) {
                final File file = entry.getValue();
                // A null entry or a path that is not a regular file, such as a directory, is
                // skipped without error.
                if (file == null || !file.isFile()) {
                    continue;
                }
                // Guessed from the file extension, for example photo.jpg as image/jpeg. An unknown
                // extension falls back to application/octet-stream.
                final String type = URLConnection.guessContentTypeFromName(file.getName());
                writePartHeader(out, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\"" + file.getName() + "\"",
                        type != null ? type : "application/octet-stream");
                // The whole file is read into memory before it is written to the body.
                out.write(FileUtils.readFileToByteArray(file));
                out.write(LINE_END.getBytes(CHARSET));
            }
            out.write(("--" + mBoundary + "--" + LINE_END).getBytes(CHARSET));
        } catch (IOException e) {
            // Volley's getBody only declares AuthFailureError, so read failures are wrapped in it.
            throw new AuthFailureError("Multipart body could not be written", e);
        }
        return out.toByteArray();
    }

    private void writePartHeader(ByteArrayOutputStream out, String disposition, String contentType) throws IOException {
        out.write(("--" + mBoundary + LINE_END + disposition + LINE_END
                + "Content-Type: " + contentType + LINE_END + LINE_END).getBytes(CHARSET));
    }
}
