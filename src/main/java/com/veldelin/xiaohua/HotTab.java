/*
 * A TypeGridPage whose only change is the type id -2.
 */
package com.veldelin.xiaohua;

/**
 * 热门标签页
 */
public class HotTab extends TypeGridPage {

	@Override
	protected int getTypeId() {
		return -2;
	}
}
