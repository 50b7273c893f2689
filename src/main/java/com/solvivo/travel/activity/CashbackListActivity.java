/*
 * Shows a paged list of cashback, spending and withdrawal records for the current user, filtered
 * by the "cashtype" intent extra. onCreate reads the filter, sets the header title, wires the
 * XListView to the adapter and starts a CBTask. Each CBTask sends the user id, page index, page
 * size and filter to HttpApi, appends the parsed items to the shared list and advances PAGE_INDEX.
 * onLoadMore and onClickLoadError start further tasks, and CashbackAdapter renders the shared list
 * with a row layout that depends on the filter.
 */
package com.solvivo.travel.activity;

import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solvivo.travel.BaseActivity;
import com.solvivo.travel.R;
import com.solvivo.travel.entity.CashbackInfo;
import com.solvivo.travel.entity.QueryResult;
import com.solvivo.travel.net.HttpApi;
import com.solvivo.travel.util.Common;
import com.solvivo.travel.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 返现消费提现记录
 */
public class CashbackListActivity extends BaseActivity implements XListView.IXListViewListener {
    private XListView lv_cashback;
    private ArrayList<CashbackInfo> list;
    private CashbackAdapter adapter;
    /**
     * Next page to request, starting at 1. It is incremented only after a successful non-empty
     * page, so a failed load retries the same page. Page 1 also selects the full-screen progress
     * and error states instead of the list footer.
     */
    private int PAGE_INDEX = 1;
    /**
     * Total record count reported by the server, compared with list.size() to decide whether
     * load-more stays enabled.
     */
    private Integer pageCount = 0;
    private int pagesize = 10;
    /**
     * Filter from the launching intent: "fanxian", "xiaofei", "tixian", or anything else
     * (including null) for all records. It chooses the title, the empty message and the row
     * layout.
     */
    private String cashtype = null; 

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setView(R.layout.cashback_list, LAYOUT_TYPE_HEADER_PROGRESS);
        
        cashtype = getIntent().getStringExtra("cashtype");
        lv_cashback = (XListView) findViewById(R.id.lv_cashback);
        list = new ArrayList<CashbackInfo>();
        adapter = new CashbackAdapter();
        lv_cashback.setAdapter(adapter);
        lv_cashback.setXListViewListener(this);
        // Both pull gestures start disabled. Load-more is turned on only by onPostExecute, once
        // the server reports more records than have been loaded.
        lv_cashback.setPullRefreshEnable(false);
        lv_cashback.setPullLoadEnable(false);
        //设置setHeaderBar
        if("fanxian".equals(cashtype)){
            setHeaderBar("返现记录");
        }else if ("xiaofei".equals(cashtype)) {
            setHeaderBar("消费记录");
        }else if("tixian".equals(cashtype)){
            setHeaderBar("提现记录");
        }else {
            setHeaderBar("全部记录");
        }
        // Loads the first page on creation.
        new CBTask().execute();
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // Fetches the page at the current PAGE_INDEX and appends it to the existing rows.
        new CBTask().execute();
    }

    private class CBTask extends AsyncTask<String, Void, QueryResult<CashbackInfo>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The first page uses the whole-screen loading state; later pages show the list's
            // footer spinner so the loaded rows stay visible.
            if (PAGE_INDEX == 1) {
                onPreLoading();
            } else {
                lv_cashback.startLoadMore();
            }
        }

        @Override
        protected QueryResult<CashbackInfo> doInBackground(String... params) {
            // Stays null on any exception, which onPostExecute treats as a network failure.
            QueryResult<CashbackInfo> result = null;
            try {
                Map<String, String> map = new HashMap<String, String>();
                map.put("userid", mApp.getUserInfo().result);
                map.put("pageindex", "" + PAGE_INDEX);
                map.put("pagesize", "" + pagesize);
                // Concatenating with "" turns a null cashtype into the text "null" rather than
                // dropping the parameter.
                map.put("cashtype", "" + cashtype);
                map.put("messagename", "cashback");
                result =
                        HttpApi.getQueryResultByPullXml(map, "mxdetail", CashbackInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(QueryResult<CashbackInfo> result) {
            if(result != null){
                // "1" marks success. Any other code shows a filter-specific empty message, even
                // when earlier pages are already loaded.
                if ("1".equals(result.result)) {
                    list.addAll(result.getList());
                    pageCount = Integer.valueOf(result.totalcount);
                    // For example, totalcount 25 with pagesize 10: after pages 1 and 2 the list
                    // holds 20, which is less than 25, so load-more stays on. After page 3 it
                    // holds 25 and load-more is turned off.
                    lv_cashback.setPullLoadEnable(list.size()>=pageCount ? false : true);
                    // A total of zero shows the empty view and leaves PAGE_INDEX at 1.
                    if (pageCount == 0) {
                        onLoadEmpty("暂无记录",0);
                    } else {
                        onLoadSuccess();
                        PAGE_INDEX++;
                        adapter.notifyDataSetChanged();
                    }
                }else{
                    if ("fanxian".equals(cashtype)) {
                        onLoadEmpty("暂无返现记录",0);
                    } else if("xiaofei".equals(cashtype)) {
                        onLoadEmpty("暂无消费记录",0);
                    }else if("tixian".equals(cashtype)) {
                        onLoadEmpty("暂无提现记录",0);
                    }else {
                        onLoadEmpty("暂无记录",0);
                    }
                } 
                
            }else{
                // A failed first page replaces the content with the retry screen. A failed later
                // page keeps the loaded rows and only shows a toast. PAGE_INDEX is unchanged, so
                // the next load-more retries that page.
                if (PAGE_INDEX == 1)
                    onLoadError();
                else
                    Common.createCustomToast(mContext, "网络连接失败，请稍后重试");
            }
            super.onPostExecute(result);
        }
    }

    private class CashbackAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CashbackInfo cbi = null;
            ViewHolder holder = null;
            if (convertView == null) {
                // Rows are inflated once and then reused through the ViewHolder tag. Every branch
                // below must therefore set each field it shows, or values from a recycled row
                // remain.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.cblist_item, null);
                holder = new ViewHolder();
                holder.tv_cb_type = (TextView) convertView.findViewById(R.id.tv_cb_type);
                holder.tv_cb_id = (TextView) convertView.findViewById(R.id.tv_cb_id);
                holder.tv_cb_time = (TextView) convertView.findViewById(R.id.tv_cb_time);
                holder.tv_cb_yue = (TextView) convertView.findViewById(R.id.tv_cb_yue);
                holder.tv_cb_money = (TextView) convertView.findViewById(R.id.tv_cb_money);
                // Saves the layout's default balance colour so withdrawal rows can restore it
                // after a recycled view was coloured red or orange.
                holder.yueColors = holder.tv_cb_yue.getTextColors();
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            cbi = list.get(position);
            
            // Orange is used for negative amounts and withdrawals in progress, the header colour
            // for positive amounts, and red for successful withdrawals.
            int ColorjifenD = getResources().getColor(R.color.t_orange);
            int ColorjifenA = getResources().getColor(R.color.bg_header);
            
            int ColorjifenR = getResources().getColor(R.color.text_red);
            if("fanxian".equals(cashtype)){
                // Only protypeid 7 and 9 have a type text; other values clear it.
                if ("7".equals(cbi.protypeid)) {
                    holder.tv_cb_type.setText("评价返现");
                }else if("9".equals(cbi.protypeid)) {
                    holder.tv_cb_type.setText("一晚免单");
                }else {
                    holder.tv_cb_type.setText("");
                }
                holder.tv_cb_id.setText(cbi.paycode); 
                holder.tv_cb_id.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                holder.tv_cb_time.setText(cbi.date);
                // Amounts containing a minus sign are shown as sent, in orange. Others get a "+"
                // prefix, so "50" becomes "+50" in the header colour.
                if(cbi.money.contains("-")){
                    holder.tv_cb_money.setText(cbi.money);
                    holder.tv_cb_money.setTextColor(ColorjifenD);
                }else{
                    holder.tv_cb_money.setText("+"+cbi.money);
                    holder.tv_cb_money.setTextColor(ColorjifenA);
                }
                
                
            }else if("xiaofei".equals(cashtype)){
                holder.tv_cb_type.setText(cbi.cashtype + " | 订单");
                holder.tv_cb_id.setText(cbi.paycode);
                holder.tv_cb_id.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                holder.tv_cb_time.setText(cbi.date);
                if(cbi.money.contains("-")){
                    holder.tv_cb_money.setText(cbi.money);
                    holder.tv_cb_money.setTextColor(ColorjifenD);
                }else{
                    holder.tv_cb_money.setText("+"+cbi.money);
                    holder.tv_cb_money.setTextColor(ColorjifenA);
                }
            }else if("tixian".equals(cashtype)){
                // Withdrawal rows show bank name plus card account as the type, and the processing
                // status in the balance field.
                holder.tv_cb_type.setText(cbi.bankname + cbi.cardaccount);
                holder.tv_cb_time.setText(cbi.date);
                // The status comes from the state/orastate pair: 1/1 is success in red, 4/2 is
                // failure, 1/3 is processing in orange, and any other pair is pending. Failure and
                // pending revert to the saved default colour.
                if("1".equals(cbi.state) && "1".equals(cbi.orastate)){
                    holder.tv_cb_yue.setText("提现成功");
                    holder.tv_cb_yue.setTextColor(ColorjifenR);
                }else if("4".equals(cbi.state) && "2".equals(cbi.orastate)){
                    holder.tv_cb_yue.setText("提现失败");
                    holder.tv_cb_yue.setTextColor(holder.yueColors);
                }else if("1".equals(cbi.state) && "3".equals(cbi.orastate)){
                    holder.tv_cb_yue.setText("处理中");
                    holder.tv_cb_yue.setTextColor(ColorjifenD);
                }else {
                    holder.tv_cb_yue.setText("待处理");
                    holder.tv_cb_yue.setTextColor(holder.yueColors);
                }
                if(cbi.money.contains("-")){
                    holder.tv_cb_money.setText(cbi.money);
                    holder.tv_cb_money.setTextColor(ColorjifenD);
                }else{
                    holder.tv_cb_money.setText("+"+cbi.money);
                    holder.tv_cb_money.setTextColor(ColorjifenA);
                }
            }else{
                holder.tv_cb_type.setText(cbi.cashtype);
                holder.tv_cb_id.setText(cbi.paycode);
                holder.tv_cb_id.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                holder.tv_cb_time.setText(cbi.date);
                // Rows in the all-records view show the balance after each entry.
                holder.tv_cb_yue.setText("余额：" + cbi.yue);
                if(cbi.money.contains("-")){
                    holder.tv_cb_money.setText(cbi.money);
                    holder.tv_cb_money.setTextColor(ColorjifenD);
                }else{
                    holder.tv_cb_money.setText("+"+cbi.money);
                    holder.tv_cb_money.setTextColor(ColorjifenA);
                }
            }
            return convertView;
        }

        /**
         * Holds one row's views plus its original balance colour, stored as the row's tag on first
         * inflation.
         */
        public class ViewHolder {
            public TextView tv_cb_type;
            public TextView tv_cb_id;
            public TextView tv_cb_time;
            public TextView tv_cb_yue;
            public TextView tv_cb_money;
            public ColorStateList yueColors;
        }
    }

    @Override
    protected void onClickLoadError() {
        // Retries from the current PAGE_INDEX, which a failed load did not advance.
        new CBTask().execute();
        super.onClickLoadError();
    }
}
