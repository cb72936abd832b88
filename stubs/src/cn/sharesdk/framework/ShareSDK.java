// Stand-in for ShareSDK's entry class: hands out platforms that report sharing as not available.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	/**
	 * Any name gives a new Platform here, where ShareSDK gives null for unknown names.
	 */
	public static Platform getPlatform(Context context, String name) {
		return new Platform(name);
	}
}
