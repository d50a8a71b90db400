// Stand-in for the Xiaomi push SDK's helper: the intent extra key of a push message.
package com.xiaomi.mipush.sdk;

public class PushMessageHelper {
    public static final String KEY_MESSAGE = "key_message";
}
