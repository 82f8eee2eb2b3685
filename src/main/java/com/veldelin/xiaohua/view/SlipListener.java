package com.veldelin.xiaohua.view;

/**
 * The screen callback of a SlipPage whose screens are comment lists (SlipPage.setup).
 */
public interface SlipListener extends ScreenCallback {
}
