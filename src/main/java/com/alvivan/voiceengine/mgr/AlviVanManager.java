package com.alvivan.voiceengine.mgr;

import android.content.Context;

/**
 * Keeps the context that the game hands to the voice engine.
 */
public class AlviVanManager {
	/**
	 * Null until setContext is called; the class holds whatever context it is given.
	 */
	private static Context context;

	public static void setContext(Context ctx)
	{
		context = ctx;
	}

	public static Context getContext()
	{
		return context;
	}
}
