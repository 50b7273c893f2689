package com.zenbevio.secure.network;

import org.json.JSONObject;

/**
 * <p>
 * A <code>ResponseHandler</code> is used as callback for <code>PayAsyncTask
 * </code>.
 * </p>
 * 
 * @see PayAsyncTask
 */
public interface ResponseHandler {

	/**
	 * Parse response to JSONObject. This method runs on background thread.
	 * 
	 * @param response
	 *            the string response
	 * @return the parsed JSONObject
	 */
	public JSONObject parseResponse(String response);

	/**
	 * Handle OK response. This method run on UI thread.
	 * 
	 * @param result
	 *            the parsed result
	 */
	public void onSuccess(JSONObject result);

	/**
	 * Handle failed response. This method run on UI thread.
	 * 
	 * @param result
	 *            the parsed result
	 */
	public void onFailure(JSONObject result);

	/**
	 * Handle special response code (ret_code 2008). This method run on UI
	 * thread.
	 * 
	 * @param result
	 *            the parsed result
	 */
	public void onSpecialCode(JSONObject result);

}
