// Stand-in for the voice engine's native library, which is not available here: each callback event
// that native code would receive is written to the log under the tag "NativeEngine".
package com.alvivan.voiceengine;

import android.util.Log;

public class NativeEngine {
	public static void SendCbEvent(int event, int code, String data, String extra)
	{
		Log.i("NativeEngine", "SendCbEvent " + event + " " + code + " " + data + " " + extra);
	}
}
