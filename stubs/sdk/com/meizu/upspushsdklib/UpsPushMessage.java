// Stand-in for the Meizu UPS push SDK's push message; the app reads nothing from it.
package com.meizu.upspushsdklib;

public class UpsPushMessage {
}
