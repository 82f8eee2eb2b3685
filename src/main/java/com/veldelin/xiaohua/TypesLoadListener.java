/*
 * Ignores the success flag and looks the type up in AppContext instead; LatestLoadCallback reuses
 * it unchanged.
 */
package com.veldelin.xiaohua;

import android.view.View;

/**
 * Types loaded for a page opened before its type was known: takes the type and shows its pages.
 */
class TypesLoadListener implements TypesCallback {
	TypeGridPage owner;

	TypesLoadListener(TypeGridPage owner) {
		this.owner = owner;
	}

	public void onTypesLoaded(boolean success) {
		// A type that is already set means an earlier load handled it, so later loads do nothing.
		if (owner.typeInfo != null) {
			return;
		}
		owner.typeInfo = AppContext.getInstance().getType(owner.typeId);
		if (owner.typeInfo != null) {
			owner.errorView.setVisibility(View.GONE);
			owner.initPage();
		} else {
			owner.progressView.setVisibility(View.GONE);
			owner.errorView.setVisibility(View.VISIBLE);
		}
	}
}
