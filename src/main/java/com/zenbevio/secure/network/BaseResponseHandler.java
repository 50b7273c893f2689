package com.zenbevio.secure.network;

import com.zenbevio.secure.util.JsonUtil;

import org.json.JSONObject;

/**
 * <p>
 * Base handler for server response.
 * </p>
 */
public abstract class BaseResponseHandler implements ResponseHandler {

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.zenbevio.secure.network.ResponseHandler#parseResponse(java.lang.String
	 * )
	 */
	@Override
	public JSONObject parseResponse(String response) {
		// A null response yields null, and PayAsyncTask hands that to onFailure. The callbacks
		// below default to no-ops, so subclasses override only what they need.
		if (null == response) {
			return null;
		}
		return JsonUtil.parse(response);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.zenbevio.secure.network.ResponseHandler#onSuccess(org.json.JSONObject)
	 */
	@Override
	public void onSuccess(JSONObject result) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.zenbevio.secure.network.ResponseHandler#onFailure(org.json.JSONObject)
	 */
	@Override
	public void onFailure(JSONObject result) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zenbevio.secure.network.ResponseHandler#onSpecialCode(org.json.
	 * JSONObject)
	 */
	@Override
	public void onSpecialCode(JSONObject result) {
	}
}
