/*
 * Sets typeInfo on every load, even to null when the type is missing, and then shows nothing.
 */
package com.veldelin.xiaohua;

/**
 * Types reloaded on request: takes the fresh type and shows its pages again.
 */
class TypesRefreshListener implements TypesCallback {
	private TypeGridPage owner;

	TypesRefreshListener(TypeGridPage owner) {
		this.owner = owner;
	}

	public void onTypesLoaded(boolean success) {
		owner.typeInfo = AppContext.getInstance().getType(owner.typeId);
		if (owner.typeInfo != null) {
			owner.initPage();
		}
	}
}
