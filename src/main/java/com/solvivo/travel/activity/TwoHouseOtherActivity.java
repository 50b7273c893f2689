/*
 * Edits two charge amounts and a yes/no flag for a house and posts them to the server. onCreate
 * loads CleanAccount, YajinAccount and TicketOrNot from a serialized HouseDetailInfo in the
 * intent, then attaches listeners so that any text edit or checkbox toggle sets the inherited
 * isChanged flag. Pressing btn_right1 starts SaveTask. SaveTask shows a cancellable loading
 * dialog, sends the values through HttpApi with empty amounts replaced by "0", and on result "1"
 * returns code 100 and closes.
 */
package com.solvivo.travel.activity;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.solvivo.travel.R;
import com.solvivo.travel.entity.HouseDetailInfo;
import com.solvivo.travel.entity.ResultMessage;
import com.solvivo.travel.net.HttpApi;
import com.solvivo.travel.util.Common;

import java.util.HashMap;

/**
 * 其他费用
 */
public class TwoHouseOtherActivity extends PublishHouseBaseActivity {
    private EditText et_qingjie;
    private EditText et_yajin;
    private CheckBox cb_set;

    /**
     * Replaced in onCreate when the intent carries one; its houseid identifies the record that
     * SaveTask sends.
     */
    private HouseDetailInfo houseDetailInfo = new HouseDetailInfo();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_two_house_other, LAYOUT_TYPE_HEADER);
        setHeaderBar("其他费用", "保存");

        initView();

        if (getIntent() != null && getIntent().getSerializableExtra("houseDetailInfo") != null) {
            houseDetailInfo = (HouseDetailInfo) getIntent().getSerializableExtra("houseDetailInfo");

            if (!TextUtils.isEmpty(houseDetailInfo.CleanAccount)) {
                et_qingjie.setText(houseDetailInfo.CleanAccount);
            }
            if (!TextUtils.isEmpty(houseDetailInfo.YajinAccount)) {
                et_yajin.setText(houseDetailInfo.YajinAccount);
            }
            if (!TextUtils.isEmpty(houseDetailInfo.TicketOrNot)) {
                // Only "1" checks the box; any other non-empty value unchecks it, and an empty
                // value leaves the layout's state.
                if (houseDetailInfo.TicketOrNot.equals("1")) {
                    cb_set.setChecked(true);
                } else {
                    cb_set.setChecked(false);
                }
            }
        }
        //是否更改输入框内容,只要更改，就令isChanged = true
        et_qingjie.addTextChangedListener(textWatcher);
        // The listeners are added after prefill, so loading the stored values does not set
        // isChanged.
        et_yajin.addTextChangedListener(textWatcher);
        //是否更改，只要点击就isChanged = true
        cb_set.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Any toggle sets the flag, even one back to the original state.
                isChanged = true;
            }
        });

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
            // Set on any edit to either amount field.
            isChanged = true;
        }
    };

    private void initView() {
        et_qingjie = (EditText) findViewById(R.id.et_qingjie);
        et_yajin = (EditText) findViewById(R.id.et_yajin);
        cb_set = (CheckBox) findViewById(R.id.cb_set);
    }

    @Override
    public void onClick(View v) {
        // The click goes to the base activity first; only the save button is handled here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_right1:
                // No length or number check is made here; the amounts are sent as typed.
                new SaveTask().execute();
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
            if (isCancel) {
                return null;
            }
            try {
                HashMap<String, String> pairs = new HashMap<String, String>();
                pairs.put("messagename", "housenew");
                pairs.put("houseid", houseDetailInfo.houseid);
                pairs.put("userid", mApp.getUserInfo().result);
                // An empty amount is sent as "0", e.g. a blank et_qingjie gives CleanAccount=0;
                // any other text is sent unchanged.
                if (TextUtils.isEmpty(et_qingjie.getText().toString())) {
                    pairs.put("CleanAccount", "0");
                } else {
                    pairs.put("CleanAccount", et_qingjie.getText().toString());
                }
                if (TextUtils.isEmpty(et_yajin.getText().toString())) {
                    pairs.put("YajinAccount", "0");
                } else {
                    pairs.put("YajinAccount", et_yajin.getText().toString());
                }
                // The checkbox state is sent as "1" when checked and "0" otherwise.
                if (cb_set.isChecked()) {
                    pairs.put("TicketOrNot", "1");
                } else {
                    pairs.put("TicketOrNot", "0");
                }

                // HttpApi sends the pairs and parses the XML reply; an exception is logged and
                // falls through to return null.
                return HttpApi.getBeanByPullXml(pairs, ResultMessage.class);
            } catch (Exception e) {
                e.printStackTrace();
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
                // message.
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
            // Also cancels the AsyncTask itself, and sets the flag that the other callbacks check.
            this.cancel(true);
            isCancel = true;
        }
    }

}
