// Stand-in for the obfuscated statistics SDK class com.a.a.a_2, called from MainTabActivity's
// onPause (a) and onResume (b). Records nothing.
package com.a.a;

import android.content.Context;

public class a_2 {
	public static void a(Context context) {
	}

	public static void b(Context context) {
	}
}
