/*
 * owner.types is checked when the task runs, not when it is posted, so types that arrived in
 * between skip the load.
 */
package com.veldelin.xiaohua;

/**
 * Loads the types shortly after the categories tab opens when none are known yet.
 */
class TypeTabStartTask implements Runnable {
	private TypeTab owner;

	TypeTabStartTask(TypeTab owner) {
		this.owner = owner;
	}

	public void run() {
		if (owner.types.isEmpty()) {
			owner.refreshList.showRefreshing();
			owner.loadTypes();
		}
	}
}
