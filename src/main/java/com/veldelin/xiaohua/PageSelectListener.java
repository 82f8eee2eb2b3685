/*
 * Passes the chosen page number unchanged to owner.resetToPage, which does all the work.
 */
package com.veldelin.xiaohua;

import com.veldelin.xiaohua.view.PageSelectorPopup;

/**
 * Jumps the page to the page chosen in PageSelectorPopup.
 */
class PageSelectListener implements PageSelectorPopup.OnPageSelectListener {
	private TypeGridPage owner;

	PageSelectListener(TypeGridPage owner) {
		this.owner = owner;
	}

	public void onPageSelected(int pageNo) {
		owner.resetToPage(pageNo);
	}
}
