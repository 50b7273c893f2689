/*
 * Edits three free-text descriptions of a house (Traffic, arroundFacility, attractions) and posts
 * them to the server. onCreate fills the fields from a serialized HouseDetailInfo in the intent
 * when one is present, then attaches one shared TextWatcher so that any edit sets the inherited
 * isChanged flag. Pressing btn_right1 checks the field lengths and starts SaveTask. SaveTask shows
 * a cancellable loading dialog, posts the houseid, user id and texts, parses the XML reply into a
 * ResultMessage and, on result "1", returns code 100 and closes.
 */
package com.solvivo.travel.activity;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.solvivo.travel.R;
import com.solvivo.travel.entity.HouseDetailInfo;
import com.solvivo.travel.entity.ResultMessage;
import com.solvivo.travel.net.NetConstant;
import com.solvivo.travel.net.NetManager;
import com.solvivo.travel.net.XmlParserManager;
import com.solvivo.travel.util.Common;

import java.io.InputStream;
import java.util.HashMap;

/**
 * 房屋描述
 */
public class TwoHouseDescribeActivity extends PublishHouseBaseActivity {

    private EditText et_traffic;
    private EditText et_arround;
    private EditText et_attractions;

    /**
     * Replaced in onCreate when the intent carries one; its houseid identifies the record that
     * SaveTask sends.
     */
    private HouseDetailInfo houseDetailInfo = new HouseDetailInfo();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setView(R.layout.activity_two_house_describe, LAYOUT_TYPE_HEADER);
        setHeaderBar("房屋描述", "保存");

        initView();

        if (getIntent() != null && getIntent().getSerializableExtra("houseDetailInfo") != null) {
            houseDetailInfo = (HouseDetailInfo) getIntent().getSerializableExtra("houseDetailInfo");

            // A null or empty stored value leaves the field with the layout's initial text.
            if (!TextUtils.isEmpty(houseDetailInfo.Traffic)) {
                et_traffic.setText(houseDetailInfo.Traffic);
            }
            if (!TextUtils.isEmpty(houseDetailInfo.arroundFacility)) {
                et_arround.setText(houseDetailInfo.arroundFacility);
            }
            if (!TextUtils.isEmpty(houseDetailInfo.attractions)) {
                et_attractions.setText(houseDetailInfo.attractions);
            }
        }
        //是否更改输入框内容,只要更改，就令isChanged = true
        et_traffic.addTextChangedListener(textWatcher);
        // The watcher is attached only after the stored values are written, so prefilling the
        // fields does not set isChanged.
        et_arround.addTextChangedListener(textWatcher);
        et_attractions.addTextChangedListener(textWatcher);
    }

  //监听输入框内容改变
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Set on any edit, even one that restores the original text.
            isChanged = true;
        }
    };

    private void initView() {
        et_traffic = (EditText) findViewById(R.id.et_traffic);
        et_arround = (EditText) findViewById(R.id.et_arround);
        et_attractions = (EditText) findViewById(R.id.et_attractions);
    }

    @Override
    public void onClick(View v) {
        // The click goes to the base activity first; only the save button is handled here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_right1:
                // Each length counts UTF-16 chars, so 2000 passes and 2001 shows the toast; one
                // field over the limit blocks the whole save.
                if (et_traffic.getText().toString().length() <= 2000 && et_arround.getText().toString().length() <= 2000 && et_attractions.getText().toString().length() <= 2000) {
                    new SaveTask().execute();
                } else {
                    Toast.makeText(getApplicationContext(), "请填写2000个以内的字符", Toast.LENGTH_SHORT).show();
                }

                break;

            default:
                break;
        }
    }

    private class SaveTask extends AsyncTask<Void, Void, ResultMessage> {
        /**
         * Set by onCancelled when the loading dialog is cancelled; read before the request and
         * before any result is shown.
         */
        private boolean isCancel;

        @Override
        protected void onPreExecute() {
            // Cancelling the dialog closes it and calls onCancelled directly, which cancels the
            // task and sets isCancel.
            Common.showLoading(mContext, "数据加载中,请稍候...", new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    Common.cancelLoading();
                    onCancelled();
                }
            });
        }

        @Override
        protected ResultMessage doInBackground(Void... params) {
            // If the task was cancelled before the background work starts, no request is sent.
            if (isCancel) {
                return null;
            }

            // The message name goes into the URL built by NetManager and into the POST body as
            // well.
            HashMap<String, String> urlPairs = new HashMap<String, String>();
            urlPairs.put("messagename", "housenew");
            String url = NetConstant.URL_HEAD + new NetManager().buildUrl(urlPairs);

            HashMap<String, String> pairs = new HashMap<String, String>();
            pairs.put("messagename", "housenew");
            pairs.put("houseid", houseDetailInfo.houseid);
            pairs.put("userid", mApp.getUserInfo().result);
            pairs.put("Traffic", et_traffic.getText().toString());
            pairs.put("arroundFacility", et_arround.getText().toString());
            pairs.put("attractions", et_attractions.getText().toString());
            pairs.put("iphone", "phone");

            try {
                // Any network or parse exception is swallowed and becomes null, which
                // onPostExecute reports as a connection failure.
                InputStream is = new NetManager().createPostRequest(url, pairs);

                return XmlParserManager.getBean(is, ResultMessage.class);
            } catch (Exception e) {
            }

            return null;
        }

        @Override
        protected void onPostExecute(ResultMessage result) {
            // Once cancelled or while the activity is closing, the result is dropped without
            // touching the UI.
            if (isCancel || isFinishing()) {
                return;
            }
            Common.cancelLoading();
            if (result != null) {
                // Only the exact string "1" counts as success; any other value shows the server's
                // own message.
                if ("1".equals(result.result)) {
                    Common.createCustomToast(mContext, "保存成功");
                    // Result code 100 tells the calling screen that the save succeeded.
                    setResult(100);
                    finish();
                } else {
                    Common.createCustomToast(mContext, result.message);
                }
            } else {
                Common.createCustomToast(mContext, "网络连接失败，请稍后重试");
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Also cancels the AsyncTask itself, and sets the flag that doInBackground and
            // onPostExecute check.
            this.cancel(true);
            isCancel = true;
        }
    }

}
