/*
 * Subclasses the Umeng Twitter share receiver without adding or overriding any members.
 */
package com.taldelor.musicroom.twitterapi;

import com.umeng.socialize.handler.UMTwitterReceiver;

public class TwitterShareReceiver extends UMTwitterReceiver {

}
