// Stand-in for the ACRCloud SDK (not served): only the members this app calls.
package com.acrcloud.rec.sdk;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * recognize() posts the PCM to http://{host}/v1/identify and returns the server's JSON as is;
 * a failed request returns {"status":{"code":2000,"msg":...}}.
 */
public class ACRCloudClient {
    private ACRCloudConfig config;

    public boolean initWithConfig(ACRCloudConfig config) {
        this.config = config;
        return config != null && config.host != null && !config.host.isEmpty();
    }

    /** Synchronous: call it off the main thread. buffer holds PCM 16-bit little-endian. */
    public String recognize(byte[] buffer, int len, int sampleRate, int nChannels,
                            ACRCloudConfig.RecognizeType type) {
        if (config == null) return failure("not initialised");
        HttpURLConnection connection = null;
        try {
            String accessKey = config.accessKey == null ? "" : config.accessKey;
            // The request carries the raw PCM and only the access key, with no signature and no
            // use of the access secret, unlike the ACRCloud SDK, which fingerprints the audio and
            // signs each request with the secret.
            URL url = new URL("http://" + config.host + "/v1/identify?access_key="
                    + URLEncoder.encode(accessKey, "UTF-8") + "&sample_rate=" + sampleRate
                    + "&channels=" + nChannels + "&type=" + type.query);
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(config.requestTimeout);
            connection.setReadTimeout(config.requestTimeout);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            connection.setFixedLengthStreamingMode(len);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(buffer, 0, len);
            }
            int code = connection.getResponseCode();
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            String body = in == null ? "" : readAll(in);
            return body.isEmpty() ? failure("HTTP " + code) : body;
        } catch (IOException | RuntimeException e) {
            return failure(String.valueOf(e));
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    private static String readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while ((n = input.read(chunk)) != -1) out.write(chunk, 0, n);
            return out.toString("UTF-8");
        }
    }

    private static String failure(String message) {
        return "{\"status\":{\"code\":2000,\"msg\":" + JSONObject.quote(message) + "}}";
    }
}
