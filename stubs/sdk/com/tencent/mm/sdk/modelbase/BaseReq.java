// Stand-in for the WeChat SDK's request base (com.tencent.mm.sdk.modelbase.BaseReq). The WeChat app is not here: each
// request also says what WeChat answers to it (answer(), worked out from settings) and which of the app's
// activities, relative to its package, WeChat hands that answer to (entryActivity(), e.g. "wxapi.WXEntryActivity").
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
	/** Stand-in hook: WeChat's answer to this request. */
	public abstract BaseResp answer();

	/** Stand-in hook: the activity of the calling app that receives the answer. */
	public abstract String entryActivity();
}
