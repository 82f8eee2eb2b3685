/*
 * Success becomes arg1 0 and failure 1, as TypeTabHandler expects; the message moves the work onto
 * the handler's thread.
 */
package com.veldelin.xiaohua;

/**
 * Hands the result of the categories tab's type load to its handler.
 */
class TypeTabLoadListener implements TypesCallback {
	private TypeTab owner;

	TypeTabLoadListener(TypeTab owner) {
		this.owner = owner;
	}

	public void onTypesLoaded(boolean success) {
		owner.handler.obtainMessage(1000, success ? 0 : 1, 0).sendToTarget();
	}
}
