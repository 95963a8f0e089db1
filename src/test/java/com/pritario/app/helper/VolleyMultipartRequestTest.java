/*
 * Sends a multipart upload through Volley to the stub server's upload script and checks the round
 * trip. The anonymous request supplies the form fields and one file part. Volley delivers its
 * reply through the main looper, so the test idles the looper until the reply arrives. It then
 * fetches the stored file back from the URL in the reply.
 */
package com.pritario.app.helper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.pritario.app.anytable.StubServer;
import com.pritario.app.utils.Configs;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class VolleyMultipartRequestTest {

    @Test
    public void fieldsAndFileReachTheUploadScript() throws Exception {
        StubServer.start();
        // Bytes above 0x7F and a CR LF pair inside the part check that binary content and line
        // breaks reach the server unchanged.
        byte[] file = {1, 2, 3, 4, (byte) 0xFF, '\r', '\n', 5};
        AtomicReference<NetworkResponse> reply = new AtomicReference<>();
        VolleyMultipartRequest request = new VolleyMultipartRequest(Request.Method.POST, Configs.SITE_URL + "imageuploadapi.php",
                reply::set, error -> { throw new AssertionError(error); }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // user_id is sent as an empty value, not left out.
                params.put("user_id", "");
                params.put("type", "hotel");
                params.put("sitename", Configs.SITE_URL);
                return params;
            }

            @Override
            protected Map<String, DataPart> getByteData() {
                Map<String, DataPart> data = new HashMap<>();
                data.put("images", new DataPart("menu.png", file));
                return data;
            }
        };
        RequestQueue queue = Volley.newRequestQueue(RuntimeEnvironment.getApplication());
        queue.add(request);
        StubServer.idleUntil(() -> reply.get() != null);
        // The queue is stopped once the reply is in, so its network and cache threads do not
        // outlive the test.
        queue.stop();
        JSONObject result = new JSONObject(new String(reply.get().data, "UTF-8")).getJSONObject("result");
        assertTrue(result.getString("name").endsWith(".png"));
        // Reading the stored file back and comparing it byte for byte proves the multipart body
        // was framed right.
        try (InputStream in = new URL(result.getString("image")).openStream()) {
            assertArrayEquals(file, in.readAllBytes());
        }
        // The image URL must be SITE_URL + "uploads/" + the stored name; for example, name "x.png"
        // gives SITE_URL + "uploads/x.png".
        assertEquals(result.getString("image"), Configs.SITE_URL + "uploads/" + result.getString("name"));
    }
}
