/*
 * Screen on which a rating is written for a tenant: three star ratings, a recommend choice and a
 * written comment are collected into one TenantAssess object. onCreate creates that object, then
 * setUpView finds the views, attaches the listeners and calls init. init reads the name, avatar
 * URL, user id and order id from the launching intent and presets every score to 5. Each listener
 * writes straight into the shared TenantAssess, so at submit time it already holds the latest
 * choices. Submit checks the comment, fills any blank score with "5" and hands the object to
 * doPostTask, which posts it off the main thread and closes the screen when the server answers
 * "1".
 */
package com.solvivo.travel.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.solvivo.travel.BaseActivity;
import com.solvivo.travel.R;
import com.solvivo.travel.analytics.Analytics;
import com.solvivo.travel.entity.PJzuke;
import com.solvivo.travel.entity.TenantAssess;
import com.solvivo.travel.net.HttpApi;
import com.solvivo.travel.util.Common;
import com.solvivo.travel.util.LoaderImageExpandUtil;
import com.solvivo.travel.util.UtilLog;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 评价租客
 */
public class TenantAssessActivity extends BaseActivity {
	RatingBar rb_qjd;
	RatingBar rb_jltcd;
	RatingBar rb_zsgzd;
	Button btnSubmit;

	TextView tv_qjd;
	TextView tv_jltcd;
	TextView tv_zsgzd;

	RadioGroup rg;
	RadioButton rbtn_rec;
	RadioButton rbtn_unrec;
	TextView userName;
	ImageView headPic;
	EditText text;
	/**
	 * Single record shared by init, every listener and the submit handler; doPostTask sends
	 * exactly this object.
	 */
	TenantAssess ta;
	InputMethodManager imm;
	
	/**
	 * Outer reference used for toasts inside the anonymous listeners and the AsyncTask.
	 */
	TenantAssessActivity activity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before setUpView looks views up by id, or findViewById finds
		// nothing.
		setView(R.layout.tenant_assess, LAYOUT_TYPE_HEADER);
    	// Created before setUpView because init, called from there, writes into it.
    	ta=new TenantAssess();
		setUpView();
		activity=this;
		setHeaderBar("评价租客");
	}

	private void setUpView() {
		btnSubmit = (Button) findViewById(R.id.btn_tenant_assess_submit);
		rb_qjd = (RatingBar) findViewById(R.id.rb_tenant_assess_item_cleaness);
		rb_jltcd = (RatingBar) findViewById(R.id.rb_tenant_assess_item_transpor);
		rb_zsgzd = (RatingBar) findViewById(R.id.rb_tenant_assess_item_rule);
		tv_qjd = (TextView) findViewById(R.id.tv_tenant_assess_item_cleaness_text);
		tv_jltcd = (TextView) findViewById(R.id.tv_tenant_assess_item_transpor_text);
		tv_zsgzd = (TextView) findViewById(R.id.tv_tenant_assess_item_rule_text);
		rg = (RadioGroup) findViewById(R.id.rg_tenant_recommend);
		rbtn_rec = (RadioButton) findViewById(R.id.btn_tenant_assess_recommendation_able);
		rbtn_unrec = (RadioButton) findViewById(R.id.btn_tenant_assess_recommendation_unable);
		userName = (TextView) findViewById(R.id.tv_name_tenant_info);
		headPic = (ImageView) findViewById(R.id.img_tenant_headipic);
		text = (EditText) findViewById(R.id.et_tenant_assess_text);
		imm = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		allListener();
		init();
	}

	/**
	 * Presets the form: recommend is true, and each score label is shown for a rating of 5, which
	 * gives ta.qjd, ta.jltcd and ta.zsgzd the value "5". The rating bars themselves are not moved
	 * here. A missing name only raises a toast, and a missing icon URL falls back to the default
	 * avatar.
	 */
	private void init() {
		ta.isrecommend = true;
		ta.talktomastercanlook = text.getText().toString().trim();
		String Name = getIntent().getStringExtra("lessor_name");
		if (!Common.isNullOrEmpty(Name)) {
			userName.setText(Name);
		} else {
			Common.createCustomToast(mContext, "用户名为空，未获得用户名！");
		}
		String strUrl = getIntent().getStringExtra("lessor_icon");
		if (!Common.isNullOrEmpty(strUrl)) {
			LoaderImageExpandUtil.displayImage(strUrl, headPic,
				R.drawable.a_avatar);
		} else {
			headPic.setImageResource(R.drawable.a_avatar);
		}
		
		// User id and order id come from the "uid" and "orderid" extras and are sent unchanged
		// with the request.
		ta.userid=getIntent().getStringExtra("uid");
		ta.orderid=getIntent().getStringExtra("orderid");
		ta.isrecommend = true;
		UtilLog.i("text", "推荐" + ta.isrecommend);
		ta.qjd = doAssess(5, tv_qjd, ta.tidy);
		ta.jltcd = doAssess(5, tv_jltcd, ta.communication);
		ta.zsgzd = doAssess(5, tv_zsgzd, ta.rule);
	}

	private void allListener() {
		text.addTextChangedListener(new TextWatcher() {
			// The toast fires only when the length equals 150 exactly, that is, at the moment the
			// text reaches that size; this watcher itself does not stop further typing.
			int limit = 150;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (limit == s.length()) {
					Common.createCustomToast(mContext, "输入的字符超过此数量后将不能再输入");
				}
			}

			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Reads the group's current checked id; any id other than the two buttons leaves
				// ta.isrecommend unchanged.
				switch (group.getCheckedRadioButtonId()) {
				case R.id.btn_tenant_assess_recommendation_able:
					ta.isrecommend = true;
					UtilLog.i("text", "推荐" + ta.isrecommend);
					break;
				case R.id.btn_tenant_assess_recommendation_unable:
					ta.isrecommend = false;
					UtilLog.i("text", "推荐" + ta.isrecommend);
					break;
				}
			}
		});
		// Each bar rewrites its score string and label on every change, so ta always matches the
		// last rating shown.
		rb_qjd.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				ta.qjd = doAssess(rating, tv_qjd, ta.tidy);
			}
		});
		rb_jltcd.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				ta.jltcd = doAssess(rating, tv_jltcd, ta.communication);
			}
		});
		rb_zsgzd.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				ta.zsgzd= doAssess(rating, tv_zsgzd, ta.rule);
			}
		});

		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				ta.talktomastercanlook = text.getText().toString().trim();
				// The trimmed comment is cut to its first 500 characters before it is sent.
				if (ta.talktomastercanlook.length() > 500) {// 限制文字长度
					ta.talktomastercanlook = ta.talktomastercanlook.substring(
							0, 500);
				}
				UtilLog.i("text", ta.talktomastercanlook);
				UtilLog.i("textaaaaaaa", ta.toString());
				// An empty comment stops the submit with a toast, and nothing is posted.
				if (Common.isNullOrEmpty(ta.talktomastercanlook)) {
					Common.createCustomToast(activity, "您未写评价内容！");
				}else{
					// Makes every score non-empty, because doPostTask parses each one with
					// Integer.valueOf.
					if(Common.isNullOrEmpty(ta.zsgzd)){
						ta.zsgzd="5";
					}
					if(Common.isNullOrEmpty(ta.jltcd)){
						ta.jltcd="5";
					}
					if(Common.isNullOrEmpty(ta.qjd)){
						ta.qjd="5";
					}
					doPostTask doPost=new doPostTask();
					doPost.execute(ta);
					Analytics.trackEvent("游天下-2.1.0-a-撰写评价详情页（租客）","点击","提交,1");
					// The keyboard is hidden right after the request starts; the screen stays open
					// until onPostExecute handles the reply.
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
		});
	}

	/**
	 * Maps a rating to one of five labels and returns it as a whole-number string. A rating of 0
	 * hides the label, (0,1] uses texts[0], (1,2] uses texts[1], and so on up to (4,5] for
	 * texts[4]; a rating above 5 hides it. The label is made visible first, so a later rating
	 * restores a label hidden earlier. The fraction is dropped: 2.5 shows texts[2] and returns
	 * "2".
	 */
	public String doAssess(float num, TextView tv, String[] texts) {
		tv.setVisibility(View.VISIBLE);
		if (num == 0) {
			tv.setVisibility(View.GONE);
		} else if (num <= 1 && num > 0) {
			tv.setText(texts[0]);
		} else if (num <= 2) {
			tv.setText(texts[1]);
		} else if (num <= 3) {
			tv.setText(texts[2]);
		} else if (num <= 4) {
			tv.setText(texts[3]);
		} else if (num <= 5) {
			tv.setText(texts[4]);
		} else {
			tv.setVisibility(View.GONE);
		}
		return (int) num+"";
	}	
	
	/**
	 * Sends the assessment as a "pjzuke" request with every value turned into a string, for
	 * example isrecommend as "true" or "false", and parses the reply into PJzuke.
	 */
	private class doPostTask extends AsyncTask<TenantAssess, Void, PJzuke>{
		
		
		@Override
		protected PJzuke doInBackground(TenantAssess... params) {
			PJzuke result=null;
			try {
				HashMap<String, String> params1=new HashMap<String, String>();
				params1.put("userid", params[0].userid);
				params1.put("orderid", params[0].orderid);
				params1.put("isrecommend", params[0].isrecommend+"");
				params1.put("talktomastercanlook",params[0].talktomastercanlook);
				params1.put("qjd", Integer.valueOf(params[0].qjd)+"");
				params1.put("jltcd", Integer.valueOf(params[0].jltcd)+"");
				params1.put("zsgzd", Integer.valueOf(params[0].zsgzd)+"");
				params1.put("messagename", "pjzuke");
				
				UtilLog.i("test", "提交评价租客："+params1.toString());
				result=HttpApi.getBeanByPullXml(params1, PJzuke.class);
				
			} catch (Exception e) {
				result=null;
				e.printStackTrace();
			}
			return result;
		}
		@Override
		protected void onPostExecute(PJzuke result) {
			super.onPostExecute(result);
			if (result != null) {
				// Only result "1" counts as success: the caller gets RESULT_OK and the screen
				// closes. Other codes show the server's message and keep the form open for another
				// try.
				if ("1".equals(result.result)) {
					Common.createCustomToast(activity, result.message);
					setResult(RESULT_OK);
					finish();
				} else {
					Common.createCustomToast(activity, result.message);
				}
			}else{
				Common.createCustomToast(activity, "网络连接失败，请稍后重试");
			}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}	
}
