/*
 * Sends one signed JSON request to the payment server on a background thread and reports the
 * outcome to a ResponseHandler on the UI thread. onPreExecute may show a loading dialog.
 * doInBackground signs the parameters, posts them to the path for their transcode, and turns
 * transport failures into synthetic error JSON. onPostExecute closes the dialog and calls
 * onSuccess, onSpecialCode or onFailure according to ret_code.
 */
package com.zenbevio.secure.network;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.zenbevio.secure.constant.TransCode;
import com.zenbevio.secure.config.ServerConfig;
import com.zenbevio.secure.util.CommonUtils;
import com.zenbevio.secure.util.JsonUtil;
import com.zenbevio.secure.widget.LoadingProgressDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * <p>
 * A <code>PayAsyncTask</code> parses server response to JSONObject and calls
 * the correct callback method on the call back handler</p>
 * 
 * @see ResponseHandler
 * @see ResponseHandler#parseResponse(String)
 * @see ResponseHandler#onSuccess(JSONObject)
 * @see ResponseHandler#onFailure(JSONObject)
 */
public class PayAsyncTask extends AsyncTask<JSONObject, Void, JSONObject> {

	// Private constants
	/** Encoding for HTTP entity */
	private static final String ENCODING = "UTF-8";

	// Private fields
	private Context context;
	private ResponseHandler listener;
	private LoadingProgressDialog progressDialog = null;
	private String loadingMessage;
	// base url
	private String baseUrl;

	/**
	 * Constructor of <code>PayAsyncTask</code>.
	 * 
	 * @param ctx
	 *            the application context
	 * @param l
	 *            the <code>ResponseHandler</code>
	 * @param message
	 *            the loading message, or "hide" to show no progress dialog
	 */
	public PayAsyncTask(Context ctx, ResponseHandler l, String message) {
		listener = l;
		context = ctx;
		// The server URL is read once, here, so a later change to ServerConfig.serverUrl does not
		// affect this task.
		baseUrl = ServerConfig.serverUrl;
		loadingMessage = message;
	}

	// POST data to server and returns the result
	private String postRequest(String data, String transcode){
		
		// Both early returns give null, which doInBackground passes to parseResponse. A
		// BaseResponseHandler subclass returns null for it, and onPostExecute then calls
		// onFailure(null).
		if (null == data) {
			return null;
		}
		
		if (!TransCode.isSupported(transcode)) {
			return null;
		}
		
		// Transport problems come back as the strings "ConnectTimeout" or "CONN_FAIL", which
		// doInBackground maps to error JSON.
		String responseText = "ConnectTimeout";
		HttpClient client = HttpClientFactory2.getClient();
		HttpPost post = new HttpPost(baseUrl + TransCode.getPath(transcode));
		
		post.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");

		try {
			HttpEntity requestEntity = null;
			requestEntity = new StringEntity(data, ENCODING);
			post.setEntity(requestEntity);
			HttpResponse response = client.execute(post);
			HttpEntity resultEntity = response.getEntity();
			BufferedReader reader = new BufferedReader(new InputStreamReader(resultEntity.getContent()));
			StringBuffer buffer = new StringBuffer();
			// Lines are joined with no separator, so a body that spans several lines reaches the
			// parser as a single line.
			String line = reader.readLine();
			while (line != null) {
				buffer.append(line);
				line = reader.readLine();
			}
			responseText = buffer.toString();
		} catch (ConnectTimeoutException e) {
			responseText = "ConnectTimeout";
		} catch (SocketTimeoutException e) {
			responseText = "ConnectTimeout";
		} catch (Exception e) {
			responseText = "CONN_FAIL";
		}

		return responseText;
	}

	// Dismiss the progress dialog
	private void dismissProgress() {
		if (null != progressDialog) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	// Show progress dialog
	private void showProgress(String msg) {
		// The dialog is created and given its message only once; later calls just show the
		// existing dialog.
		if (null == progressDialog) {
			progressDialog = LoadingProgressDialog.createDialog(context);
			progressDialog.setMessage(msg);
		}
		progressDialog.show();
	}

	@Override
	protected JSONObject doInBackground(JSONObject... params) {
		JSONObject result = null;
		if (null != params && params.length >= 1 && null != params[0]) {
			// The first parameter is signed before it is sent; its transcode field, read from the
			// unsigned object, selects the URL path.
			JSONObject data = CommonUtils.signParams(params[0], "34373233343338373739303333313235383536");
			String responseText = postRequest(data.toString(), JsonUtil.getString(params[0], "transcode"));
			if ("ConnectTimeout".equals(responseText)) {
				// Timeouts become ret_code 999997 and other connection failures 999996. Neither is
				// a success code, so both end in onFailure.
				String connectOutText="{\"ret_code\":\"999997\",\"ret_msg\":\"网络连接超时，请检查网络设置！\"}";
				result = JsonUtil.parse(connectOutText);
			} else if ("CONN_FAIL".equals(responseText)) {
				String connectFailText="{\"ret_code\":\"999996\",\"ret_msg\":\"连接服务时发生未知错误，请稍后重试！\"}";
				result = JsonUtil.parse(connectFailText);
			} else {
				try{
					// An exception from the parser is swallowed and leaves result null, which also
					// ends in onFailure(null).
					result = listener.parseResponse(responseText); 
				}catch(Exception e){
					//DO NOTHING 
				}
			}
		}
		return result;
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		dismissProgress();
		if (null == result) {
			listener.onFailure(result);
			Log.e(getClass().getSimpleName(), "交易返回失败，请检查服务端接口");
		} else {
			// The success codes are exactly 0000, 000000 and 000100. For example, 000001 goes to
			// onFailure, and only 2008 goes to onSpecialCode.
			if (null != result && ("0000".equals(JsonUtil.getString(result, "ret_code"))
					|| "000000".equals(JsonUtil.getString(result, "ret_code"))
					|| "000100".equals(JsonUtil.getString(result, "ret_code")))) {
				/* Server OK, inform caller */
				listener.onSuccess(result);
			} else if ("2008".equals(JsonUtil.getString(result, "ret_code"))) {
				listener.onSpecialCode(result);
			} else {
				/* Server Error, inform caller */
				listener.onFailure(result);
			}
		}
	}

	@Override
	protected void onPreExecute() {
		// An empty message or "hide" shows no dialog, and a failure to show one is ignored, so the
		// request still runs.
		if (!CommonUtils.isEmpty(loadingMessage) && !"hide".equals(loadingMessage)) {
			try {
				showProgress(loadingMessage);
			} catch (Exception e) {
			}
		}
	}
}
