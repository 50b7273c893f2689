/*
 * Shows a one-level picker list for bank, province, city or branch, chosen by the "which" extra
 * ("1" to "4"), and returns the picked name to the caller. onCreate sets the header and reads the
 * parent choices that the later levels need, then starts GetAccountInfoTask. That task builds the
 * request for the level in the background and, on the main thread, refills list and refreshes
 * AccountListAdapter. A row tap or back finishes the activity with a result code tied to the
 * level; a tap also puts the chosen name in the "info" extra.
 */
package com.solvivo.travel.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.travel.BaseActivity;
import com.solvivo.travel.R;
import com.solvivo.travel.TravelApplication;
import com.solvivo.travel.entity.ChooseBankInfo;
import com.solvivo.travel.entity.Query;
import com.solvivo.travel.entity.QueryResult;
import com.solvivo.travel.net.HttpApi;
import com.solvivo.travel.util.Common;
import com.solvivo.travel.util.NotificationUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 银行，城市，省份，支行选择
 */
public class ChooseBankInfoActivity extends BaseActivity {
	
	private ListView lv_choose_list;
	private TextView tv_back,tv_nobank;
	String which;//1--银行 2--省份 3--城市 4--支行
	/**
	 * Parent selections sent with the request: pro for levels 3 and 4, and bank and city only for
	 * level 4.
	 */
	String pro;
	String bank;
	String city;
	/**
	 * Backing data for the adapter; onPostExecute clears and refills it.
	 */
	List<ChooseBankInfo> list = new ArrayList<ChooseBankInfo>();
	AccountListAdapter adapter = new AccountListAdapter();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_choose_list,LAYOUT_TYPE_HEADER_PROGRESS);
		lv_choose_list = (ListView) findViewById(R.id.lv_choose_list);
		lv_choose_list.setAdapter(adapter);
		tv_back = (TextView) findViewById(R.id.tv_back);
		tv_nobank = (TextView) findViewById(R.id.tv_nobank);
		tv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				back();
			}
		});
		which = getIntent().getStringExtra("which");
		if ("1".equals(which)) {
			setHeaderBar("选择银行");
		} else if ("2".equals(which)) {
			setHeaderBar("选择省份");
		} else if ("3".equals(which)) {
			setHeaderBar("选择城市");
			pro = getIntent().getStringExtra("pro");
		} else if ("4".equals(which)) {
			setHeaderBar("选择支行");	
			pro = getIntent().getStringExtra("pro");
			bank = getIntent().getStringExtra("bank");
			city = getIntent().getStringExtra("city");
		}
		lv_choose_list.setOnItemClickListener(listener);
		new GetAccountInfoTask().execute();
	}
	
	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent();
			if ("1".equals(which)) {
				// Each level returns its own result code (1234, 2341, 3412, 4123) with the chosen
				// name under "info"; any other value of which finishes without setting a result.
				intent.putExtra("info", list.get(position).bankname);
				setResult(1234, intent);
			} else if ("2".equals(which)) {
				intent.putExtra("info", list.get(position).provincesname);
				setResult(2341, intent);
			} else if ("3".equals(which)) {
				intent.putExtra("info", list.get(position).cityname);
				setResult(3412, intent);
			} else if ("4".equals(which)) {
				intent.putExtra("info", list.get(position).subbranchname);
				setResult(4123, intent);
			}
			finish();
		}
	};
	
	/**
	 * Finishes with the level's result code but no choice; only level 3 sends an empty "info", and
	 * the other levels send no extra.
	 */
	private void back(){
		Intent intent = new Intent();
		if (("1").equals(which)) {
			setResult(1234, intent);
		} else if (("2").equals(which)) {
			setResult(2341, intent);
		} else if (("3").equals(which)) {
			intent.putExtra("info", "");
			setResult(3412, intent);
		} else if (("4").equals(which)) {
			setResult(4123, intent);
		}
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed; other keys keep their normal handling. Only the first back event, not
		// its repeats, calls back(), so holding the key does not finish twice.
		if (event.getRepeatCount() == 0 && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			back();
		}
		return event.getKeyCode() == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
	private class AccountListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// Rows are recycled: a row is inflated and its TextView cached in the tag only when
			// convertView is null.
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_choose_item, null);
				holder = new ViewHolder();
				holder.tv_item_name = (TextView) convertView.findViewById(R.id.tv_item_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// The field shown depends on which; level 4 reveals tv_nobank when the only row is the
			// placeholder added in onPostExecute.
			ChooseBankInfo item = list.get(position);
			if ("1".equals(which)) {
				holder.tv_item_name.setText(item.bankname);
			} else if ("2".equals(which)) {
				holder.tv_item_name.setText(item.provincesname);
			} else if ("3".equals(which)) {
				holder.tv_item_name.setText(item.cityname);
			} else if ("4".equals(which)) {
				holder.tv_item_name.setText(item.subbranchname);
				if (list.size()==1 && "该地区无相应支行".equals(item.subbranchname)) {
					tv_nobank.setVisibility(View.VISIBLE);
				}
			}
			return convertView;
		}
		
		public class ViewHolder {
			public TextView tv_item_name;
		}
		
	}
	
	private final class GetAccountInfoTask extends
			AsyncTask<Void, Void, Query<QueryResult, ChooseBankInfo>> {
		/**
		 * Set by doInBackground on failure and passed to the failure toast in onPostExecute; it
		 * stays null when the request returned null without throwing.
		 */
		private Exception exception;

		@Override
		protected void onPreExecute() {
			onPreLoading();
		}

		@Override
		protected Query<QueryResult, ChooseBankInfo> doInBackground(
				Void... params) {
			try {
				HashMap<String, String> maps = new HashMap<String, String>();
				// Each level sends its own messagename and caozuotype pair and names the list and
				// bean keys to parse; a which outside 1 to 4 returns null, which onPostExecute
				// treats as a failure.
				if ("1".equals(which)) {
					maps.put("messagename", "account");
					maps.put("uid", TravelApplication.getSelf().getUserInfo().result);
					maps.put("userid", mApp.getUserInfo().result);
					maps.put("caozuotype", "seldzbank");
					return HttpApi.getQueryBeanAndList(maps,
							ChooseBankInfo.class, "dzbankinfo",
							QueryResult.class, "housepage");
				} else if ("2".equals(which)) {
					maps.put("messagename", "appcity");
					maps.put("userid", mApp.getUserInfo().result);
					maps.put("caozuotype", "selprovinces");
					return HttpApi.getQueryBeanAndList(maps,
							ChooseBankInfo.class, "provincesinfo",
							QueryResult.class, "housepage");
					
				} else if ("3".equals(which)) {
					maps.put("messagename", "appcity");
					maps.put("userid", mApp.getUserInfo().result);
					maps.put("caozuotype", "selcitybyprovince");
					maps.put("province", pro);
					return HttpApi.getQueryBeanAndList(maps,
							ChooseBankInfo.class, "cityinfo",
							QueryResult.class, "housepage");
				} else if ("4".equals(which)) {
					maps.put("messagename", "account");
					maps.put("uid", TravelApplication.getSelf().getUserInfo().result);
					maps.put("userid", mApp.getUserInfo().result);
					maps.put("caozuotype", "selsubbranch");
					maps.put("province", pro);
					maps.put("city", city);
					maps.put("bank", bank);
					return HttpApi.getQueryBeanAndList(maps,
							ChooseBankInfo.class, "subbranchinfo",
							QueryResult.class,"wapaccount");
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				exception = e;
				return null;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Query<QueryResult, ChooseBankInfo> result) {
			// A cancelled task leaves the list and the loading state untouched.
			if (isCancelled()) {
				return;
			}
			onLoadSuccess();
			if (result != null) {
				QueryResult pageinfo = result.getBean();
				List<ChooseBankInfo> list1 = result.getList();
				list.clear();
				// An empty reply becomes one placeholder row; the text is stored in subbranchname,
				// so only level 4 rows display it.
				if(list1.size()<1){
					ChooseBankInfo item = new ChooseBankInfo();
					item.subbranchname="该地区无相应支行";
					list1.add(item);	
				}
				list.addAll(list1);
				adapter.notifyDataSetChanged();
			} else {
				// A null result (an exception or an unknown level) hides the list and shows both a
				// generic toast and one based on the exception.
				onLoadError();
				Common.createCustomToast(mContext,"网络连接失败，请稍后重试");
				lv_choose_list.setVisibility(View.GONE);
				NotificationUtils.ToastReasonForFailure(mContext, exception);
			}
		}
	}
	
}
