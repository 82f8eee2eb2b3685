/*
 * owner is package-visible because PreviousPagesCallback reaches it directly before calling up to
 * onPagesLoaded.
 */
package com.veldelin.xiaohua;

/**
 * End of a page-range load: tells the handler as a header load (1000; arg1 0 = ok, 1 = failed).
 */
class PageRangeCallback {
	TypeGridPage owner;

	PageRangeCallback(TypeGridPage owner) {
		this.owner = owner;
	}

	void onPagesLoaded(boolean success) {
		owner.handler.obtainMessage(1000, success ? 0 : 1, 0).sendToTarget();
	}
}
