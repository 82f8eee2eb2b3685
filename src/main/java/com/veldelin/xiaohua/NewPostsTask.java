/*
 * Calls PageRangeLoader.run directly instead of start, so the fetch runs on the thread that runs
 * this task.
 */
package com.veldelin.xiaohua;

/**
 * Worker task: reloads the list from the newest page after new posts were counted.
 */
class NewPostsTask implements Runnable {
	private TypeGridPage owner;
	private int firstPageNo;

	NewPostsTask(TypeGridPage owner, int firstPageNo) {
		this.owner = owner;
		this.firstPageNo = firstPageNo;
	}

	public void run() {
		// Start equals end, so only firstPageNo is fetched, and the cached pages are replaced by
		// it.
		new PageRangeLoader(owner, firstPageNo, firstPageNo, true, true, new PageRangeCallback(owner)).run();
	}
}
