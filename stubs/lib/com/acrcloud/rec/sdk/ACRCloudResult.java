// Stand-in for the ACRCloud SDK (not served): only the members this app calls.
package com.acrcloud.rec.sdk;

public class ACRCloudResult {
    private final String result;

    public ACRCloudResult(String result) {
        this.result = result;
    }

    /** ACRCloud's JSON answer. */
    public String getResult() {
        return result;
    }
}
