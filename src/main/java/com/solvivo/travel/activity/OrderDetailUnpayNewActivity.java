/*
 * Shows one booking's detail screen from an OrderDetail passed in the launching Intent, with an
 * Intent extra "type" of "1" or "2" choosing which price fields, labels and buttons appear.
 * onCreate reads the extras, binds views in initUI, then FillData fills the texts, picks
 * visibility from the shanding flag and the numeric state, and wires click handlers that open the
 * pay, cancel-policy, house, price and contact screens. When the order carries a countdown, a
 * background CountThread posts runnableUi to a main-thread Handler once per second. runnableUi
 * both shows and decrements the shared hour/minute/second fields, and the thread shows the expired
 * state once they fall to -1. The threadstate flag, set on back press and on destroy, stops that
 * loop.
 */
package com.solvivo.travel.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvivo.travel.BaseActivity;
import com.solvivo.travel.R;
import com.solvivo.travel.entity.OrderDetail;
import com.solvivo.travel.util.Common;
import com.solvivo.travel.util.LoaderImageExpandUtil;
import com.solvivo.travel.view.CircularImage;
import com.umeng.analytics.MobclickAgent;

/**
 * mContext, setView and setHeaderBar are used unqualified and not declared here, so they come from
 * BaseActivity.
 */
public class OrderDetailUnpayNewActivity extends BaseActivity {
    private ScrollView sv_detail_wait;

    /**
     * Order being shown, read from the Intent in onCreate. It is forwarded as an extra to the pay,
     * cancel-policy and price screens, while the house and chat screens get only single fields
     * from it.
     */
    private OrderDetail orderDetail;

    private TextView tv_order_detail_wait_finalprice;

    private TextView tv_order_detail_wait_ysprice;

    private TextView tv_order_detail_wait_onlineprice;

    private Button btn_order_detail_wait_accept;

    /**
     * Both rows launch CancelPolicyActivity with request code 150; FillData decides which of them
     * is visible for the current shanding flag and state.
     */
    private RelativeLayout rl_order_detail_wait_reject, rl_order_quxiao;

    private TextView tv_order_quxiao;

    private TextView tv_order_detail_wait_timeremain;

    private TextView tv_order_detail_wait_timein;

    private TextView tv_order_detail_wait_timeout;

    private TextView tv_scollview;

    private RelativeLayout rl_order_detail_wait_house;

    private TextView tv_order_detail_wait_title;

    private TextView tv_order_detail_wait_ordernumber;

    private TextView tv_order_detail_wait_ordertime;

    private LinearLayout ll_loading;

    private RelativeLayout ll_houseMember;

    private HorizontalScrollView horizontalScrollView;

    /**
     * type is the Intent extra "type" and gates most branches. orderid copies orderDetail.orderid
     * for the extras sent to the pay and price screens. dealType is set in onCreate: "2" for type
     * "1", otherwise "3".
     */
    private String orderid, type, dealType;

    /**
     * ll_part2 is hidden for every rejected, cancelled or expired state, and again when the
     * countdown ends. ll_atention is shown only when shanding is "1".
     */
    private LinearLayout ll_price_detail, ll_part2, ll_atention, ll_time;

    TextView tv_member_number;

    TextView tv_member_name;

    CircularImage iv_memberIcon;

    TextView tv_member_email;

    TextView tv_member_message;

    TextView tv_attention;

    TextView tv_contact;

    LinearLayout ll_group1, ll_group2, ll_group3;

    RelativeLayout rl_group4;

    private TextView tv_ispromocode;

    int width, height;

    LayoutInflater inflater;

    /**
     * Rebuilt on each contactDialogBuilder call; the dialog's buttons dismiss the most recent one.
     */
    Dialog contactDialog;

    View dialogView;

    // 免单相关
    LinearLayout ll_mian;

    /**
     * mian receives a sentence with promotiondiscount for type "2" when promotiontype is "9";
     * mian_tag is the type "1" counterpart and is only made visible.
     */
    TextView mian;

    TextView mian_tag;

    // 时间控制
    private Handler handler;

    /**
     * Created by startCountDown. onBackPressed interrupts and clears it; onDestroy only interrupts
     * it.
     */
    private CountThread countThread;

    /**
     * Set by onBackPressed and onDestroy; CountThread checks it once per second.
     */
    public volatile boolean threadstate = false;// 为true时倒计时线程停止

    /**
     * Row labels for MyListAdapter, one row per entry. The adapter returns their count and uses
     * each string's hashCode as the row id.
     */
    String[] items = new String[] { "该日期不可预订", "价格不正确", "对旅客不满意", "其他" };

    private TextView tv_shan_tip;// 闪订提示

    private ProgressDialog mProgress;

    /**
     * Radio image of the row currently marked in MyListAdapter, kept so a click can reset the
     * previous row before marking the new one.
     */
    private ImageView selectedImageView;

    /**
     * Remaining time parsed in startCountDown. It is changed only by runnableUi on the main thread
     * but read by CountThread's loop test, hence volatile. All three at -1 mark the countdown as
     * finished.
     */
    private volatile int hour, minute, second;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.order_detail_unpay_new, LAYOUT_TYPE_HEADER);
        mContext = this;
        width = getWindowManager().getDefaultDisplay().getWidth();
        height = getWindowManager().getDefaultDisplay().getHeight();
        // The extra key is OrderDetail's class name, the same key used when this screen forwards
        // the order to TravelDetailPayActivity and OrderPriceDetailActivity.
        orderDetail = (OrderDetail) getIntent().getSerializableExtra(
                OrderDetail.class.getName());
        orderid = orderDetail.orderid;
        type = getIntent().getStringExtra("type");
        if (type.equals("1")) {
            setHeaderBar("订单详情");
        } else if (type.equals("2")) {
            setHeaderBar("行程详情");
        }
        initUI();
        // Type "1" hides the pay button; every other type shows it. FillData may still override
        // this per state.
        if ("1".equals(type)) {
            btn_order_detail_wait_accept.setVisibility(View.GONE);
            tv_order_quxiao.setText("取消订单");
            dealType = "2";
        } else {
            btn_order_detail_wait_accept.setVisibility(View.VISIBLE);
            tv_order_quxiao.setText("取消行程");
            dealType = "3";
        }
        FillData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause in onPause.
        MobclickAgent.onResume(this);
    }

    /**
     * Fills every view from orderDetail in a fixed order. First the loading view is swapped for
     * the content, then visibility is set from shanding, price texts from type, the promo tag, the
     * countdown, dates and ids, and the status text from state, and finally the click handlers are
     * wired. The state switch runs after the shanding block, so for the listed states its
     * visibility calls override the shanding choices.
     */
    private void FillData() {
        if (orderDetail != null) {
            ll_loading.setVisibility(View.GONE);
            horizontalScrollView.setVisibility(View.VISIBLE);
            sv_detail_wait.setVisibility(View.VISIBLE);
            // Three cases. With shanding "1" and type "1", the reject row is hidden and the
            // attention block shown. With shanding "1" and type "2", the reject row is shown, the
            // cancel row hidden, and the attention block shown without tv_shan_tip. In every other
            // case, the reject row is shown and the attention block hidden.
            if ("1".equals(orderDetail.shanding) && "1".equals(type)) {
                rl_order_detail_wait_reject.setVisibility(View.GONE);
                ll_atention.setVisibility(View.VISIBLE);
            } else if ("1".equals(orderDetail.shanding) && "2".equals(type)) {
                rl_order_detail_wait_reject.setVisibility(View.VISIBLE);
                rl_order_quxiao.setVisibility(View.GONE);
                ll_atention.setVisibility(View.VISIBLE);
                tv_shan_tip.setVisibility(View.GONE);
            } else {
                rl_order_detail_wait_reject.setVisibility(View.VISIBLE);
                ll_atention.setVisibility(View.GONE);
            }
            // Type "2" shows amounts paid: cost, cashpledge online, and otherpay plus margin
            // offline. Type "1" shows income: shouyi, xianshangshouru, and otherpay plus margin.
            // Each text is set only when its field is non-empty, so otherwise the layout default
            // stays. The offline line tests only otherpay; margin is appended as it is.
            if (type.equals("2")) {
                if (!Common.isNullOrEmpty(orderDetail.cost))
                    tv_order_detail_wait_finalprice.setText("订单总额：￥"
                            + orderDetail.cost);
                if (!Common.isNullOrEmpty(orderDetail.cashpledge))
                    tv_order_detail_wait_onlineprice.setText(Html
                            .fromHtml("线上支付：<font color=\"#ec2a2a\">￥"
                                    + orderDetail.cashpledge + "</font>"));
                if (!Common.isNullOrEmpty(orderDetail.otherpay))
                    tv_order_detail_wait_ysprice.setText("线下支付：￥"
                            + orderDetail.otherpay + "(剩余费用)+" + "￥"
                            + orderDetail.margin + "(押金)");
            } else if (type.equals("1")) {
                if (!Common.isNullOrEmpty(orderDetail.shouyi))
                    tv_order_detail_wait_finalprice.setText("订单总收益：￥"
                            + orderDetail.shouyi);
                if (!Common.isNullOrEmpty(orderDetail.xianshangshouru))
                    tv_order_detail_wait_onlineprice.setText("线上收益：￥"
                            + orderDetail.xianshangshouru);
                if (!Common.isNullOrEmpty(orderDetail.otherpay))

                    tv_order_detail_wait_ysprice.setText("线下收取：￥"
                            + orderDetail.otherpay + "(剩余费用)+" + "￥"
                            + orderDetail.margin + "(押金)");
            }
            // isNullOrEmpty is tested first so equals is never called on null.
            if ((!Common.isNullOrEmpty(orderDetail.ispromocode))
                    && (orderDetail.ispromocode.equals("1"))) {
                tv_ispromocode.setVisibility(View.VISIBLE);
            }
            // The countdown starts only when countdown is non-empty; startCountDown expects an
            // "H:M:S" string.
            if ((!Common.isNullOrEmpty(orderDetail.countdown))) {
                startCountDown();
            }
            // getFormatDate is called twice, once for the test and once for the text.
            if (!Common
                    .isNullOrEmpty(Common.getFormatDate(orderDetail.checkin)))
                tv_order_detail_wait_timein
                        .setText(Common.getFormatDate(orderDetail.checkin)
                                + "以后");
            if (!Common.isNullOrEmpty(Common
                    .getFormatDate(orderDetail.checkout)))
                tv_order_detail_wait_timeout.setText(Common
                        .getFormatDate(orderDetail.checkout) + "以前");
            if (!Common.isNullOrEmpty(orderDetail.housetitle))
                tv_order_detail_wait_title.setText(orderDetail.housetitle);
            tv_order_detail_wait_ordernumber.setText(orderDetail.oid);
            tv_order_detail_wait_ordertime.setText(orderDetail.ctime);

            // Picks the status text, its colored range (through setState) and which rows stay
            // visible. A state not listed in a switch leaves tv_scollview and the rows as set
            // above. Integer.parseInt throws NumberFormatException for a non-numeric state.
            if (!Common.isNullOrEmpty(orderDetail.state)) {

                String str = "";
                if ("1".equals(type)) {// 订单
                    switch (Integer.parseInt(orderDetail.state)) {

                    // The step string is 29 characters: a 5-character prefix plus five 4-character
                    // steps joined by '>'. So length-14 = 15 and length-10 = 19 color characters
                    // 15 to 18, the third step. For this type, the cancel row shows only when
                    // shanding is "1".
                    case 2:
                        str = "订单状态：订单提交>房东接受>支付订金>租客入住>双方互评";
                        setState(str, str.length() - 14, str.length() - 10);
                        if ("1".equals(orderDetail.shanding)) {
                            rl_order_quxiao.setVisibility(View.VISIBLE);
                        } else {
                            rl_order_quxiao.setVisibility(View.GONE);
                        }
                        break;
                    case 3:
                        // For the one-result strings, length-4 to length colors the four
                        // characters after the 5-character prefix. For the shorter expired string
                        // below, length-2 covers its last two.
                        str = "订单状态：房东拒绝";
                        ll_part2.setVisibility(View.GONE);
                        rl_order_quxiao.setVisibility(View.VISIBLE);
                        rl_order_detail_wait_reject.setVisibility(View.GONE);
                        setState(str, str.length() - 4, str.length());
                        break;
                    case 5:
                        str = "订单状态：租客取消";
                        ll_part2.setVisibility(View.GONE);
                        rl_order_quxiao.setVisibility(View.VISIBLE);
                        rl_order_detail_wait_reject.setVisibility(View.GONE);
                        setState(str, str.length() - 4, str.length());
                        break;
                    case 6:
                        str = "订单状态：房东取消";
                        ll_part2.setVisibility(View.GONE);
                        rl_order_detail_wait_reject.setVisibility(View.GONE);
                        rl_order_quxiao.setVisibility(View.VISIBLE);
                        setState(str, str.length() - 4, str.length());
                        break;
                    case 11:
                        str = "订单状态：系统取消";
                        ll_part2.setVisibility(View.GONE);
                        rl_order_quxiao.setVisibility(View.VISIBLE);
                        rl_order_detail_wait_reject.setVisibility(View.GONE);
                        setState(str, str.length() - 4, str.length());
                        break;
                    case 10:
                        str = "订单状态：过期";
                        ll_part2.setVisibility(View.GONE);
                        rl_order_quxiao.setVisibility(View.VISIBLE);
                        rl_order_detail_wait_reject.setVisibility(View.GONE);
                        setState(str, str.length() - 2, str.length());
                        break;
                    }
                } else {// 行程
                    switch (Integer.parseInt(orderDetail.state)) {
                    // State 1 colors 29-19 = 10 up to 29-15 = 14, the second step, and hides both
                    // the cancel row and the pay button.
                    case 1:
                        str = "订单状态：订单提交>房东接受>支付订金>租客入住>双方互评";
                        setState(str, str.length() - 19, str.length() - 15);
                        rl_order_quxiao.setVisibility(View.GONE);
                        btn_order_detail_wait_accept.setVisibility(View.GONE);
                        break;
                    // Colors the third step as in the type "1" case but always hides the cancel
                    // row, leaving the pay button as onCreate set it.
                    case 2:
                        str = "订单状态：订单提交>房东接受>支付订金>租客入住>双方互评";
                        setState(str, str.length() - 14, str.length() - 10);
                        rl_order_quxiao.setVisibility(View.GONE);
                        break;
                    case 3:
                        str = "订单状态：房东拒绝";
                        ll_part2.setVisibility(View.GONE);
                        rl_order_quxiao.setVisibility(View.VISIBLE);
                        rl_order_detail_wait_reject.setVisibility(View.GONE);
                        setState(str, str.length() - 4, str.length());
                        break;
                    case 5:
                        str = "订单状态：租客取消";
                        ll_part2.setVisibility(View.GONE);
                        rl_order_quxiao.setVisibility(View.VISIBLE);
                        rl_order_detail_wait_reject.setVisibility(View.GONE);
                        setState(str, str.length() - 4, str.length());
                        break;
                    case 6:
                        str = "订单状态：房东取消";
                        ll_part2.setVisibility(View.GONE);
                        rl_order_quxiao.setVisibility(View.VISIBLE);
                        rl_order_detail_wait_reject.setVisibility(View.GONE);
                        setState(str, str.length() - 4, str.length());
                        break;
                    case 10:
                        str = "订单状态：过期";
                        rl_order_quxiao.setVisibility(View.VISIBLE);
                        ll_part2.setVisibility(View.GONE);
                        rl_order_detail_wait_reject.setVisibility(View.GONE);
                        setState(str, str.length() - 2, str.length());
                        break;
                    }
                }
            }
            // Hands orderid and orderDetail to TravelDetailPayActivity, then finishes, so Back
            // from the pay screen does not return here.
            btn_order_detail_wait_accept
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setClass(OrderDetailUnpayNewActivity.this,
                                    TravelDetailPayActivity.class);
                            intent.putExtra("orderid", orderid);
                            intent.putExtra(OrderDetail.class.getName(),
                                    orderDetail);
                            startActivity(intent);
                            finish();
                        }

                    });
            // Same extras and request code 150 as the cancel row below; a RESULT_OK reply is
            // handled in onActivityResult.
            rl_order_detail_wait_reject.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(OrderDetailUnpayNewActivity.this,
                            CancelPolicyActivity.class);
                    intent.putExtra("mType", type);
                    intent.putExtra("orderDetail", orderDetail);
                    intent.putExtra("from", "OrderDetailUnpayNewActivity");
                    startActivityForResult(intent, 150);
                }
            });
            // Opens the house screen through an implicit action string, passing only houseid.
            rl_order_detail_wait_house.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(
                            "com.solvivo.travel.intent.action.HOUSEDETAIL");
                    intent.putExtra("houseid", orderDetail.houseid);
                    startActivity(intent);
                }
            });
            // Type "1" opens OrderPriceDetailActivity with the class-name key; any other type
            // opens TenantOrderDetailActivity with the key "orderDetail".
            ll_price_detail.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (type.equals("1")) {
                        Intent intent = new Intent(OrderDetailUnpayNewActivity.this,OrderPriceDetailActivity.class);
                        intent.putExtra("orderid", orderid);
                        intent.putExtra(OrderDetail.class.getName(), orderDetail);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(OrderDetailUnpayNewActivity.this,TenantOrderDetailActivity.class);
                        intent.putExtra("orderDetail", orderDetail);
                        startActivity(intent);
                    }
                }
            });
            rl_order_quxiao.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(OrderDetailUnpayNewActivity.this,
                            CancelPolicyActivity.class);
                    intent.putExtra("mType", type);
                    intent.putExtra("orderDetail", orderDetail);
                    intent.putExtra("from", "OrderDetailUnpayNewActivity");
                    startActivityForResult(intent, 150);
                }
            });
            // The shared clickListener builds the contact dialog for this row.
            ll_houseMember.setOnClickListener(clickListener);
            // Applies only when promotiontype is "9". Type "1" just reveals mian_tag; type "2"
            // fills mian with promotiondiscount and shows ll_mian.
            if ((!Common.isNullOrEmpty(orderDetail.promotiontype))
                    && orderDetail.promotiontype.equals("9")
                    && type.equals("1")) {
                mian_tag.setVisibility(View.VISIBLE);
            }
            if ((!Common.isNullOrEmpty(orderDetail.promotiontype))
                    && orderDetail.promotiontype.equals("9")
                    && type.equals("2")) {
                mian.setText("评价后免单金额￥" + orderDetail.promotiondiscount + "会自动返还至您的返现账户");
                ll_mian.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Only request 150, the cancel-policy screen, is handled. On RESULT_OK this screen passes
     * RESULT_OK to its own caller and closes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 150 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Colors characters begin up to end-1 of str with R.color.state_blue and puts the result in
     * tv_scollview. The EXCLUSIVE_INCLUSIVE flag only affects text inserted later at the span
     * edges, and the builder is not edited afterwards.
     */
    private void setState(String str, int begin, int end) {
        SpannableStringBuilder style = new SpannableStringBuilder(str);
        style.setSpan(
                new ForegroundColorSpan(getResources().getColor(
                        R.color.state_blue)), begin, end,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        tv_scollview.setText(style);
    }

    /**
     * countdown must split on ':' into at least three numeric parts: fewer throws
     * ArrayIndexOutOfBoundsException, and a non-numeric part throws NumberFormatException. For
     * example, "01:05:00" gives hour 1, minute 5, second 0. The Handler is made here on the thread
     * running FillData, the main thread, so runnables posted from CountThread run where views may
     * be changed. The counters are set before the thread starts.
     */
    private void startCountDown() {
        String[] date = orderDetail.countdown.split(":");
        hour = Integer.parseInt(date[0]);
        minute = Integer.parseInt(date[1]);
        second = Integer.parseInt(date[2]);
        // 开始倒计时
        handler = new Handler();
        countThread = new CountThread();
        countThread.start();
    }

    /**
     * Binds fields to views of the layout set in onCreate; every later method that touches views
     * depends on this having run.
     */
    private void initUI() {
        ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
        ll_price_detail = (LinearLayout) findViewById(R.id.ll_price_detail);
        ll_part2 = (LinearLayout) findViewById(R.id.ll_part2);
        ll_atention = (LinearLayout) findViewById(R.id.ll_atention);
        ll_time = (LinearLayout) findViewById(R.id.ll_time);
        sv_detail_wait = (ScrollView) findViewById(R.id.sv_detail_wait);
        horizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);
        tv_order_detail_wait_finalprice = (TextView) findViewById(R.id.tv_order_detail_wait_finalprice);
        tv_ispromocode = (TextView) findViewById(R.id.ispromocode);
        tv_order_quxiao = (TextView) findViewById(R.id.tv_order_quxiao);
        tv_shan_tip = (TextView) findViewById(R.id.tv_shan_tip);
        tv_order_detail_wait_ysprice = (TextView) findViewById(R.id.tv_order_detail_wait_ysprice);
        tv_order_detail_wait_onlineprice = (TextView) findViewById(R.id.tv_order_detail_wait_onlineprice);
        btn_order_detail_wait_accept = (Button) findViewById(R.id.btn_order_detail_wait_accept);
        rl_order_detail_wait_reject = (RelativeLayout) findViewById(R.id.rl_order_detail_wait_reject);
        rl_order_quxiao = (RelativeLayout) findViewById(R.id.rl_order_quxiao);
        tv_order_detail_wait_timeremain = (TextView) findViewById(R.id.tv_order_detail_wait_timeremain);
        tv_order_detail_wait_timein = (TextView) findViewById(R.id.tv_order_detail_wait_timein);
        tv_order_detail_wait_timeout = (TextView) findViewById(R.id.tv_order_detail_wait_timeout);
        tv_scollview = (TextView) findViewById(R.id.tv_scollview);
        rl_order_detail_wait_house = (RelativeLayout) findViewById(R.id.rl_order_detail_wait_house);
        tv_order_detail_wait_title = (TextView) findViewById(R.id.tv_order_detail_wait_title);
        tv_order_detail_wait_ordernumber = (TextView) findViewById(R.id.tv_order_detail_wait_ordernumber);
        tv_order_detail_wait_ordertime = (TextView) findViewById(R.id.tv_order_detail_wait_ordertime);
        ll_houseMember = (RelativeLayout) findViewById(R.id.ll_travel_detail_accept_house_member);
        tv_contact = (TextView) findViewById(R.id.contact);
        if (type.equals("1")) {
            tv_contact.setText("联系租客");
        } else if (type.equals("2")) {
            tv_contact.setText("联系房东");
        }
        ll_mian = (LinearLayout) findViewById(R.id.ll_mian);
        mian = (TextView) findViewById(R.id.mian);
        mian_tag = (TextView) findViewById(R.id.mian_tag);
    }

    @Override
    public void onBackPressed() {
        // The flag is set before the interrupt, so the woken thread breaks out at its next test
        // instead of posting another tick. Clearing countThread here makes onDestroy skip a second
        // interrupt.
        threadstate = true;
        if (countThread != null) {
            countThread.interrupt();
        }
        countThread = null;
        super.onBackPressed();
    }

    /**
     * One tick per loop pass: post runnableUi, then sleep 1000 ms. The decrement happens in
     * runnableUi on the main thread, so this thread only reads the counters.
     */
    private class CountThread extends Thread {

        @Override
        public void run() {
            // Runs while any counter is at least 0. Trace for "00:00:02": the ticks show 00:00:02,
            // 00:00:01 and 00:00:00, the last of which sets all three to -1, so the test about a
            // second later ends the loop.
            while (0 <= hour || 0 <= minute || 0 <= second) {
                if (!threadstate) {
                    handler.post(runnableUi);
                } else {
                    break;
                }

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {

                    // An interrupt from onBackPressed or onDestroy lands here. The trace is
                    // printed and the loop goes on to its test, where threadstate ends it.
                    e.printStackTrace();
                }

            }

            // 视图只能在主线程更新
            handler.post(new Runnable() {

                // Posted once the loop ends, by either exit. It switches the status line to the
                // expired text with its last two characters colored and hides ll_part2 and the
                // reject row, leaving the cancel row as it was.
                @Override
                public void run() {
                    String str = "";

                    str = "订单状态：过期";
                    ll_part2.setVisibility(View.GONE);
                    rl_order_detail_wait_reject.setVisibility(View.GONE);
                    setState(str, str.length() - 2, str.length());
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with MobclickAgent.onResume in onResume.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown the same way as onBackPressed, but leaves the countThread field set.
        threadstate = true;
        if (countThread != null) {
            countThread.interrupt();
        }
        super.onDestroy();
    }

    /**
     * Runs on the main thread once per tick. It shows the counters zero-padded to two digits, then
     * steps back one second. For example, 01:00:00 is shown and becomes 00:59:59, and 00:05:00
     * becomes 00:04:59. An hour above 99 prints all its digits.
     */
    Runnable runnableUi = new Runnable() {

        @Override
        public void run() {
            StringBuffer sb = new StringBuffer();
            if (hour < 10)
                sb.append("0");
            sb.append(hour + ":");
            if (minute < 10)
                sb.append("0");
            sb.append(minute + ":");
            if (second < 10)
                sb.append("0");
            sb.append(second);
            tv_order_detail_wait_timeremain.setText(sb.toString());
            // At second 0, it borrows from minute, or from hour when minute is 0. At 00:00:00 all
            // three become -1, which ends CountThread's loop.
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
                // Outside the end case, this keeps second from dropping below 0.
                if (second > 0)
                    second--;
            }
        }

    };

    /**
     * 弹出联系房东或者联系租客dialog布局
     */
    private void contactDialogBuilder() {
        // Builds a new dialog on each call, full width with style add_dialog, and routes its
        // avatar, three groups and email text to clickListener.
        inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dialogView = inflater.inflate(R.layout.dialog_contact_member_view,
                null);
        contactDialog = new Dialog(mContext, R.style.add_dialog);
        contactDialog.addContentView(dialogView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        iv_memberIcon = (CircularImage) dialogView
                .findViewById(R.id.iv_member_icon);
        ll_group1 = (LinearLayout) dialogView
                .findViewById(R.id.ll_dialog_contact_view_group1);
        ll_group2 = (LinearLayout) dialogView
                .findViewById(R.id.ll_dialog_contact_view_group2);
        ll_group3 = (LinearLayout) dialogView
                .findViewById(R.id.ll_dialog_contact_view_group3);
        rl_group4 = (RelativeLayout) dialogView
                .findViewById(R.id.rl_dialog_contact_view_group4);
        tv_attention = (TextView) dialogView
                .findViewById(R.id.tv_dialog_contact_view_attention);
        tv_member_name = (TextView) dialogView
                .findViewById(R.id.tv_dialog_contact_view_name);
        tv_member_number = (TextView) dialogView
                .findViewById(R.id.tv_dialog_contact_view_number);
        tv_member_message = (TextView) dialogView
                .findViewById(R.id.tv_dialog_contact_view_message);
        tv_member_email = (TextView) dialogView
                .findViewById(R.id.tv_dialog_contact_view_email);
        iv_memberIcon.setOnClickListener(clickListener);
        ll_group1.setOnClickListener(clickListener);
        ll_group2.setOnClickListener(clickListener);
        ll_group3.setOnClickListener(clickListener);
        tv_member_email.setOnClickListener(clickListener);
        if (orderDetail != null) {

            // The avatar URL is requested at 240 by 240 through getImgPathC, with a_avatar1 as the
            // fallback image.
            LoaderImageExpandUtil.displayImage(
                    Common.getImgPathC(orderDetail.usericon, 240, 240),
                    iv_memberIcon, R.drawable.a_avatar1);

            // States 4, 7, 8 and 9 show the phone, SMS and email groups and hide tv_attention. Any
            // other state hides those groups and shows the attention text; ll_group1 is not
            // touched here. parseInt throws here too for a non-numeric state.
            switch (Integer.parseInt(orderDetail.state)) {
            case 4:
            case 7:
            case 8:
            case 9:
                ll_group2.setVisibility(View.VISIBLE);
                ll_group3.setVisibility(View.VISIBLE);
                rl_group4.setVisibility(View.VISIBLE);
                tv_attention.setVisibility(View.GONE);
                break;
            default:
                ll_group2.setVisibility(View.GONE);
                ll_group3.setVisibility(View.GONE);
                rl_group4.setVisibility(View.GONE);
                tv_attention.setVisibility(View.VISIBLE);
                break;
            }

            // The name is firstname and lastname joined with no space, and the chat screen
            // receives the same string.
            tv_member_name.setText(orderDetail.firstname + orderDetail.lastname);
            // An empty telphone hides the phone and SMS groups, and an empty email hides group 4,
            // even in the states above.
            if (!Common.isNullOrEmpty(orderDetail.telphone)) {
                tv_member_number.setText(orderDetail.telphone);
                tv_member_message.setText(orderDetail.telphone);
            } else {
                ll_group2.setVisibility(View.GONE);
                ll_group3.setVisibility(View.GONE);
            }

            if (!Common.isNullOrEmpty(orderDetail.email))
                tv_member_email.setText(orderDetail.email);
            else
                rl_group4.setVisibility(View.GONE);

            // The dialog is shown only when orderDetail is non-null; otherwise it is built but
            // never shown.
            contactDialog.show();
        }
    }

    /**
     * A single listener for the house member row and the dialog items, dispatching on view id. Its
     * Intent is created once with the listener and reused for each chat launch, with the same
     * three extras overwritten each time.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        Intent intent = new Intent();

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.ll_travel_detail_accept_house_member:
                if (!Common.isNullOrEmpty(type)) {
                    contactDialogBuilder();
                }
                break;
            case R.id.ll_dialog_contact_view_group1:
                intent.setClass(mContext, ChatActivity.class);
                intent.putExtra("houseid", orderDetail.houseid);
                intent.putExtra("Id", orderDetail.uid);
                intent.putExtra("lessor_name", orderDetail.firstname + orderDetail.lastname);
                startActivity(intent);
                contactDialog.dismiss();
                break;
            case R.id.ll_dialog_contact_view_group2:
                // Dial and SMS read the number back from the dialog's text views, which hold
                // telphone.
                Intent telintent = new Intent("android.intent.action.DIAL",
                        Uri.parse("tel:" + tv_member_number.getText().toString()));
                startActivity(telintent);
                contactDialog.dismiss();
                break;
            case R.id.ll_dialog_contact_view_group3:
                Intent sendIntent = new Intent(Intent.ACTION_SENDTO,
                        Uri.parse("sms:" + tv_member_message.getText().toString()));
                startActivity(sendIntent);
                contactDialog.dismiss();
                break;
            case R.id.tv_dialog_contact_view_email:
                // resolveActivity checks that a mail handler exists before launching. Both a
                // missing handler and any exception show the same toast, and the dialog then stays
                // open.
                try {
                    Uri uri = Uri.parse("mailto:"
                            + tv_member_email.getText().toString());
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO, uri);
                    if (getPackageManager().resolveActivity(emailIntent, 0) == null) {
                        Toast.makeText(mContext, "系统不支持此功能", Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        startActivity(emailIntent);
                        contactDialog.dismiss();
                    }
                } catch (Exception e) {
                    Toast.makeText(mContext, "系统不支持此功能", Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            }
        }
    };

    /**
     * A single-choice list over items. Row 0 is marked by default, and selectedImageView tracks
     * the marked image so a tap moves the mark.
     */
    class MyListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public Object getItem(int position) {
            return items[position];
        }

        @Override
        public long getItemId(int position) {
            return items[position].hashCode();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Reuses convertView when given; otherwise it inflates order_not_accept_dialog_item.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.order_not_accept_dialog_item, null);
            }

            final TextView tv_select = (TextView) convertView
                    .findViewById(R.id.tv_select);
            final ImageView iv_select = (ImageView) convertView
                    .findViewById(R.id.iv_select);
            tv_select.setText(items[position]);

            // 默认第一项选中
            if (position == 0) {
                // This runs every time row 0 is bound, so rebinding row 0 marks it again and
                // retakes selectedImageView.
                iv_select.setBackgroundResource(R.drawable.radio_h1);
                selectedImageView = iv_select;
            }
            // 点击选中对应选项
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The previous mark is cleared first, so clicks leave at most one row showing
                    // radio_h1.
                    if (selectedImageView != null) {
                        selectedImageView.setBackgroundResource(R.drawable.radio_n1);
                    }
                    iv_select.setBackgroundResource(R.drawable.radio_h1);
                    selectedImageView = iv_select;
                }
            });
            return convertView;
        }

    }
}
