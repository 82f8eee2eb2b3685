/*
 * Hands the range to TypeGridPage.loadPageRange with a PageRangeCallback.
 */
package com.veldelin.xiaohua;

/**
 * Loads the page range a TypeGridPage opens with (startPage..endPage) into an emptied list.
 */
class InitialPagesTask implements Runnable {
	private TypeGridPage owner;
	private int endPage, startPage;

	InitialPagesTask(TypeGridPage owner, int endPage, int startPage) {
		this.owner = owner;
		this.endPage = endPage;
		this.startPage = startPage;
	}

	public void run() {
		// The end page goes before the start page, in the order loadPageRange takes them.
		owner.loadPageRange(endPage, startPage, true, new PageRangeCallback(owner), false);
	}
}
