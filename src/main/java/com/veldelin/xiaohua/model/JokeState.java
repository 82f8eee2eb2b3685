/*
 * Paging cursor for one joke's comments: nextPage is currentPage + 1, so a fresh state with
 * currentPage 0 asks for page 1.
 */
package com.veldelin.xiaohua.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The comments loaded so far for one joke and where their paging stands.
 */
public class JokeState {
	public int currentPage;
	public int totalPages;
	public List comments = new ArrayList();

	public int nextPage() {
		return currentPage + 1;
	}
}
