/*
 * Base for every plugin page. It keeps the pay request, init data, bound cards and pay result in
 * static fields, so all pages in the process share them. It registers each page in ActivityStack
 * for bulk closing and starts PayAsyncTask requests with the page as the default handler.
 * setPayResult stores the result and closes every page; each page's finish then turns that result
 * into its own activity result.
 */
package com.zenbevio.secure.common;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Process;

import com.zenbevio.secure.domain.BankCard;
import com.zenbevio.secure.domain.PayRequest;
import com.zenbevio.secure.domain.PayResult;
import com.zenbevio.secure.network.PayAsyncTask;
import com.zenbevio.secure.network.ResponseHandler;
import com.zenbevio.secure.util.ActivityStack;
import com.zenbevio.secure.util.JsonUtil;
import com.zenbevio.secure.util.ResultCode;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 插件各页面的基类：发请求、保存初始化数据，并把支付结果交回给调用方。
 * <p>
 * 调用方以 startActivityForResult 启动 Plugin，Intent 中带上 CallingPid（调用方进程号）和
 * KEY_PAY_REQUEST（支付请求 JSON）。有了支付结果后插件的页面全部关闭，关闭时各页面把结果交给
 * 打开它的页面：PAY_RESULT（是否支付成功），结果码成功为 RESULT_OK，否则为 RESULT_PAY_FAILURE。
 */
public class BaseActivity extends Activity implements ResponseHandler {

    public static final String KEY_PAY_REQUEST = "pay_request";
    public static final int RESULT_PAY_FAILURE = 16909584;

    /**
     * Static, so a page opened later reads what an earlier page parsed or saved.
     */
    private static PayRequest payRequest;
    private static JSONObject initData;
    private static List<BankCard> bankCards;
    private static PayResult payResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().hasExtra(KEY_PAY_REQUEST) || getIntent().hasExtra("CallingPid")) {
            // A fresh entry into the plugin clears the previous result; otherwise finish would
            // report the last payment again.
            payResult = null;
        }
        ActivityStack.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        ActivityStack.removeActivity(this);
        super.onDestroy();
    }

    public void sendRequest(JSONObject request, String message) {
        sendRequest(request, message, this);
    }

    public void sendRequest(JSONObject request, String message, ResponseHandler handler) {
        new PayAsyncTask(this, handler, message).execute(request);
    }

    /**
     * A null response yields null without parsing.
     */
    @Override
    public JSONObject parseResponse(String response) {
        return response == null ? null : JsonUtil.parse(response);
    }

    @Override
    public void onSuccess(JSONObject result) {
    }

    @Override
    public void onFailure(JSONObject result) {
    }

    @Override
    public void onSpecialCode(JSONObject result) {
    }

    /**
     * 支付请求：Intent 中带有 key 时从中读取，否则用已读取的
     */
    public PayRequest getPayRequest(Object key) {
        // String.valueOf turns a null key into "null", which is then looked up like any other
        // extra name.
        String params = getIntent().getStringExtra(String.valueOf(key));
        if (params != null) {
            // Parsed again on each call while the Intent carries the extra. Pages without it get
            // the request stored by the last parse, or null if there was none.
            payRequest = JsonUtil.toBean(JsonUtil.parse(params), PayRequest.class);
        }
        return payRequest;
    }

    public void saveInitData(JSONObject data) {
        initData = data;
        // Cleared so that getBankCards rebuilds the list from the new data on its next call.
        bankCards = null;
    }

    public JSONObject getInitData() {
        // The empty object is not stored, so anything put into it is lost.
        return initData == null ? new JSONObject() : initData;
    }

    /**
     * 用户已绑定的银行卡（初始化数据中的 resultList）
     */
    public List<BankCard> getBankCards() {
        // Built once per saved init data. A missing or empty resultList gives an empty list, not
        // null.
        if (bankCards == null) {
            bankCards = new ArrayList<BankCard>();
            JSONArray list = getInitData().optJSONArray("resultList");
            for (int i = 0; list != null && i < list.length(); i++) {
                bankCards.add(JsonUtil.toBean(list.optJSONObject(i), BankCard.class));
            }
        }
        return bankCards;
    }

    /**
     * 记下支付结果并关闭插件的所有页面
     */
    public void setPayResult(PayResult result) {
        payResult = result;
        // ActivityStack closes the pages, and each page's finish below turns the stored result
        // into its activity result.
        ActivityStack.finishAll();
    }

    @Override
    public void finish() {
        // Without a pay result, the page keeps whatever result it set itself, such as Scanning's
        // RESULT_OK.
        if (payResult != null) {
            // Only the TRANS_SUCC code counts as success. Any other code reports
            // RESULT_PAY_FAILURE with PAY_RESULT set to false.
            boolean success = ResultCode.TRANS_SUCC.getCode().equals(payResult.getRet_code());
            Intent data = new Intent();
            data.putExtra("PAY_RESULT", success);
            setResult(success ? RESULT_OK : RESULT_PAY_FAILURE, data);
        }
        super.finish();
    }

    public SharedPreferences getSharedPrefs() {
        // Private preferences file shared by all plugin pages.
        return getSharedPreferences("ll_stand_secure", MODE_PRIVATE);
    }

    /**
     * 只接受本应用进程的调用
     */
    public boolean isCallerAllowed(int pid) {
        // Compares with this process's own id, so a pid from any other process returns false.
        return pid == Process.myPid();
    }
}
