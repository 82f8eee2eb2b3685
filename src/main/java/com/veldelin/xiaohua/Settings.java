/*
 * Plain static fields with no locking, shared by every screen in the process; the initial values
 * hold until they are first set.
 */
package com.veldelin.xiaohua;

/**
 * The user's settings, filled from the preferences by MoreTab.loadSettings and changed by MoreTab.
 */
public class Settings {
	public static boolean autoShowComment = true;
	public static boolean shareWhileSave = true;
	public static boolean shareWhileComment = true;
	/** index into download_count_options */
	public static int downloadCount = 0;
	/** 0..4 */
	public static int fontSize = 1;
}
