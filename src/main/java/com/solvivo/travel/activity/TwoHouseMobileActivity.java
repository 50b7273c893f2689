/*
 * Shows the user's phone number, lets them pick a start and an end hour for being reachable, and
 * saves the two hours to the server. onCreate builds the hour list and prefills the labels from an
 * intent HouseDetailInfo by appending ":00" to FLBegin and FLEnd. Tapping either label opens a
 * bottom list dialog over the hour list, and the chosen entry replaces that label's text. Back,
 * from the header or the hardware key, compares the hour part of each label with the stored values
 * and either closes or asks for confirmation. SaveTask sends the hour parts through HttpApi and
 * closes with code 100 when the reply's result is "1".
 */
package com.solvivo.travel.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvivo.travel.BaseActivity;
import com.solvivo.travel.R;
import com.solvivo.travel.TravelApplication;
import com.solvivo.travel.entity.HouseDetailInfo;
import com.solvivo.travel.entity.ResultMessage;
import com.solvivo.travel.net.HttpApi;
import com.solvivo.travel.util.Common;
import com.solvivo.travel.view.BottomChooseDialog;
import com.solvivo.travel.view.BottomWheelViewDialog;

import java.util.HashMap;
import java.util.List;

//联系方式：手机号与可联系时间
public class TwoHouseMobileActivity extends BaseActivity {
    private HouseDetailInfo houseDetailInfo = new HouseDetailInfo();
    /**
     * Empty until hour() fills it in onCreate.
     */
    private String[] hour = new String[0];
    private String[] minute = new String[0];
    /**
     * Used only as markers: creatWheelDialog compares its third argument against these arrays to
     * choose which label to update.
     */
    private String[] hours = {"1"};
    private String[] minutes = {"2"};
    private TextView tv_time1;
    private TextView tv_time2;
    private TextView tv_mobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setView(R.layout.activity_two_house_mobile, LAYOUT_TYPE_HEADER);
        setHeaderBar("联系方式", "保存");

        initView();
        registListener();
        // Must run before any label can be tapped, since both time dialogs read the hour array.
        hour();
        if (getIntent() != null && getIntent().getSerializableExtra("houseDetailInfo") != null) {
            houseDetailInfo = (HouseDetailInfo) getIntent().getSerializableExtra("houseDetailInfo");
            // Stored values are bare hours, so "8" is shown as "8:00"; the save and back logic
            // split the label back to "8".
            if (!TextUtils.isEmpty(houseDetailInfo.FLBegin)) {
                tv_time1.setText(houseDetailInfo.FLBegin + ":00");
            }
            if (!TextUtils.isEmpty(houseDetailInfo.FLEnd)) {
                tv_time2.setText(houseDetailInfo.FLEnd + ":00");
            }
        }
    }

    private void initView() {
        tv_time1 = (TextView) findViewById(R.id.tv_time1);
        tv_time2 = (TextView) findViewById(R.id.tv_time2);
        tv_mobile = (TextView) findViewById(R.id.tv_mobile);

        // The phone number is read from the application's user info and only displayed; it is not
        // part of the save request.
        tv_mobile.setText(TravelApplication.getSelf().getUserInfo().tel);

    }

    private void registListener() {
        tv_time1.setOnClickListener(this);
        tv_time2.setOnClickListener(this);
    }

    /**
     * Hour entries run from "0:00" to "24:00" with no leading zero, e.g. index 9 gives "9:00".
     */
    private void hour() {
        hour = new String[25];
        for (int i = 0; i < 25; i++) {
            if (i < 10)
            {hour[i] = i + ":00";}
            else
            {hour[i] = i + ":00";}
        }
        // Minute entries are two digits plus 分, e.g. index 5 gives "05分" and index 42 gives "42分".
        minute = new String[60];
        for (int i = 0; i < 60; i++) {
            if (i < 10)
            { minute[i] = 0 + "" + i + "分";}
            else
            { minute[i] = i + "分";}
        }
    }

    /**
     * Opens a bottom wheel dialog sized to the screen, with data1 and data2 as the first two
     * columns. The first two characters of each chosen value are joined with ":" and written to
     * one of the two time labels.
     */
    private void creatWheelDialog(String[] data1, String[] data2, final String[] data3) {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
        final int width, height;
        width = dm.widthPixels;
        height = dm.heightPixels;
        BottomWheelViewDialog dialog = new BottomWheelViewDialog(mContext,
                new BottomWheelViewDialog.PrioListenerca() {
                    @Override
                    public void refreshTimeUI(String firstselected,
                                              String secondselected, String thirdselected,
                                              int first_current_position, int second_current_position,
                                              int third_current_position) {
                        // Arrays compare by identity here, so data3 must be the hours or minutes
                        // field itself; any other array updates neither label.
                        if (data3.equals(hours)) {
                            tv_time1.setText(firstselected.substring(0, 2) + ":" + secondselected.substring(0, 2));
                        } else if (data3.equals(minutes)) {
                            tv_time2.setText(firstselected.substring(0, 2) + ":" + secondselected.substring(0, 2));
                        }
                    }
                }, width, height, 1, 0, 0, data1, data2, null);
        Window window = dialog.getWindow();
        // Anchored to the bottom of the screen and animated with the dialogstyle window animation.
        window.setGravity(Gravity.BOTTOM);// 底部
        window.setWindowAnimations(R.style.dialogstyle);

        dialog.setCancelable(true);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                // Only the text before the first ":" is compared, so "8:00" matches a stored "8";
                // any difference asks for confirmation instead of closing.
                if (houseDetailInfo.FLBegin.equals(tv_time1.getText().toString().split(":")[0])
                        && houseDetailInfo.FLEnd.equals(tv_time2.getText().toString().split(":")[0])) {
                    finish();
                } else {
                    Dialog();
                }
                break;
            case R.id.btn_right1:
                // Saves the current labels as they are, without checking that the start hour comes
                // before the end hour.
                new SaveTask().execute();
                break;
            case R.id.tv_time1:
                // createDialog writes into tv_time1 and createDialogs writes into tv_time2; both
                // get the hour list and no second column.
                createDialog(hour, null);
                break;
            case R.id.tv_time2:
                createDialogs(hour, null);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 监控/拦截/屏蔽返回键
        if (event.getRepeatCount() == 0) {
            // Only the first key event counts (repeat count 0), so holding back opens at most one
            // confirmation.
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    if (houseDetailInfo.FLBegin.equals(tv_time1.getText().toString().split(":")[0])
                            && houseDetailInfo.FLEnd.equals(tv_time2.getText().toString().split(":")[0])) {
                        finish();
                    } else {
                        Dialog();
                    }
                    break;

                default:
                    break;
            }
        }
        // Back is always consumed here, so the system never closes the screen by itself; all other
        // keys go to the superclass.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void Dialog() {
        // The dialog is 30 dp narrower than the screen, e.g. 1080 px at density 3 gives 990 px.
        float density = this.getResources().getDisplayMetrics().density; //屏幕密度
        int width = this.getResources().getDisplayMetrics().widthPixels;
        final Dialog dialog = new Dialog(mContext, R.style.Theme_Light_Dialog);
        View view = LayoutInflater.from(mApp).inflate(R.layout.delete_house_dialog, null);
        TextView tv_delete_text = (TextView) view.findViewById(R.id.tv_delete_text);
        TextView tv_delete_yes = (TextView) view.findViewById(R.id.tv_delete_yes);
        TextView tv_delete_no = (TextView) view.findViewById(R.id.tv_delete_no);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.width = (int) (width - 30 * density);
        dialog.setContentView(view, params);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.show();

        tv_delete_text.setText("您填写的信息还未保存，确定要返回吗？");
        tv_delete_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming closes the screen with a slide-right transition and discards the
                // unsaved hours.
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                dialog.dismiss();
            }
        });

        tv_delete_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining only closes the dialog and keeps the user on this screen.
                dialog.dismiss();
            }
        });
    }

    /**
     * Bottom list dialog whose first selected entry replaces tv_time2 unchanged, e.g. "18:00"; the
     * second column data3 is null from onClick.
     */
    private void createDialogs(String[] data2, List<String[]> data3) {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
        final int width, height;
        width = dm.widthPixels;
        height = dm.heightPixels;
        BottomChooseDialog dialog = new BottomChooseDialog(mContext,
                new BottomChooseDialog.PrioListenerca() {
                    @Override
                    public void refreshTimeUI(String fistselectedate, String secondselectedate, int position, int position_after) {
                        tv_time2.setText(fistselectedate);
                    }
                }, width, height, 0, 0, data2, data3, null);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);// 底部
        window.setWindowAnimations(R.style.dialogstyle);

        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Same as createDialogs, but the selected entry goes to tv_time1.
     */
    private void createDialog(String[] data2, List<String[]> data3) {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
        final int width, height;
        width = dm.widthPixels;
        height = dm.heightPixels;
        BottomChooseDialog dialog = new BottomChooseDialog(mContext,
                new BottomChooseDialog.PrioListenerca() {
                    @Override
                    public void refreshTimeUI(String fistselectedate, String secondselectedate, int position, int position_after) {
                        tv_time1.setText(fistselectedate);
                    }
                }, width, height, 0, 0, data2, data3, null);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);// 底部
        window.setWindowAnimations(R.style.dialogstyle);
        dialog.setCancelable(true);
        dialog.show();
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


            try {
                HashMap<String, String> pairs = new HashMap<String, String>();
                pairs.put("messagename", "housenew");
                pairs.put("houseid", houseDetailInfo.houseid);
                pairs.put("userid", mApp.getUserInfo().result);
                // Only the part before ":" is sent, so "18:00" becomes "18"; a label with no ":"
                // is sent whole.
                pairs.put("FLBegin", tv_time1.getText().toString().split(":")[0]);
                pairs.put("FLEnd", tv_time2.getText().toString().split(":")[0]);

                // HttpApi sends the pairs and parses the XML reply; any exception is logged and
                // becomes null, shown as a connection failure.
                return HttpApi.getBeanByPullXml(pairs, ResultMessage.class);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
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
