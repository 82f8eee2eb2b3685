/*
 * Implemented by the screens and tasks that start a type load.
 */
package com.veldelin.xiaohua;

/**
 * Told on the main thread when AppContext.loadTypes has finished.
 */
public interface TypesCallback {
	void onTypesLoaded(boolean success);
}
