/*
 * Runs a credit authorization through CreditAuthHelper for the given activity, then sends its
 * results to the server in the background. doCreditRequest stores the user id and registers a
 * listener; on completion the bundle's values become param and sign, and a ZhimaCreditbindTask
 * posts them with the user id through HttpApi. Errors and cancellation reach the user as DemoView
 * toasts.
 */
package com.solvivo.travel;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.android.moblie.zmxy.antgroup.creditsdk.app.ICreditListener;
import com.solvivo.travel.entity.ZhimaCreditbind;
import com.solvivo.travel.net.HttpApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DemoPresenterImpl implements DemoPresenter {
    private static final String TAG = "ZHIMA_DemoPresenterImpl";

    private Activity	activity;
    private DemoView	demoView;

    /**
     * Reused on each completion and cleared before refilling; it holds the bundle values in the
     * key set's iteration order.
     */
    private List<String>	list	= new ArrayList<String>();
    /**
     * Kept as fields because the background task reads them later on another thread; the user id
     * is set before authorization starts, param and sign only in onComplete.
     */
    private String			param;
    private String			sign;
    private String			Userid;

    public DemoPresenterImpl(Activity activity, DemoView demoView) {
        this.activity = activity;
        this.demoView = demoView;
    }

    @Override
    public void doCreditRequest(String param, String sign, final String userId) {
        String appId = "YOUR_ZHIMA_APP_ID";
        // Passed to the authorization call empty.
        Map<String, String> ext = new HashMap<String, String>();
        this.Userid = userId;
        try {
            CreditAuthHelper.creditAuth(activity, appId, param, sign, ext, new ICreditListener() {
                @Override
                public void onComplete(Bundle bundle) {
                    // A null bundle ends the flow silently, with no task and no toast.
                    if (bundle != null) {
                        Set<String> keySet = bundle.keySet();
                        list.clear();
                        for (String key : keySet) {
                            Log.d("tag", key + " = " + bundle.getString(key));
                            list.add(bundle.getString(key));
                        }
                        // The first two values in key-set iteration order become param and sign;
                        // for values ["a", "b"], param is "a" and sign is "b".
                        DemoPresenterImpl.this.param = list.get(0);
                        DemoPresenterImpl.this.sign = list.get(1);
                        // A new task is created on each completion because an AsyncTask instance
                        // can execute only once.
                        new ZhimaCreditbindTask().execute();
                    }
                }

                @Override
                public void onError(Bundle bundle) {
                    demoView.toastMessage("授权错误");
                    Log.d("tag", "DemoPresenterImpl.doCreditAuthRequest.onError.");
                }

                @Override
                public void onCancel() {
                    demoView.toastMessage("授权失败");
                    Log.d(TAG, "DemoPresenterImpl.doCreditAuthRequest.onCancel.");
                }
            });
        } catch (Exception e) {
            // A failure to start authorization is logged and shown to the view. No callback fires.
            Log.e(TAG, "DemoPresenterImpl.doCreditAuthRequest.exception="+e.toString());
            demoView.toastMessage("授权错误");
        }
    }

    /**
     * Performs the binding request off the main thread using the param, sign and Userid fields of
     * the enclosing presenter.
     */
    private final class ZhimaCreditbindTask extends AsyncTask<Void, Void, ZhimaCreditbind> {

        @Override
        protected void onPreExecute() {
            Log.d("tag", "111111=============");
        }

        @Override
        protected ZhimaCreditbind doInBackground(Void... params) {
            Map<String, String> map = new HashMap<String, String>();
            map.put(ConstantValues.MESSAGE_NAME, "bdzm");
            map.put("Userid", Userid);
            map.put("sign", sign);
            map.put("params", param);
            ZhimaCreditbind resultBean = null;
            try {
                // Any exception during the request turns into a null result.
                resultBean = HttpApi.getBeanByPullXml(map, ZhimaCreditbind.class);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            return resultBean;
        }

        @Override
        protected void onPostExecute(ZhimaCreditbind result) {
            super.onPostExecute(result);
            if (isCancelled()) {
                return;
            }
            if (null == result) {
                return;
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            cancel(true);
        }
    }
}
