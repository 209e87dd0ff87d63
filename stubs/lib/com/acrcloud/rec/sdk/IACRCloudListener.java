// Stand-in for the ACRCloud SDK (not served): only the members this app calls.
package com.acrcloud.rec.sdk;

/** Listener of the SDK's own recording; the synchronous ACRCloudClient.recognize does not call it. */
public interface IACRCloudListener {
    void onVolumeChanged(double volume);

    void onResult(ACRCloudResult result);
}
