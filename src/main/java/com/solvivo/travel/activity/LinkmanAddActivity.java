/*
 * Collects a new check-in person's details and sends them to the server. initView loads phone area
 * codes, country names and nations from DBCountry into arrays. Tapping a selector row opens a list
 * dialog built by Dialog; its LinkmanAdapter ticks the current value, and its Clicker writes the
 * chosen item back into that row's TextView. Choosing a country also resets the ID type, the
 * nation row and the ID-type choices. The add button runs Check, which validates the form in order
 * and starts SaveTask to post the fields, finishing with result code 100 on success.
 */
package com.solvivo.travel.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvivo.travel.BaseActivity;
import com.solvivo.travel.R;
import com.solvivo.travel.TravelApplication;
import com.solvivo.travel.adapter.BaseListAdapter;
import com.solvivo.travel.db.DBCountry;
import com.solvivo.travel.entity.LinkmanInfo;
import com.solvivo.travel.entity.ResultMessage;
import com.solvivo.travel.net.HttpApi;
import com.solvivo.travel.util.Common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * 添加联系人界面
 */
public class LinkmanAddActivity extends BaseActivity {
	private RelativeLayout rl_ccountry, rl_cidtype, rl_cusersex, rl_cnation;
	private EditText et_cuname, et_ctelephone,et_cidname;
	private Button bt_add;
	private TextView tv_ccountry, tv_cidtype, tv_cusersex, tv_ctelephone, tv_cnation;
	private LinkmanInfo linkman = new LinkmanInfo();
	DBCountry dBCountry;
	private LinkmanAdapter linkmanAdapter;
	/**
	 * Phone area code entries; the picker shows each whole entry but stores only its second
	 * space-separated token.
	 */
	String[] countryItems;
	String[] minzu_type;
	String[] countryName;
	/**
	 * The open picker dialog, kept in a field so Clicker can dismiss it after a choice; each
	 * Dialog call replaces it.
	 */
	Dialog dialog;
	/**
	 * ID-type choices. Clicker narrows this to passport only for any country but mainland China
	 * and restores all three otherwise, so the next ID-type picker follows the chosen country.
	 */
	String[] zhengjian = { "护照", "身份证", "军人证" };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.linkman_add, LAYOUT_TYPE_HEADER);
		setHeaderBar("添加入住人");
		initView();
		registListener();
	}

	private void initView() {
		dBCountry = new DBCountry(mContext);
		countryItems = new String[dBCountry.getFromDBCountry().size()];
		dBCountry.getFromDBCountry().toArray(countryItems);
		countryName = new String[dBCountry.getCountryName().size()];
		dBCountry.getCountryName().toArray(countryName);
		// Sized from the nation count; toArray fills this array when it is big enough and
		// otherwise returns a new one, which is why the result is assigned back.
		minzu_type = new String[(int) dBCountry.getNationCount()];
		minzu_type = dBCountry.getNation().toArray(minzu_type);
		rl_cusersex = (RelativeLayout) findViewById(R.id.rl_cusersex);
		rl_ccountry = (RelativeLayout) findViewById(R.id.rl_ccountry);
		rl_cnation = (RelativeLayout) findViewById(R.id.rl_cnation);
		rl_cidtype = (RelativeLayout) findViewById(R.id.rl_cidtype);
		tv_cusersex = (TextView) findViewById(R.id.tv_cusersex);
		tv_ccountry = (TextView) findViewById(R.id.tv_ccountry);
		tv_cnation = (TextView) findViewById(R.id.tv_cnation);
		tv_cidtype = (TextView) findViewById(R.id.tv_cidtype);
		tv_ctelephone = (TextView) findViewById(R.id.tv_ctelephone);
		et_cuname = (EditText) findViewById(R.id.et_cuname);
		et_ctelephone = (EditText) findViewById(R.id.et_ctelephone);
		et_cidname = (EditText) findViewById(R.id.et_cidname);
		bt_add = (Button) findViewById(R.id.bt_add);
	}

	private void registListener() {
		rl_cusersex.setOnClickListener(this);
		tv_ctelephone.setOnClickListener(this);
		rl_ccountry.setOnClickListener(this);
		rl_cnation.setOnClickListener(this);
		rl_cidtype.setOnClickListener(this);
		bt_add.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back://返回
			finish();
			break;
		case R.id.rl_cusersex://选择性别
			List<String> dataSex= new ArrayList<String>();
			String[] xingbie_type = new String[] { "男", "女" };
			dataSex = Arrays.asList(xingbie_type);
			// Each picker passes the target TextView so a tap can write the choice back, and its
			// current text so the adapter can tick the matching entry.
			Dialog(dataSex,"选择性别",tv_cusersex,tv_cusersex.getText().toString());
			break;
		case R.id.tv_ctelephone://选择区号
			List<String> dataPhone= new ArrayList<String>();
			dataPhone = Arrays.asList(countryItems);
			Dialog(dataPhone,"选择手机区号",tv_ctelephone,tv_ctelephone.getText().toString());
			break;
		case R.id.rl_ccountry://选择国籍
			List<String> dataCountry= new ArrayList<String>();
			dataCountry = Arrays.asList(countryName);
			Dialog(dataCountry,"选择国籍",tv_ccountry,tv_ccountry.getText().toString());
			break;
		case R.id.rl_cnation://选择民族
			List<String> dataNation= new ArrayList<String>();
			dataNation = Arrays.asList(minzu_type);
			Dialog(dataNation,"选择民族",tv_cnation,tv_cnation.getText().toString());
			break;
		case R.id.rl_cidtype://选择证件
			List<String> dataCidtype= new ArrayList<String>();
			// Wraps zhengjian as it is at tap time, so a narrower list set by a country choice
			// takes effect here.
			dataCidtype = Arrays.asList(zhengjian);
			Dialog(dataCidtype,"选择证件",tv_cidtype,tv_cidtype.getText().toString());
			break;
		case R.id.bt_add://添加联系人
			Check();
			break;
		default:
			break;
		}
	}
	
	// 底部弹出的选择列表对话框
	private void Dialog(List<String> data, String title, final TextView tv,String cur) {
		// The dialog spans the full screen width. Lists of more than four entries get half the
		// screen height, e.g. 960 px on a 1920 px tall screen, and shorter lists wrap their
		// content.
		int width = getResources().getDisplayMetrics().widthPixels;
		int height = getResources().getDisplayMetrics().heightPixels;
		dialog = new Dialog(mContext, R.style.Theme_Light_Dialog);
		View view = LayoutInflater.from(mApp).inflate(R.layout.linkman_dialog, null);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		ListView lv_list = (ListView) view.findViewById(R.id.lv_list);
		tv_title.setText(title);
		linkmanAdapter = new LinkmanAdapter(this, data,tv,cur);
		lv_list.setAdapter(linkmanAdapter);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.width = width;
		if (data.size() > 4) {
			params.height = height / 2;
		}
		dialog.setContentView(view,params);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.show();
		Window window = dialog.getWindow();
		// Gravity and animation are set on the window after the first show, which places the
		// dialog at the bottom with the dialogstyle animation.
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.dialogstyle);    
		dialog.setCancelable(true);
		dialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press finishes the screen, and held-key repeats are ignored. Back is
		// consumed; other keys keep their default handling.
		if (event.getRepeatCount() == 0 && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return event.getKeyCode() == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Stops at the first failed check with a toast, in this order: name, phone number, phone
	 * format, then ID number. A +86 area code uses Common.isPhoneNumberValid; any other code only
	 * needs 5 to 20 characters inclusive, so "1234" fails and "12345" passes.
	 */
	private void Check() {
		if (TextUtils.isEmpty(et_cuname.getText())) {
			Toast.makeText(getApplicationContext(), "请填写姓名", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(et_ctelephone.getText())) {
			Toast.makeText(getApplicationContext(), "请填写手机号", Toast.LENGTH_SHORT).show();
		} else {
			if (tv_ctelephone.getText().toString().equals("+86")) {
				if (!Common.isPhoneNumberValid("+86", et_ctelephone.getText().toString())) {
					Toast.makeText(getApplicationContext(), "请填写正确的手机号", Toast.LENGTH_SHORT).show();
					return;
				}
			} else {
				if (et_ctelephone.getText().toString().length() >= 5
						&& et_ctelephone.getText().toString().length() <= 20) {
				} else {
					Toast.makeText(getApplicationContext(), "请填写正确的手机号", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			if (TextUtils.isEmpty(et_cidname.getText())) {
				Toast.makeText(getApplicationContext(), "请填写证件号", Toast.LENGTH_SHORT).show();
			} else {
				new SaveTask().execute();
			}
		}
	}

	/**
	 * Maps the ID-type label to the code sent as cidtype; any other text, such as an empty label,
	 * gives null.
	 */
	private String cidtype(String str) {
		if (str.equals("身份证")) {
			return "111";
		} else if (str.equals("军人证")) {
			return "114";
		} else if (str.equals("护照")) {
			return "414";
		}
		return null;

	}

	/**
	 * Posts the form off the main thread. isCancel is set through onCancelled when the loading
	 * dialog is cancelled; it makes doInBackground skip the request if it has not started yet, and
	 * makes onPostExecute ignore the result.
	 */
	private class SaveTask extends AsyncTask<Void, Void, ResultMessage> {
		private boolean isCancel;

		@Override
		protected void onPreExecute() {
			// Cancelling the loading dialog hides it and goes through onCancelled, so the task is
			// marked cancelled.
			Common.showLoading(LinkmanAddActivity.this.mContext, "数据加载中,请稍候...", new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					Common.cancelLoading();
					SaveTask.this.onCancelled();
				}
			});
		}

		@Override
		protected ResultMessage doInBackground(Void... params) {
			ResultMessage resultMessage = null;
			if (isCancel)
				return null;
			try {
				HashMap<String, String> maps = new HashMap<String, String>();
				maps.put("messagename", "ckuser");
				maps.put("caozuotype", "addcheckuser");
				maps.put("isnew", "1");
				maps.put("ytxuserid", TravelApplication.getSelf().getUserInfo().result.toString());
				maps.put("cuname", et_cuname.getText().toString());
				// Sends the area code without its plus sign, so "+86" becomes "86". A label with
				// no "+" throws here; the catch below then leaves the result null, and the user
				// sees the network failure toast.
				maps.put("cncode", tv_ctelephone.getText().toString().split("\\+")[1]);
				maps.put("ctelephone", et_ctelephone.getText().toString());
				maps.put("ccountryid", dBCountry.getCountryId(tv_ccountry.getText().toString()));
				maps.put("ccountry", tv_ccountry.getText().toString());
				// Only the label "男" maps to "0"; any other text, even an empty one, is sent as
				// "1".
				maps.put("cusersex", tv_cusersex.getText().toString().equals("男") ? "0" : "1");
				maps.put("cnationid", dBCountry.getNationId(tv_cnation.getText().toString()));
				maps.put("cnation", tv_cnation.getText().toString());
				maps.put("cidtype", cidtype(tv_cidtype.getText().toString()));
				maps.put("cidname", et_cidname.getText().toString());
				maps.put("cisshelf","0");
				resultMessage = HttpApi.getBeanByPullXml(maps, ResultMessage.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return resultMessage;
		}

		@Override
		protected void onPostExecute(ResultMessage result) {
			// Results are dropped when the task was cancelled or the screen is already finishing,
			// so no toast or finish runs on a closing activity.
			if (!isCancel && !isFinishing()) {
				Common.cancelLoading();
				if (result != null && "1".equals(result.result)) {
					Common.createCustomToast(mContext, "保存成功");
					setResult(100);
					finish();
				} else if (result != null) {
					Common.createCustomToast(mContext, result.message);
				} else {
					Common.createCustomToast(mContext, "网络连接失败，请稍后重试");
				}
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// cancel(true) also asks for a running background thread to be interrupted, and
			// isCancel covers the checks in doInBackground and onPostExecute.
			cancel(true);
			isCancel = true;
		}
	}
	
	/**
	 * 选择列表Adapter
	 */
	class LinkmanAdapter extends BaseListAdapter<String> {

		/**
		 * The list shown, the TextView the choice goes to and the value to tick are fixed for each
		 * dialog, since Dialog builds a new adapter every time.
		 */
		private List<String> linkmanInfo;

		private LayoutInflater mInflater;
		private String selected;
		private TextView tv;

		public LinkmanAdapter(Context context, List<String> linkmanInfo,TextView tv,String selected) {
			super(context, linkmanInfo);
			mInflater = LayoutInflater.from(context);
			mContext = context;
			this.linkmanInfo=linkmanInfo;
			this.tv=tv;
			this.selected=selected;
		}

		@Override
		public int getCount() {
			return linkmanInfo != null ? linkmanInfo.size() : 0;
		}

		@Override
		public String getItem(int position) {
			return linkmanInfo.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		protected View getItemView(View convertview, int position) {
			ViewHolder holder;
			// Rows are reused through the ViewHolder tag, so each bind must reset the tick icon
			// rather than keep a recycled row's state.
			if (convertview == null) {
				holder = new ViewHolder();
				convertview = mInflater.inflate(R.layout.linkman, null);
				holder.rl_linkman = (RelativeLayout) convertview.findViewById(R.id.rl_linkman);
				holder.tv_title = (TextView) convertview.findViewById(R.id.tv_title);
				holder.iv_choice = (ImageView) convertview.findViewById(R.id.iv_choice);
				convertview.setTag(holder);
			} else {
				holder = (ViewHolder) convertview.getTag();
			}
			
			final String linkman = linkmanInfo.get(position);
			holder.tv_title.setText(linkman);
			if (!TextUtils.isEmpty(selected) && selected.equals(linkman)) {
				holder.iv_choice.setBackgroundResource(R.drawable.linkman7);
			} else {
				holder.iv_choice.setBackgroundResource(R.drawable.linkman6);
			}
			// A reference comparison picks out the phone-code picker. Its entries are matched by
			// their second space-separated token, because that token is what the TextView holds,
			// and this result overrides the whole-entry check above.
			if(tv==tv_ctelephone){
				if (!TextUtils.isEmpty(selected) && selected.equals(linkman.split(" ")[1])) {
					holder.iv_choice.setBackgroundResource(R.drawable.linkman7);
				} else {
					holder.iv_choice.setBackgroundResource(R.drawable.linkman6);
				}
			}
			
			// A new Clicker on each bind carries this row's entry, so a recycled row never reports
			// an old value.
			Clicker click=new Clicker(linkman);
			holder.rl_linkman.setOnClickListener(click);
			return convertview;
		}

		class ViewHolder {
			RelativeLayout rl_linkman;
			TextView tv_title;
			ImageView iv_choice;
		}
		
		
		class Clicker implements View.OnClickListener{
			private String linkman;
			
			public Clicker(String linkman) {
				this.linkman=linkman;
			}

			@Override
			public void onClick(View v) {
				// Closes the shared dialog before writing back. The phone-code row keeps only the
				// second space-separated token, so an entry whose token is "+86" makes Check apply
				// the +86 rule.
				dialog.dismiss();
				if (tv == tv_ctelephone) {
					tv.setText(linkman.split(" ")[1]);
				}else{
				    tv.setText(linkman);
				}
				// A country choice resets dependent fields. Any country but mainland China forces
				// passport, hides and clears the nation row and limits ID types to passport.
				// Mainland China restores ID card, all three ID types and the nation row with its
				// default nation.
				if (tv == tv_ccountry) {
					if (!linkman.equals("中国大陆")) {
						tv_cidtype.setText("护照");
						rl_cnation.setVisibility(View.GONE);
						tv_cnation.setText("");
						zhengjian = new String[] { "护照"};
					} else {
						tv_cidtype.setText("身份证");
						zhengjian = new String[] { "护照", "身份证", "军人证" };
						rl_cnation.setVisibility(View.VISIBLE);
						tv_cnation.setText("汉族");
					}
				}
			}
			
		}
	}
}
