/*
 * Shows one order or trip that is awaiting confirmation or payment, and lets the user open the
 * listing, contact the other party, pay or cancel. onCreate reads the OrderDetail extra and the
 * "type" flag, and FillData turns the order's numeric state into status text, visible buttons and
 * highlighted steps. For states 1 and 2, startCountDown parses the countdown string into hour,
 * minute and second; CountThread then posts runnableUi once a second to the Handler made in
 * startCountDown, and runnableUi both renders and decrements the time. When the time reaches all
 * -1, CountThread sends message 1, which opens the expiry dialog. Cancelling runs DealOrderTask
 * against op.ashx, and the activity finishes with RESULT_OK on success or on an empty reply.
 */
package com.solvivo.travel;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvivo.travel.base.BaseActivity;
import com.solvivo.travel.base.TravelApplication;
import com.solvivo.util.common.ActivityAnimaUtils;
import com.solvivo.util.common.Common;
import com.solvivo.util.common.DataUtils;
import com.solvivo.util.common.NetManager;
import com.solvivo.util.common.UtilLog;
import com.solvivo.util.common.analytics.Analytics;
import com.solvivo.util.entity.OrderDetail;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 订单管理 - 未支付详情
 */
public class OrderDetailUnpayActivity extends BaseActivity {
    /**
     * Order passed in by the caller as a serializable extra; FillData, getURL and the click
     * handlers all read it, so every one of them assumes it is non-null.
     */
    private OrderDetail orderDetail;
    private Context mContext;
    /**
     * The top label switches between order status and trip status according to type.
     */
    private TextView tv_order_detail_unpay_topstate, tv_order_detail_unpay_orderstate;
    private Button btn_order_detail_unpay_topay, btn_order_detail_unpay_cancel;
    private TextView tv_order_detail_unpay_timeremain, tv_order_detail_unpay_timein, tv_order_detail_unpay_timeout, tv_order_detail_unpay_title,
            tv_order_detail_unpay_area, tv_order_detail_unpay_1, tv_order_detail_unpay_renter, tv_order_detail_shanding,tv_order_detail_hui;
    private ImageView img_order_detail_unpay_icon;
    private RelativeLayout rl_order_detail_unpay_house;
    private LinearLayout ll_loading, ll_order_detail_unpay_timeremain, ll_order_detail_unpay_timein, ll_order_detail_unpay_renter,
            ll_order_detail_unpay_remark, ll_time_over_tip;
    private ScrollView sv_detail_unpay;
    /**
     * Intent flag: "1" gives the order view, where the other party is labelled as renter, and any
     * other value gives the trip view, where it is labelled as landlord.
     */
    private String type;
    private String orderid;
    /**
     * Sent to the server as the "type" parameter when cancelling: "2" in the order view and "3" in
     * the trip view.
     */
    private String dealType;
    /**
     * Click guard shared by the four click handlers so a second tap does nothing while one action
     * is being handled; onResume clears it.
     */
    private boolean state;
    private TextView tv_order_detail_unpay_remark, tv_details_00, tv_details_01;
    private ProgressDialog mProgress;
    private View ll_details;
    /**
     * Set when the page closes so CountThread leaves its loop and does not request the expiry
     * dialog; volatile because the main thread writes it and the timer thread reads it.
     */
    public volatile boolean threadstate = false;
    /**
     * True when orderDetail.shanding is "1"; it swaps the first progress step label and, in the
     * order view, hides the cancel button for state 2.
     */
    public boolean shanding = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.order_detail_unpay);
        // Views are looked up before the intent is read, because the type branch below changes
        // their texts and visibility at once.
        initUI();
        mContext = this;
        Intent intent = getIntent();
        orderDetail = (OrderDetail) intent.getSerializableExtra(OrderDetail.class.getName());
        orderid = intent.getStringExtra("orderid");
        type = intent.getStringExtra("type");
        // The order view hides the countdown row; the trip view shows it, restyles the check-in
        // row as a middle item and relabels the counterpart and cancel texts.
        if ("1".equals(type)) {
            setTitleBar(1, "返回", "订单详情", "false");
            tv_order_detail_unpay_topstate.setText("订单状态：");
            ll_order_detail_unpay_timeremain.setVisibility(View.GONE);
            dealType = "2";
        } else {
            setTitleBar(1, "返回", "行程详情", "false");
            tv_order_detail_unpay_topstate.setText("行程状态：");
            ll_order_detail_unpay_timeremain.setVisibility(View.VISIBLE);
            ll_order_detail_unpay_timein.setBackgroundResource(R.drawable.a_menu_item_middle);
            tv_order_detail_unpay_1.setText("房东：");
            btn_order_detail_unpay_cancel.setText("取消行程");
            dealType = "3";
        }
        // Without an OrderDetail extra, FillData never runs, so no data is filled in and no click
        // listeners are attached.
        if (orderDetail != null) {
            FillData();
        }
    }

    /**
     * 返回页面时支付按钮、房源入口恢复可点击
     */
    @Override
    protected void onResume() {
        // Pay and house clicks disable these views and set state before starting another screen;
        // re-enabling them here makes them work again after the user returns.
        btn_order_detail_unpay_topay.setClickable(true);
        rl_order_detail_unpay_house.setClickable(true);
        state = false;
        // "0-1:0-1:0-1" is what runnableUi draws with all three fields at -1, since each -1 is
        // below 10 and gets a leading "0"; that text or "00:00:00" means time ran out while the
        // page was away, so the expiry dialog is requested again.
        if ("0-1:0-1:0-1".equals(tv_order_detail_unpay_timeremain.getText().toString())||"00:00:00".equals(tv_order_detail_unpay_timeremain.getText().toString())) {
            Message msg = new Message();
            msg.what = 1;
            handler.sendMessage(msg);
            handler.removeCallbacks(runnableUi);
        }
        super.onResume();
        MobclickAgent.onResume(this); // 统计时长
    }

    /**
     * 填充数据
     */
    public void FillData() {
        if (orderDetail != null) {

            ll_loading.setVisibility(View.GONE);
            sv_detail_unpay.setVisibility(View.VISIBLE);
            List<String> imglist = new ArrayList<String>();
            // shanding is compared with "1" by calling equals on the field, so the field has to be
            // present in the order data.
            shanding = orderDetail.shanding.equals("1")?true:false;
            if (shanding) {
                tv_details_00.setVisibility(View.GONE);
                tv_order_detail_shanding.setVisibility(View.VISIBLE);
            } else {
                tv_details_00.setVisibility(View.VISIBLE);
                tv_order_detail_shanding.setVisibility(View.GONE);
            }
            // housepic holds comma-separated image URLs, and only the first one is loaded into the
            // thumbnail; for example "a.jpg,b.jpg" shows a.jpg.
            if (!Common.isNullOrEmpty(orderDetail.housepic)) {
                String[] urls = orderDetail.housepic.split(",");
                for (String url : urls) {
                    imglist.add(url);
                }
                if (imglist.size() > 0) {
                    TravelApplication.dcm.setImageViewDrawable(img_order_detail_unpay_icon, imglist.get(0));
                }
            }

            // state must be an integer string because it goes through Integer.parseInt; unknown
            // numbers fall to default and leave the status text empty.
            if (!Common.isNullOrEmpty(orderDetail.state)) {
                if ("1".equals(type)) {
                    // Order view: state 2 keeps the cancel button but hides pay, and states 3, 5,
                    // 6, 10 and 11 are end states that hide the timer, both buttons and the
                    // progress steps.
                    switch (Integer.parseInt(orderDetail.state)) {
                    case 2:
                        tv_order_detail_unpay_orderstate.setText("接受(未付款)");
                        btn_order_detail_unpay_topay.setVisibility(View.GONE);
                        if (shanding) {
                            btn_order_detail_unpay_cancel.setVisibility(View.GONE);
                        }
                        tv_details_01.setTextColor(getResources().getColor(R.color.t_black));
                        tv_details_01.getPaint().setFakeBoldText(true);
                        break;
                    case 3:
                        tv_order_detail_unpay_orderstate.setText("房东拒绝");
                        ll_order_detail_unpay_timeremain.setVisibility(View.GONE);
                        // With the timer row gone, the check-in row becomes the first item in the
                        // group, so it gets the top-item background.
                        ll_order_detail_unpay_timein.setBackgroundResource(R.drawable.a_menu_item_top);
                        btn_order_detail_unpay_topay.setVisibility(View.GONE);
                        btn_order_detail_unpay_cancel.setVisibility(View.GONE);
                        ll_details.setVisibility(View.GONE);
                        break;
                    case 5:
                        tv_order_detail_unpay_orderstate.setText("租客取消");
                        ll_order_detail_unpay_timeremain.setVisibility(View.GONE);
                        ll_order_detail_unpay_timein.setBackgroundResource(R.drawable.a_menu_item_top);
                        btn_order_detail_unpay_topay.setVisibility(View.GONE);
                        btn_order_detail_unpay_cancel.setVisibility(View.GONE);
                        ll_details.setVisibility(View.GONE);
                        break;
                    case 6:
                        tv_order_detail_unpay_orderstate.setText("房东取消");
                        ll_order_detail_unpay_timeremain.setVisibility(View.GONE);
                        ll_order_detail_unpay_timein.setBackgroundResource(R.drawable.a_menu_item_top);
                        btn_order_detail_unpay_topay.setVisibility(View.GONE);
                        btn_order_detail_unpay_cancel.setVisibility(View.GONE);
                        ll_details.setVisibility(View.GONE);
                        break;
                    case 10:
                        tv_order_detail_unpay_orderstate.setText("过期");
                        ll_order_detail_unpay_timeremain.setVisibility(View.GONE);
                        ll_order_detail_unpay_timein.setBackgroundResource(R.drawable.a_menu_item_top);
                        btn_order_detail_unpay_topay.setVisibility(View.GONE);
                        btn_order_detail_unpay_cancel.setVisibility(View.GONE);
                        ll_details.setVisibility(View.GONE);
                        break;
                    case 11:
                        tv_order_detail_unpay_orderstate.setText("系统取消");
                        ll_order_detail_unpay_timeremain.setVisibility(View.GONE);
                        ll_order_detail_unpay_timein.setBackgroundResource(R.drawable.a_menu_item_top);
                        btn_order_detail_unpay_topay.setVisibility(View.GONE);
                        btn_order_detail_unpay_cancel.setVisibility(View.GONE);
                        ll_details.setVisibility(View.GONE);
                        break;
                    default:
                        tv_order_detail_unpay_orderstate.setText("");
                        break;
                    }

                    // Only the order view shows the remark, and it restyles the renter row as a
                    // top item so the remark row can follow it.
                    if (!Common.isNullOrEmpty(orderDetail.remark)) {
                        ll_order_detail_unpay_renter.setBackgroundResource(R.drawable.a_menu_item_top);
                        tv_order_detail_unpay_remark.setText("备注：" + orderDetail.remark);
                        ll_order_detail_unpay_remark.setVisibility(View.VISIBLE);
                    }

                } else {
                    // Trip view: state 1 highlights the waiting step, state 2 shows both pay and
                    // cancel, and the end states hide them the same way the order view does.
                    switch (Integer.parseInt(orderDetail.state)) {
                    case 1:
                        tv_order_detail_unpay_orderstate.setText("等待确认");
                        tv_details_00.setTextColor(getResources().getColor(R.color.t_black));
                        tv_details_00.getPaint().setFakeBoldText(true);
                        break;
                    case 2:
                        tv_order_detail_unpay_orderstate.setText("接受(未付款)");
                        btn_order_detail_unpay_topay.setVisibility(View.VISIBLE);
                        btn_order_detail_unpay_cancel.setVisibility(View.VISIBLE);
                        tv_details_01.setTextColor(getResources().getColor(R.color.t_black));
                        tv_details_01.getPaint().setFakeBoldText(true);
                        break;
                    case 3:
                        tv_order_detail_unpay_orderstate.setText("房东拒绝");
                        ll_order_detail_unpay_timeremain.setVisibility(View.GONE);
                        ll_order_detail_unpay_timein.setBackgroundResource(R.drawable.a_menu_item_top);
                        btn_order_detail_unpay_topay.setVisibility(View.GONE);
                        btn_order_detail_unpay_cancel.setVisibility(View.GONE);
                        ll_details.setVisibility(View.GONE);
                        break;
                    case 5:
                        tv_order_detail_unpay_orderstate.setText("租客取消");
                        ll_order_detail_unpay_timeremain.setVisibility(View.GONE);
                        ll_order_detail_unpay_timein.setBackgroundResource(R.drawable.a_menu_item_top);
                        btn_order_detail_unpay_topay.setVisibility(View.GONE);
                        btn_order_detail_unpay_cancel.setVisibility(View.GONE);
                        ll_details.setVisibility(View.GONE);
                        break;
                    case 6:
                        tv_order_detail_unpay_orderstate.setText("房东取消");
                        ll_order_detail_unpay_timeremain.setVisibility(View.GONE);
                        ll_order_detail_unpay_timein.setBackgroundResource(R.drawable.a_menu_item_top);
                        btn_order_detail_unpay_topay.setVisibility(View.GONE);
                        btn_order_detail_unpay_cancel.setVisibility(View.GONE);
                        ll_details.setVisibility(View.GONE);
                        break;
                    case 10:
                        tv_order_detail_unpay_orderstate.setText("过期");
                        ll_order_detail_unpay_timeremain.setVisibility(View.GONE);
                        ll_order_detail_unpay_timein.setBackgroundResource(R.drawable.a_menu_item_top);
                        btn_order_detail_unpay_topay.setVisibility(View.GONE);
                        btn_order_detail_unpay_cancel.setVisibility(View.GONE);
                        ll_details.setVisibility(View.GONE);
                        // For an expired trip the time-over tip shows unless paystate is "0".
                        if(!"0".equals(orderDetail.paystate)){
                            ll_time_over_tip.setVisibility(View.VISIBLE);
                        }
                        break;
                    default:
                        tv_order_detail_unpay_orderstate.setText("");
                        break;
                    }
                    // ishui equal to "1" is the only value that shows the hui label.
                    if("1".equals(orderDetail.ishui)){
                        tv_order_detail_hui.setVisibility(View.VISIBLE);
                    }else{
                        tv_order_detail_hui.setVisibility(View.GONE);
                    }
                }
            }

            // getFormatDate is called twice, once for the check and once for the text; the
            // suffixes make check-in read "after" the date and check-out "before" it.
            if (!Common.isNullOrEmpty(Common.getFormatDate(orderDetail.checkin))) {
                tv_order_detail_unpay_timein.setText(Common.getFormatDate(orderDetail.checkin) + "以后");
            }
            if (!Common.isNullOrEmpty(Common.getFormatDate(orderDetail.checkout))) {
                tv_order_detail_unpay_timeout.setText(Common.getFormatDate(orderDetail.checkout) + "以前");
            }
            if (!Common.isNullOrEmpty(orderDetail.housetitle)) {
                tv_order_detail_unpay_title.setText(orderDetail.housetitle);
            }
            if (!Common.isNullOrEmpty(orderDetail.housearea)) {
                tv_order_detail_unpay_area.setText(orderDetail.housearea);
            }
            // The name is shown only when both parts are present, joined without a separator.
            if (!Common.isNullOrEmpty(orderDetail.firstname) && !Common.isNullOrEmpty(orderDetail.lastname)) {
                tv_order_detail_unpay_renter.setText(orderDetail.firstname + orderDetail.lastname);
            }
            // A countdown of "00:00:00" with state "10" shows the expiry dialog right away; the
            // timer only starts for states "1" and "2", so other states keep whatever the layout
            // shows.
            if (!Common.isNullOrEmpty(orderDetail.countdown)) {
                if("00:00:00".equals(orderDetail.countdown)&&"10".equals(orderDetail.state)){
                    showDlg();
                }else if("1".equals(orderDetail.state)||"2".equals(orderDetail.state)){
                startCountDown();
                }
            }
            

            rl_order_detail_unpay_house.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The guard and setClickable(false) stay set until onResume, so repeated taps
                    // cannot open the listing twice.
                    if (!state) {
                        state = true;
                        rl_order_detail_unpay_house.setClickable(false);
                        Intent intent = new Intent();
                        intent.setClass(OrderDetailUnpayActivity.this, HouseDetailActivity.class);
                        intent.putExtra("houseid", orderDetail.houseid);
                        ActivityAnimaUtils.startActivity(intent, OrderDetailUnpayActivity.this);
                    }
                }
            });

            // Cancel asks for confirmation first; the analytics label depends on whether this is
            // the order or the trip view.
            btn_order_detail_unpay_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!state) {
                        state = true;
                        StringBuffer sb = new StringBuffer();
                        sb.append("您确定要取消此");
                        if ("1".equals(type)) {
                            sb.append("订单?");
                            Analytics.trackEvent("订单详情", "点击", "取消订单,70");
                        } else {
                            sb.append("行程?");
                            Analytics.trackEvent("行程详情", "点击", "取消,70");
                        }

                        AlertDialog.Builder builder = new AlertDialog.Builder(OrderDetailUnpayActivity.this).setTitle("提示").setMessage(sb.toString());
                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dlg, int which) {
                                dlg.dismiss();
                            }
                        });
                        // Only the confirm button sends the cancel request; the negative button
                        // just closes the dialog.
                        builder.setNeutralButton("确认", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dlg, int which) {
                                new DealOrderTask().execute();
                            }
                        });
                        AlertDialog dlg = builder.create();
                        dlg.show();
                        // state is cleared as soon as the dialog is shown, so this guard only
                        // covers the handler's own run, not the time the dialog stays open.
                        state = false;
                    }
                }
            });

            // Tapping the counterpart row offers a profile view or an in-app message, both keyed
            // by orderDetail.uid.
            ll_order_detail_unpay_renter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!state) {
                        state = true;
                        String tname = "";
                        if ("1".equals(type)) {
                            tname = "租客:";
                        } else {
                            tname = "房东:";
                        }

                        final String[] items = { "查看资料", "发站内消息" };
                        AlertDialog.Builder builder = new AlertDialog.Builder(OrderDetailUnpayActivity.this).setTitle(tname + tv_order_detail_unpay_renter.getText())
                                .setItems(items, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent();
                                        // The choice is made by comparing item text, so renaming
                                        // an entry in items without changing this comparison sends
                                        // every choice to MessageActivity.
                                        if ("查看资料".equals(items[which])) {
                                            intent.setClass(OrderDetailUnpayActivity.this, MemberInfoActivity.class);
                                        } else {
                                            intent.setClass(OrderDetailUnpayActivity.this, MessageActivity.class);
                                        }
                                        intent.putExtra("Id", orderDetail.uid);
                                        intent.putExtra("houseid", orderDetail.houseid);
                                        intent.putExtra("lessor_name", orderDetail.firstname + orderDetail.lastname);
                                        ActivityAnimaUtils.startActivity(intent, OrderDetailUnpayActivity.this);
                                    }
                                });
                        AlertDialog dlg = builder.create();
                        dlg.show();
                        state = false;
                    }
                }
            });

            btn_order_detail_unpay_topay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The event is logged before the guard, so every tap counts, even ignored
                    // ones.
                    Analytics.trackEvent("行程详情", "点击", "去付款,90");
                    if (!state) {
                        state = true;
                        // The pay screen gets the order id and the whole OrderDetail; the button
                        // stays disabled until onResume.
                        btn_order_detail_unpay_topay.setClickable(false);
                        Intent intent = new Intent();
                        intent.setClass(OrderDetailUnpayActivity.this, TravelDetailPayActivity.class);
                        intent.putExtra("orderid", orderid);
                        intent.putExtra(OrderDetail.class.getName(), orderDetail);
                        ActivityAnimaUtils.startActivity(intent, OrderDetailUnpayActivity.this);
                    }
                }
            });
        }
    }

    /**
     * Created on the main thread in startCountDown, so runnables and messages it receives run on
     * the UI thread.
     */
    private Handler handler;
    private CountThread countThread;
    /**
     * Remaining time parts, written by runnableUi on the main thread and read by CountThread; all
     * three at -1 means the countdown is over.
     */
    private volatile int hour, minute, second;

    /**
     * countdown must be "H:M:S" with three integer parts, for example "01:30:05" gives hour 1,
     * minute 30, second 5.
     */
    private void startCountDown() {
        String[] time = orderDetail.countdown.split(":");
        hour = Integer.parseInt(time[0]);
        minute = Integer.parseInt(time[1]);
        second = Integer.parseInt(time[2]);
        handler = new MyHandler();
        countThread = new CountThread();
        countThread.start();
    }

    /**
     * Posts one tick per second and then checks again, so it stops within about a second of the
     * time running out or of threadstate being set.
     */
    private class CountThread extends Thread {
        @Override
        public void run() {
            // The loop goes on while any part is at least 0; only runnableUi sets them all to -1,
            // which ends it.
            while ((hour >= 0 || minute >= 0 || second >= 0)&&!threadstate) {
                    handler.post(runnableUi);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // The expiry dialog is requested only if the countdown ran out (all fields -1) and the
            // page was not being closed. It goes through the handler so that showDlg runs on the
            // main thread.
            if(hour < 0 && minute < 0 && second < 0 &&!threadstate){
                Message msg = new Message();
                msg.what = 1;
                handler.sendMessage(msg);
                handler.removeCallbacks(runnableUi);
            }
        }
    }

    /**
     * Message 1 is the only code handled, and it opens the expiry dialog on the main thread.
     */
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 1) {
                showDlg();
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Hides the progress steps and shows the expiry notice; confirming just dismisses it, while
     * cancelling it, for example with back, closes the page.
     */
    private void showDlg() {
        try {
            ll_details.setVisibility(View.GONE);
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setTitle("提示").setMessage("订单已过期");
            builder.setNeutralButton("确认", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dlg, int which) {
                    dlg.dismiss();
                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            });
            // Showing a dialog for an activity that is finishing is skipped; any exception from
            // building or showing is caught and ignored.
            if(!isFinishing()){
                builder.create().show();  
            }
        } catch (Exception e1) {
        }
    }

    /**
     * Draws the current time zero-padded, then moves it back one second, so the first tick shows
     * the starting value unchanged.
     */
    Runnable runnableUi = new Runnable() {
        @Override
        public void run() {
            StringBuffer sb = new StringBuffer();
            if (hour < 10) {
                sb.append("0");
            }
            sb.append(hour + ":");
            if (minute < 10) {
                sb.append("0");
            }
            sb.append(minute + ":");
            if (second < 10) {
                sb.append("0");
            }
            sb.append(second);
            tv_order_detail_unpay_timeremain.setText(sb.toString());

            // Borrowing at zero seconds: "01:00:00" has no minutes left, so it becomes 00:59:59,
            // while "00:05:00" becomes 00:04:59.
            if (second == 0) {
                if (minute > 0) {
                    second = 59;
                    minute--;
                } else if (minute <= 0 && hour > 0) {
                    second = 59;
                    minute = 59;
                    hour--;
                } else if (minute == 0 && hour == 0) {
                    second = -1;
                    minute = -1;
                    hour = -1;
                }
            } else {
                // With all parts at -1 nothing changes here, so an extra tick just redraws
                // "0-1:0-1:0-1".
                if (second > 0) {
                    second--;
                }
            }

        }
    };

    /**
     * Builds the cancel request for op.ashx from the order id, dealType, expiry hours, discount
     * and the logged-in UID.
     */
    public String getURL() {
        HashMap<String, String> values = new HashMap<String, String>();
        values.put("oid", orderid);
        values.put("type", dealType);
        // expirehours carries a "小时" (hours) suffix that is stripped, for example "24小时" becomes
        // "24".
        values.put("expire", orderDetail.expirehours.replaceAll("小时", "").trim());
        values.put("discount", orderDetail.discount);
        values.put("uid", TravelApplication.UID);
        // The reason parameter is always the literal text "reason".
        values.put("reason", "reason");
        return NetManager.buildUrl("op.ashx", values);
    }

    /**
     * Every id has to exist in order_detail_unpay, since later code calls methods on these views
     * without null checks.
     */
    private void initUI() {
        ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
        sv_detail_unpay = (ScrollView) findViewById(R.id.sv_detail_unpay);
        tv_order_detail_unpay_topstate = (TextView) findViewById(R.id.tv_order_detail_unpay_topstate);
        tv_order_detail_unpay_orderstate = (TextView) findViewById(R.id.tv_order_detail_unpay_orderstate);
        btn_order_detail_unpay_topay = (Button) findViewById(R.id.btn_order_detail_unpay_topay);
        btn_order_detail_unpay_cancel = (Button) findViewById(R.id.btn_order_detail_unpay_cancel);
        ll_order_detail_unpay_timeremain = (LinearLayout) findViewById(R.id.ll_order_detail_unpay_timeremain);
        tv_order_detail_unpay_timeremain = (TextView) findViewById(R.id.tv_order_detail_unpay_timeremain);
        ll_order_detail_unpay_timein = (LinearLayout) findViewById(R.id.ll_order_detail_unpay_timein);
        tv_order_detail_unpay_timein = (TextView) findViewById(R.id.tv_order_detail_unpay_timein);
        tv_order_detail_unpay_timeout = (TextView) findViewById(R.id.tv_order_detail_unpay_timeout);
        img_order_detail_unpay_icon = (ImageView) findViewById(R.id.img_order_detail_unpay_icon);
        tv_order_detail_unpay_title = (TextView) findViewById(R.id.tv_order_detail_unpay_title);
        tv_order_detail_unpay_area = (TextView) findViewById(R.id.tv_order_detail_unpay_area);
        rl_order_detail_unpay_house = (RelativeLayout) findViewById(R.id.rl_order_detail_unpay_house);
        ll_order_detail_unpay_renter = (LinearLayout) findViewById(R.id.ll_order_detail_unpay_renter);
        tv_order_detail_unpay_1 = (TextView) findViewById(R.id.tv_order_detail_unpay_1);
        tv_order_detail_unpay_renter = (TextView) findViewById(R.id.tv_order_detail_unpay_renter);
        tv_order_detail_shanding = (TextView) findViewById(R.id.tv_order_detail_shanding);
        tv_order_detail_hui = (TextView) findViewById(R.id.tv_order_detail_hui);
        tv_order_detail_unpay_remark = (TextView) findViewById(R.id.tv_order_detail_unpay_remark);
        ll_order_detail_unpay_remark = (LinearLayout) findViewById(R.id.ll_order_detail_unpay_remark);
        ll_time_over_tip = (LinearLayout)findViewById(R.id.ll_time_over_tip);
        tv_details_00 = (TextView) findViewById(R.id.tv_details_00);
        tv_details_01 = (TextView) findViewById(R.id.tv_details_01);
        ll_details = findViewById(R.id.ll_details);
    }

    /**
     * Sends the cancel request in the background and handles the server's result code on the main
     * thread.
     */
    private class DealOrderTask extends AsyncTask<String, Void, String> {

        /**
         * Runs on the thread that creates the task, here the dialog click on the main thread; any
         * earlier progress dialog is cancelled first, and the new one is never already showing, so
         * it is always shown.
         */
        public DealOrderTask() {
            if (mProgress != null) {
                mProgress.cancel();
                mProgress = null;
            }
            mProgress = new ProgressDialog(OrderDetailUnpayActivity.this);
            mProgress.setCancelable(true);
            mProgress.setMessage("处理中...");
            if (mProgress.isShowing()) {
                mProgress.dismiss();
            } else {
                mProgress.show();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String result = null;
            if (params != null && params.length > 0) {
                String hosueid = params[0];
            }
            // The execute() call passes no parameters, so the request depends only on getURL.
            String url = getURL();
            if (!Common.isNullOrEmpty(url)) {
                try {
                    InputStream stream = null;
                    try {
                        // Any exception is caught and result stays null, which onPostExecute
                        // treats like a timeout.
                        stream = NetManager.handleGetRequest(url);
                        if (stream == null)
                            UtilLog.e("stream", "null");
                        result = DataUtils.getString(stream);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            mProgress.dismiss();
            if (!Common.isNullOrEmpty(result)) {
                // The reply's "result" value selects the outcome: "1" succeeds and closes the
                // page, "-1" sends the user to log in, and anything else shows the server's
                // "message" in a dialog.
                String res = Common.getRegText(result, "result");
                if ("1".equals(res)) {
                    Toast.makeText(OrderDetailUnpayActivity.this, "处理成功！", Toast.LENGTH_SHORT).show();
                    setResult(RESULT_OK);
                    finish();
                } else if ("-1".equals(res)) {
                    Common.login(OrderDetailUnpayActivity.this);
                } else {
                    StringBuffer sb = new StringBuffer();
                    sb.append(Common.getRegText(result, "message"));
                    sb.append("。如有疑问，请拨打我们的客服电话：400-000-0000");
                    AlertDialog.Builder builder = new AlertDialog.Builder(OrderDetailUnpayActivity.this).setMessage(sb.toString());
                    builder.setNeutralButton("确认", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dlg, int which) {
                            dlg.dismiss();
                        }
                    });
                    AlertDialog dlg = builder.create();
                    dlg.show();
                }
            } else {
                // An empty or missing reply still returns RESULT_OK and closes the page, the same
                // as a success.
                Toast.makeText(OrderDetailUnpayActivity.this, "网络连接超时，请稍后再试！", Toast.LENGTH_SHORT).show();
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    /**
     * Each way of leaving the page sets threadstate and removes pending ticks so the timer thread
     * stops and no expiry dialog appears after leaving.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // threadstate is set after super.onBackPressed, but CountThread reads it only after its
        // sleep, so the thread still sees it.
        threadstate = true;
        if (handler != null) {
            handler.removeCallbacks(runnableUi);
        }
        finish();
    }

    /**
     * Also covers exits that skip the back button and title bar, so the timer thread does not
     * outlive the page.
     */
    @Override
    protected void onDestroy() {
        UtilLog.e("url", "onDestroy");
        threadstate = true;
        if (handler != null) {
            handler.removeCallbacks(runnableUi);
        }
        super.onDestroy();
    }

    /**
     * Balances the MobclickAgent.onResume call made in onResume, so the analytics library can time
     * the visit.
     */
    @Override
    protected void onPause() {
        UtilLog.e("url", "onPause");
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        UtilLog.e("url", "onStop");
        super.onStop();
    }
    /**
     * Only event code 1 is handled; it stops the countdown the same way onBackPressed does and
     * then finishes.
     */
    @Override
    protected void handlerTitleBarEvent(int achieve) {
        if (achieve == 1) {
            threadstate = true;
            if (handler != null) {
                handler.removeCallbacks(runnableUi);
            }
            finish();
        }
    }
}
