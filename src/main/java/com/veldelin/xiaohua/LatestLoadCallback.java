/*
 * Adds nothing to TypesLoadListener and only takes a LatestTab as owner.
 */
package com.veldelin.xiaohua;

/**
 * The latest tab's type load: same as TypesLoadListener.
 */
class LatestLoadCallback extends TypesLoadListener {

	LatestLoadCallback(LatestTab owner) {
		super(owner);
	}
}
