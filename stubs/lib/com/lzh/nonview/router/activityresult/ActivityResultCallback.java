// Stand-in for the Router library (com.lzh.nonview.router, not served): only the members this app calls.
package com.lzh.nonview.router.activityresult;

import android.content.Intent;

public interface ActivityResultCallback {
    void onResult(int resultCode, Intent data);
}
