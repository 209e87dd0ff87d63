// Stand-in for Umeng share (not served): only the members this app calls.
package com.umeng.socialize.handler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver of Twitter upload results. The stand-in shares through the system share sheet, so no
 * Twitter upload ever reports here and a broadcast has nothing to act on.
 */
public class UMTwitterReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
