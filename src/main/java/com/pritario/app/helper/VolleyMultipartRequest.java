/*
 * Sends text fields and files together in one multipart/form-data body built in memory for Volley.
 * getBody writes one part per entry of getParams(), then one part per DataPart with its filename
 * and Content-Type, then the closing delimiter, using the same boundary that getBodyContentType
 * puts in the header. Subclasses supply the parts by overriding getParams and getByteData. A
 * success reply reaches the listener unparsed, with Volley cache headers read from it.
 */
package com.pritario.app.helper;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.util.Map;

/**
 * A multipart/form-data request: the text fields of getParams() and the files of getByteData()
 * (form field name -> DataPart). The reply is handed over raw as a NetworkResponse.
 */
public class VolleyMultipartRequest extends Request<NetworkResponse> {

    private static final String LINE_END = "\r\n";
    /**
     * The same text opens each part and ends the body; it comes from the creation time in ms, and
     * a payload containing it would end a part early at the server.
     */
    private final String boundary = "apiclient-" + System.currentTimeMillis();
    private final Response.Listener<NetworkResponse> mListener;

    public VolleyMultipartRequest(int method, String url, Response.Listener<NetworkResponse> listener,
                                  Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.mListener = listener;
    }

    /* Files to send, by form field name; none unless overridden */
    protected Map<String, DataPart> getByteData() throws AuthFailureError {
        return null;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data;boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            // Volley's Request.getParams returns null unless overridden, so a files-only request
            // writes no text parts.
            Map<String, String> params = getParams();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // For user_id=7 this writes --apiclient-<ms>, the Content-Disposition line, an
                    // empty line and 7, each ending in CRLF.
                    write(bos, "--" + boundary + LINE_END
                            + "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END + LINE_END
                            + entry.getValue() + LINE_END);
                }
            }
            Map<String, DataPart> data = getByteData();
            if (data != null) {
                for (Map.Entry<String, DataPart> entry : data.entrySet()) {
                    DataPart part = entry.getValue();
                    write(bos, "--" + boundary + LINE_END
                            + "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\"" + part.getFileName() + "\"" + LINE_END
                            + "Content-Type: " + part.getType() + LINE_END + LINE_END);
                    // File bytes go in as they are, between the headers' blank line and the CRLF
                    // before the next delimiter.
                    bos.write(part.getContent());
                    write(bos, LINE_END);
                }
            }
            // The trailing -- marks the last delimiter; without it the body would not end as a
            // multipart message.
            write(bos, "--" + boundary + "--" + LINE_END);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bos.toByteArray();
    }

    private static void write(ByteArrayOutputStream bos, String text) throws IOException {
        // Names, values and filenames are sent as UTF-8 bytes.
        bos.write(text.getBytes("UTF-8"));
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // The whole reply, with status, headers and bytes, goes to the listener; the cache entry
        // comes from its headers.
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        mListener.onResponse(response);
    }

    /* One file: its name, bytes and content type (guessed from the name when not given) */
    public static class DataPart {
        private final String fileName;
        private final byte[] content;
        private final String type;

        public DataPart(String fileName, byte[] content) {
            this(fileName, content, null);
        }

        public DataPart(String fileName, byte[] content, String type) {
            this.fileName = fileName;
            this.content = content;
            this.type = type;
        }

        public String getFileName() {
            return fileName;
        }

        public byte[] getContent() {
            return content;
        }

        public String getType() {
            if (type != null) {
                return type;
            }
            // For example photo.jpg gives image/jpeg, while a name with an unknown extension falls
            // back to application/octet-stream.
            String guessed = URLConnection.guessContentTypeFromName(fileName);
            return guessed != null ? guessed : "application/octet-stream";
        }
    }
}
