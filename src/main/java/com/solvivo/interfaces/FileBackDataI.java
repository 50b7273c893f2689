/*
 * One-method callback; FilePostDown calls it on the UI thread after each download ends.
 */
package com.solvivo.interfaces;

/**
 * 文件上传或下载结束的回调：data 为上传返回的内容或下载后的本地路径，tag 为发起时传入的对象
 */
public interface FileBackDataI {
	void onPostBack(String data, boolean isSuccess, Object tag);
}
