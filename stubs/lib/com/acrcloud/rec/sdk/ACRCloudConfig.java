// Stand-in for the ACRCloud SDK (not served): only the members this app calls.
package com.acrcloud.rec.sdk;

import android.content.Context;

public class ACRCloudConfig {
    public enum NetworkProtocol {
        PROTOCOL_HTTPS
    }

    public enum RecMode {
        REC_MODE_REMOTE
    }

    public enum RecognizeType {
        ACR_OPT_REC_HUMMING("humming");

        final String query;

        RecognizeType(String query) {
            this.query = query;
        }
    }

    /** Only remote recognition exists in the stand-in. */
    public RecMode reqMode = RecMode.REC_MODE_REMOTE;
    /** Connect and read timeout of a request, ms. */
    public int requestTimeout = 5000;
    /** "host[:port]" of the recognition server. */
    public String host;
    /** Local fingerprint database (unused: recognition is remote). */
    public String dbPath;
    public String accessKey;
    /**
     * Never read by this stub, while the real SDK signs every identify request with it.
     */
    public String accessSecret;
    /** Kept, but the stand-in always speaks plain HTTP to the host. */
    public NetworkProtocol protocol;
    public IACRCloudListener acrcloudListener;
    public Context context;
}
