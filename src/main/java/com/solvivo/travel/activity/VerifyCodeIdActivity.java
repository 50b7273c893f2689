/*
 * Collects a traveller's real name, ID number, country, ethnicity and ID type, checks their format
 * locally, then sends them to the server for real-name verification. onCreate loads the country
 * and ethnicity names from the local DBCountry store. The three label views open single-choice
 * dialogs through dialogRadio, which writes the picked text back into the label. The verify button
 * validates the input, then starts VerifyTask, which builds its request from the current view
 * text. On success the cached Member is marked as checked, saved, and the activity finishes with
 * RESULT_OK.
 */
package com.solvivo.travel.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvivo.travel.BaseActivity;
import com.solvivo.travel.R;
import com.solvivo.travel.TravelApplication;
import com.solvivo.travel.db.DBCountry;
import com.solvivo.travel.entity.Member;
import com.solvivo.travel.entity.VerifyCodeId;
import com.solvivo.travel.net.HttpApi;
import com.solvivo.travel.util.Common;
import com.solvivo.travel.util.ShareUtils;

import java.util.HashMap;

public class VerifyCodeIdActivity extends BaseActivity {
	private EditText et_codename,et_codeid;
	private TextView tv_country,tv_codetype,tv_nation;
	private Button bt_verify;
	String [] countryName,nationName;
	/**
	 * These exact labels (ID card, passport, military ID) are compared in onClick and paperType,
	 * so renaming one means changing all three places.
	 */
	String[] codetype = { "身份证","护照","军人证"};
	DBCountry dBCountry;
	VerifyCodeId verifyCodeid;
	int n=8;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.verify_codeid, LAYOUT_TYPE_HEADER);
		setHeaderBar("身份验证");
		setHeaderLeftText("我的资料");
		initView();
		registListener();
		dBCountry = new DBCountry(mContext);
		// The array is sized from the country list and then filled in place.
		countryName = new String[dBCountry.getCountryName().size()];
		dBCountry.getCountryName().toArray(countryName);
		// toArray returns a fresh, complete array when the count is smaller than the list, so
		// assigning its result keeps nationName whole even if getNationCount disagrees.
		nationName = new String[(int) dBCountry.getNationCount()];
		nationName = dBCountry.getNation().toArray(nationName);
	}

	private void initView(){
		et_codename = (EditText) findViewById(R.id.et_codename);
		et_codeid = (EditText) findViewById(R.id.et_codeid);
		tv_country = (TextView) findViewById(R.id.tv_country);
		tv_nation = (TextView) findViewById(R.id.tv_nation);
		tv_codetype = (TextView) findViewById(R.id.tv_codetype);
		bt_verify = (Button) findViewById(R.id.bt_verify);
	}

	private void registListener(){
		tv_country.setOnClickListener(this);
		tv_nation.setOnClickListener(this);
		tv_codetype.setOnClickListener(this);
		bt_verify.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_country:
					dialogRadio(countryName, tv_country, "国籍");
					break;
			case R.id.tv_nation:
					dialogRadio(nationName, tv_nation, "民族");
					break;
			case R.id.tv_codetype:
					dialogRadio(codetype, tv_codetype, "证件类型");
					break;
			case R.id.bt_verify:
				// Each validation failure returns early, which also skips super.onClick below.
				if (Common.validateDataIsNull(et_codename,"请填写姓名",et_codename.getText().toString(),this)) {
					return;
				}
				// The name must pass either the all-letter or the all-character check, and length
				// limits depend on which: 2 to 50 for letters, 2 to 10 for characters, so a
				// two-letter name passes while an 11-character name fails.
				if(!Common.isAllLetter(et_codename.getText().toString())&&!Common.isAllCharactor(et_codename.getText().toString())){
					Toast.makeText(this, "请输入正确的联系人姓名", Toast.LENGTH_SHORT).show();
					return;
				}else if( Common.isAllLetter(et_codename.getText().toString())&&(et_codename.getText().toString().length() >50 ||et_codename.getText().toString().length() <2)){
					Toast.makeText(this, "请输入正确的联系人姓名", Toast.LENGTH_SHORT).show();
					return;
				}else if(Common.isAllCharactor(et_codename.getText().toString())&&(et_codename.getText().toString().length() >10 ||et_codename.getText().toString().length() <2)){
					Toast.makeText(this, "请输入正确的联系人姓名", Toast.LENGTH_SHORT).show();
					return;
				}
				if (Common.validateDataIsNull(et_codeid,"请填写证件号码",et_codeid.getText().toString(),this)) {
					return;
				}
				// Format rules per ID type: ID card needs exactly 18 characters (content not
				// checked here), passport goes through Common.isPassport, military ID must be 9
				// digits; label text matching none of the three skips the check entirely.
				if((tv_codetype.getText().toString().equals("身份证")&&et_codeid.getText().toString().length() !=18)||
						(tv_codetype.getText().toString().equals("护照")&&!Common.isPassport(et_codeid.getText().toString()))||
						(tv_codetype.getText().toString().equals("军人证")&&(!Common.isAllNumber(et_codeid.getText().toString())||et_codeid.getText().toString().length()!=9))){
					Common.createCustomToast(mContext, "证件格式错误");
					return;
				}

				// The empty array only satisfies the varargs signature; doInBackground ignores its
				// params and builds its own map.
				new VerifyTask().execute(new HashMap[0]);
				break;
		}
		super.onClick(v);
	}

	private void dialogRadio(String[] items, final TextView tv_radio,
			String nameTitle) {
		// Preselects the last item equal to the label's current text, or item 0 when nothing
		// matches, such as an initial placeholder label.
		int ps = 0;
		int id = tv_radio.getId();
		String radioValue = tv_radio.getText().toString();
		for (int i = 0; i < items.length; i++) {
			if (radioValue.equals(items[i])) {
				ps = i;
			}
		}
		AlertDialog dialog = new AlertDialog.Builder(
				mContext).setTitle(nameTitle)
				.setSingleChoiceItems(items, ps,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int item) {
								switch (tv_radio.getId()) {
								// The ethnicity row is shown only when the country is mainland
								// China; hiding it does not clear its text, which is still sent by
								// VerifyTask.
								case R.id.tv_country:		//国籍选择中国大陆时，显示民族选项
									tv_radio.setText(items[item]);
									if(!tv_radio.getText().toString().equals("中国大陆")){
										tv_nation.setVisibility(View.GONE);
									}else{
										tv_nation.setVisibility(View.VISIBLE);
									}
									break;
								default:
									tv_radio.setText(items[item]);
									break;
								}
								// Closes the dialog on the first tap, so a choice is applied
								// immediately without a confirm button.
								dialog.cancel();
							}
						}).show();
		// 选项超过6个时限制列表高度为6项
		ListView l = dialog.getListView();
		// For lists longer than 6, the first row is measured with unspecified size specs and the
		// list height set to six rows; a 48 px row gives 288 px.
		if (l.getAdapter().getCount() > 6) {
			View item = l.getAdapter().getView(0, null, l);
			item.measure(0, 0);
			LayoutParams olp = l.getLayoutParams();
			olp.height = item.getMeasuredHeight() * 6;
		}
	}

	/**
	 * Maps an ID-type label to the papertype value sent to the server; any other text yields an
	 * empty string.
	 */
	protected String paperType(String codetype){
		String papercode="";
		if(codetype.equals("身份证")){
			papercode = "111";
		}else if(codetype.equals("军人证")){
			papercode = "114";
		}else if(codetype.equals("护照")){
			papercode = "414";
		}
		return papercode;
	}

	private class VerifyTask extends
	AsyncTask<HashMap<String, String>, Void, VerifyCodeId> {
		@Override
		protected VerifyCodeId doInBackground(HashMap<String, String>... params) {
			HashMap<String, String> map = new HashMap<String, String>();
			VerifyCodeId vcId = null;
			map.put("messagename","verifycodeid");
			// uid comes from the application's cached user info result field.
			map.put("uid",TravelApplication.getSelf().getUserInfo().result);		//uid
			map.put("realusername",et_codename.getText().toString().trim());		//姓名
			map.put("idcode", et_codeid.getText().toString().trim());				//证件号
			// Country and ethnicity ids are looked up by their displayed names in DBCountry.
			map.put("countryid2",dBCountry.getCountryId(tv_country.getText().toString()));			//国家id
			map.put("nationalities",dBCountry.getNationId(tv_nation.getText().toString()));			//民族id
			map.put("papertype",paperType(tv_codetype.getText().toString()));		//证件类型id
			// Any failure is logged and leaves vcId null, which onPostExecute reports as a network
			// failure.
			try {
				vcId = HttpApi.getBeanByPullXml(map, VerifyCodeId.class);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			return vcId;
		}

		@Override
		protected void onPostExecute(VerifyCodeId result) {
			super.onPostExecute(result);
			if (result != null) {
				// Result "1" passes: papercheck is set on the cached Member, persisted under
				// "user_info", and RESULT_OK returned; "-1" means wrong details, "2" means the
				// attempt limit is reached, and other codes show nothing.
				if ("1".equals(result.result)) {
					Common.createCustomToast(mContext, "实名认证通过");
					Member mem = mApp.getUserInfo();
					mem.papercheck = "1";
					new ShareUtils(mContext).setShareForEntry("user_info", mem);
					setResult(RESULT_OK);
					finish();
				} else if ("-1".equals(result.result)) {
					Common.createCustomToast(mContext, "身份信息错误，验证失败");
				}else if("2".equals(result.result)){
					Common.createCustomToast(mContext, "验证次数已达上限，如需继续验证，请联系客服");
				}
			} else {
				Common.createCustomToast(mContext, "网络连接失败，请稍后重试");
			}
		}
	}
}
