/*
 * Clears owner.requesting before the base class sends its message, so the handler already sees the
 * flag cleared.
 */
package com.veldelin.xiaohua;

/**
 * End of "load the previous pages": allows the next request.
 */
class PreviousPagesCallback extends PageRangeCallback {

	PreviousPagesCallback(TypeGridPage owner) {
		super(owner);
	}

	@Override
	void onPagesLoaded(boolean success) {
		owner.requesting = false;
		super.onPagesLoaded(success);
	}
}
