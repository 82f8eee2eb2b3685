/*
 * Contract shared by the comment loaders; AppContext.loadComments calls it once per request.
 */
package com.veldelin.xiaohua;

import java.util.List;

/**
 * Told on the main thread when a page of comments has been loaded. comments is null on failure;
 * each comment is a Map with the keys "name", "content" and "date".
 */
public interface CommentsCallback {
	void onCommentsLoaded(List comments, int page, int totalPages);
}
