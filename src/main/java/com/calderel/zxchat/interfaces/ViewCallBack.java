/*
 * Single-method callback that reports which view id was chosen in a dialog.
 */
package com.calderel.zxchat.interfaces;

/**
 * 对话框选项的回调，viewId 为所选项
 */
public interface ViewCallBack {
	void viewCallBack(int viewId);
}
