/*
 * Shows one travel-dream crowdfunding record, fetched by its id, and switches the screen to match
 * the record's review and funding state. onCreate binds the views, makes this activity the click
 * handler and starts DreamDetailTask, which requests the record over HTTP off the main thread and,
 * on success, stores it in mydream and fills the views. The click handlers pass mydream on to the
 * record, edit and share screens, so they expect a finished load. When an edit screen returns
 * RESULT_OK, the record is fetched again and RESULT_OK is passed back to this activity's own
 * caller.
 */
package com.solvivo.travel.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.travel.BaseActivity;
import com.solvivo.travel.R;
import com.solvivo.travel.entity.Dream;
import com.solvivo.travel.entity.ShareInfo;
import com.solvivo.travel.net.HttpApi;
import com.solvivo.travel.share.ShareDialog;
import com.solvivo.travel.util.Common;

import java.util.HashMap;

public class DreamManagementActivity extends BaseActivity{
	/**
	 * Dream id from the launching Intent's "ytxmydreamid" extra, sent as the request key on every
	 * load.
	 */
	String ytxmydreamid;
	/**
	 * Last successfully loaded record: null until the first load succeeds, then replaced as a
	 * whole on each reload.
	 */
	Dream mydream;
	private TextView dream_name,dream_money,dream_traveltime,dream_travelplan,tv_yichou,tv_wanchengdu,tv_yushi,tv_reason,tv_alreadycost11,tv_alreadycost12,tv_alreadycost21,tv_alreadycost22,tv_alreadycost31,tv_alreadycost32,tv_fail_message,tv_upperlimitstate;
	private ImageView iv_success,iv_fail;
	private Button alterdream,dream_crowdfunding,dream_alter,dream_share;
	private RelativeLayout rl_dream_install,rl_dream_register,rl_dream_recharge;
	private LinearLayout ll_state0,ll_state1,ll_state2,ll_state3,ll_state4,ll_yushi,ll_dream_choukuan,ll_dream_shuoming0,ll_dream_shuoming1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.dream_management, LAYOUT_TYPE_HEADER_PROGRESS);
		setHeaderBar("旅行梦想众筹");
		initView();
		registListener();
		// Must be read before the task starts, because doInBackground reads this field.
		ytxmydreamid =getIntent().getStringExtra("ytxmydreamid");
		// First load; until onPostExecute fills them, the views keep their layout defaults.
		new DreamDetailTask().execute();
	}
	private void initView() {
		dream_name = (TextView) findViewById(R.id.dream_name);
		dream_money=(TextView) findViewById(R.id.dream_money);
		dream_traveltime=(TextView) findViewById(R.id.dream_traveltime);
		dream_travelplan=(TextView) findViewById(R.id.dream_travelplan);
		alterdream=(Button) findViewById(R.id.alterdream);
		dream_crowdfunding=(Button) findViewById(R.id.dream_crowdfunding);
		dream_alter=(Button) findViewById(R.id.dream_alter);
		dream_share=(Button) findViewById(R.id.dream_share);
		ll_yushi=(LinearLayout) findViewById(R.id.ll_yushi);
		ll_dream_choukuan=(LinearLayout) findViewById(R.id.ll_dream_choukuan);
		ll_dream_shuoming0=(LinearLayout) findViewById(R.id.ll_dream_shuoming0);
		ll_dream_shuoming1=(LinearLayout) findViewById(R.id.ll_dream_shuoming1);
		rl_dream_install=(RelativeLayout) findViewById(R.id.rl_dream_install);
		
		rl_dream_register=(RelativeLayout) findViewById(R.id.rl_dream_register);
		rl_dream_recharge=(RelativeLayout) findViewById(R.id.rl_dream_recharge);
		ll_state0=(LinearLayout) findViewById(R.id.ll_state0);
		ll_state1=(LinearLayout) findViewById(R.id.ll_state1);
		ll_state2=(LinearLayout) findViewById(R.id.ll_state2);
		ll_state3=(LinearLayout) findViewById(R.id.ll_state3);
		ll_state4=(LinearLayout) findViewById(R.id.ll_state4);
		tv_yichou=(TextView) findViewById(R.id.tv_yichou);
		tv_wanchengdu=(TextView) findViewById(R.id.tv_wanchengdu);
		tv_yushi=(TextView) findViewById(R.id.tv_yushi);
		tv_reason=(TextView) findViewById(R.id.tv_reason);
		iv_success=(ImageView) findViewById(R.id.iv_success);
		iv_fail=(ImageView) findViewById(R.id.iv_fail);
		tv_alreadycost11 =(TextView) findViewById(R.id.tv_alreadycost11);
		tv_alreadycost12=(TextView) findViewById(R.id.tv_alreadycost12);
		tv_alreadycost21 =(TextView) findViewById(R.id.tv_alreadycost21);
		tv_alreadycost22=(TextView) findViewById(R.id.tv_alreadycost22);
		tv_alreadycost31 =(TextView) findViewById(R.id.tv_alreadycost31);
		tv_alreadycost32=(TextView) findViewById(R.id.tv_alreadycost32);
		tv_fail_message=(TextView) findViewById(R.id.tv_fail_message);
		tv_upperlimitstate=(TextView) findViewById(R.id.tv_upperlimitstate);
	}
	private void registListener() {
		// All eight clickable views route to this activity's onClick, which dispatches by view id.
		rl_dream_install.setOnClickListener(this);
		
		rl_dream_register.setOnClickListener(this);
		rl_dream_recharge.setOnClickListener(this);
		dream_travelplan.setOnClickListener(this);
		alterdream.setOnClickListener(this);
		dream_crowdfunding.setOnClickListener(this);
		dream_alter.setOnClickListener(this);
		dream_share.setOnClickListener(this);
	}
	/**
	 * 点击错误时刷新数据
	 */
	@Override
	protected void onClickLoadError() {
		super.onClickLoadError();
		// A new task is created because an AsyncTask instance can only be executed once; the retry
		// uses the same ytxmydreamid.
		new DreamDetailTask().execute();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	public void onClick(View v) {
		// Each matched branch hands mydream to another screen, so these actions expect a load to
		// have completed.
		switch (v.getId()) {
		case R.id.dream_travelplan:
			Intent travelplan=new Intent(mContext,DreamRecordActivity.class);
			travelplan.putExtra("dreamDetail", mydream);
			// sourceType tells DreamRecordActivity which list to show: "0" for the travel plan
			// here, and "1" register, "2" install, "3" recharge in the branches below.
			travelplan.putExtra("sourceType", "0");
			startActivity(travelplan);
			break;
		case R.id.alterdream://修改梦想
			Intent i =new Intent(mContext,DreamUploadIconActivity.class);
			i.putExtra("dreamDetail", mydream);
			// With request code 100, onActivityResult reloads the record when the edit screen
			// returns RESULT_OK.
			startActivityForResultAndAnima(i, 100);
			break;
		case R.id.dream_crowdfunding:
			// Share payload: dream name as title, the server's share title as body text, the user
			// icon as image and the share URL as link.
			ShareInfo share = new ShareInfo();
			share.title = mydream.mydreamname;
			share.text = mydream.sharetitle;
			share.imgurl = mydream.usericon;
			share.url = mydream.shareurl;
			new ShareDialog(mContext, share).show();
			break;
		case R.id.dream_alter:
			Intent i1 =new Intent(mContext,DreamUploadIconActivity.class);
			i1.putExtra("dreamDetail", mydream);
			// Opens the same edit screen as alterdream but with request code 101; onActivityResult
			// treats both codes the same.
			startActivityForResultAndAnima(i1, 101);
			break;
		case R.id.dream_share:
			// Builds the same payload as the dream_crowdfunding branch.
			ShareInfo share1 = new ShareInfo();
			share1.title = mydream.mydreamname;
			share1.text = mydream.sharetitle;
			share1.imgurl = mydream.usericon;
			share1.url = mydream.shareurl;
			new ShareDialog(mContext, share1).show();
			break;
		case R.id.rl_dream_install://软件安装
			Intent install =new Intent(mContext,DreamRecordActivity.class);
			install.putExtra("dreamDetail", mydream);
			install.putExtra("sourceType", "2");
			startActivity(install);
			break;
		case R.id.rl_dream_register://账号注册
			Intent regist =new Intent(mContext,DreamRecordActivity.class);
			regist.putExtra("dreamDetail", mydream);
			regist.putExtra("sourceType", "1");
			startActivity(regist);
			break;
		case R.id.rl_dream_recharge://账户充值
			Intent recharge =new Intent(mContext,DreamRecordActivity.class);
			recharge.putExtra("dreamDetail", mydream);
			recharge.putExtra("sourceType", "3");
			startActivity(recharge);
			break;
		default:
			break;
		}
		// The base handling runs after the local switch for every click, including ids not matched
		// here.
		super.onClick(v);
	}
	
	/**
	 * onPreExecute shows the loading state, doInBackground fetches the record, and onPostExecute
	 * updates the views on the UI thread. Each call site creates a new instance, so two loads can
	 * overlap, and whichever finishes last sets mydream.
	 */
	private final class DreamDetailTask extends AsyncTask<Void, Void, Dream> {
		private boolean isCancel;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			onPreLoading();
		}
		@Override
		protected Dream doInBackground(Void... params) {
			// Stays null if the request throws; onPostExecute turns null into the load-error view.
			Dream dreamDetail = null;
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("ytxmydreamid", ytxmydreamid);
				// messagename picks the server operation; with the id, these two entries form the
				// whole request.
				map.put("messagename", "mydream");
				dreamDetail=HttpApi.getBeanByPullXml(map, Dream.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return dreamDetail;
		}
		@Override
		protected void onPostExecute(Dream result) {
			// Skips all UI work once the activity is finishing, so a late response never touches a
			// closing screen; in that case the loading indicator is not cancelled here either.
			if (!isCancel&&!isFinishing()) {
				Common.cancelLoading();
				if (result != null) {
					onLoadSuccess();
					mydream = result;
					dream_name.setText(mydream.mydreamname);
					dream_money.setText(mydream.cost);
					// Shows the range as begin, a long dash, then end, e.g. "A——B".
					dream_traveltime.setText(mydream.begintime+"——"+mydream.endtime);
					// Must run after mydream is assigned, because showStateView reads only that
					// field.
					showStateView();
				}else{
					onLoadError();
				}
				super.onPostExecute(result);
			}
		}
		/**根据状态设置不同的view
		 */
		private void showStateView() {

			// state is compared as a string; any value other than "0" to "4", or null, leaves
			// every state panel as the layout defines it.
			if ("0".equals(mydream.state)) {//0：待审核
				ll_state0.setVisibility(View.VISIBLE);
				ll_state1.setVisibility(View.GONE);
				ll_state2.setVisibility(View.GONE);
				ll_state3.setVisibility(View.GONE);
				ll_state4.setVisibility(View.GONE);
				ll_dream_shuoming0.setVisibility(View.VISIBLE);
				ll_dream_choukuan.setVisibility(View.GONE);
				// alterdream is made visible only for state "0"; no branch hides it, so in other
				// states its layout visibility applies.
				alterdream.setVisibility(View.VISIBLE);
			}else if ("1".equals(mydream.state)) {//1:已审核（众筹中）
				ll_state0.setVisibility(View.GONE);
				ll_state1.setVisibility(View.VISIBLE);
				ll_state2.setVisibility(View.GONE);
				ll_state3.setVisibility(View.GONE);
				ll_state4.setVisibility(View.GONE);
				ll_dream_shuoming1.setVisibility(View.VISIBLE);
				ll_yushi.setVisibility(View.VISIBLE);
				tv_yichou.setText(mydream.allreadycost);
				tv_wanchengdu.setText(mydream.allreadypercent+"%");
				tv_yushi.setText(mydream.leavetime);
				// A value of "1" marks the first two funding channels as full: their labels change
				// and a notice quoting upperlimitpercent appears. Any other value leaves the
				// labels and the notice unchanged.
				if("0".equals(mydream.upperlimitstate)){
					tv_upperlimitstate.setVisibility(View.GONE);
					tv_alreadycost11.setText("已筹");
					tv_alreadycost21.setText("已筹");
					tv_alreadycost31.setText("已筹");
				}else if("1".equals(mydream.upperlimitstate)){
					tv_alreadycost11.setText("已满");
					tv_alreadycost21.setText("已满");
					tv_alreadycost31.setText("已筹");
					tv_upperlimitstate.setVisibility(View.VISIBLE);
					tv_upperlimitstate.setText("前两种方式已达众筹上限( "+mydream.upperlimitpercent+"% ),赶紧发动好友直接帮你充值吧");
				}
				// The row mapping is fixed: row 1 shows regaccount2, row 2 regaccount and row 3
				// account, each followed by 元.
				tv_alreadycost12.setText(mydream.regaccount2+"元");
				tv_alreadycost22.setText(mydream.regaccount+"元");
				tv_alreadycost32.setText(mydream.account+"元");
			
			}else if ("2".equals(mydream.state)) {//2：审核失败
				ll_state0.setVisibility(View.GONE);
				ll_state1.setVisibility(View.GONE);
				ll_state2.setVisibility(View.VISIBLE);
				ll_state3.setVisibility(View.GONE);
				ll_state4.setVisibility(View.GONE);
				// Only the rejection reason is shown; no funding totals are filled for this state.
				ll_dream_choukuan.setVisibility(View.GONE);
				tv_reason.setText(mydream.reason);
			}else if ("3".equals(mydream.state)) {//3：众筹成功
				ll_state0.setVisibility(View.GONE);
				ll_state1.setVisibility(View.GONE);
				ll_state2.setVisibility(View.GONE);
				ll_state3.setVisibility(View.VISIBLE);
				ll_state4.setVisibility(View.GONE);
				ll_dream_shuoming1.setVisibility(View.VISIBLE);
				// States 3 and 4 reuse the totals of state 1 but add a result icon and show no
				// remaining time.
				iv_success.setVisibility(View.VISIBLE);
				tv_yichou.setText(mydream.allreadycost);
				tv_wanchengdu.setText(mydream.allreadypercent+"%");
				tv_alreadycost11.setText("已筹");
				tv_alreadycost21.setText("已筹");
				tv_alreadycost31.setText("已筹");
				tv_alreadycost12.setText(mydream.regaccount2+"元");
				tv_alreadycost22.setText(mydream.regaccount+"元");
				tv_alreadycost32.setText(mydream.account+"元");
			}else if ("4".equals(mydream.state)) {//4：众筹失败
				ll_state0.setVisibility(View.GONE);
				ll_state1.setVisibility(View.GONE);
				ll_state2.setVisibility(View.GONE);
				ll_state3.setVisibility(View.GONE);
				ll_state4.setVisibility(View.VISIBLE);
				ll_dream_shuoming1.setVisibility(View.VISIBLE);
				iv_fail.setVisibility(View.VISIBLE);
				tv_yichou.setText(mydream.allreadycost);
				tv_wanchengdu.setText(mydream.allreadypercent+"%");
				// Exact string match: "0" selects the zero-funds message, while a value such as
				// "0.00" takes the else branch and is shown as the amount.
				if("0".equals(mydream.allreadycost)){
					tv_fail_message.setText(Html.fromHtml("<font color='#808080'>朋友充值资金为</font>0<font color='#808080'>元，将不会有资金充入您的游天下账户</font>"));
				}else{
					// The amount keeps the default text color; only the following sentence is
					// grey.
					tv_fail_message.setText(Html.fromHtml(mydream.allreadycost+"<font color='#808080'>元朋友充值还是会充入您的游天下账户滴，缩减下开销，穷游一下也不错啊！</font>"));
				}
				tv_alreadycost11.setText("已筹");
				tv_alreadycost21.setText("已筹");
				tv_alreadycost31.setText("已筹");
				tv_alreadycost12.setText(mydream.regaccount2+"元");
				tv_alreadycost22.setText(mydream.regaccount+"元");
				tv_alreadycost32.setText(mydream.account+"元");
			}
			
		
			
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both edit request codes reload the record and set RESULT_OK, so the screen that opened
		// this one can see that the dream changed; other results are ignored.
		if(requestCode==100&&resultCode==RESULT_OK){//修改结束后刷新
			new DreamDetailTask().execute();
			setResult(RESULT_OK);
		}else if(requestCode==101&&resultCode==RESULT_OK){
			new DreamDetailTask().execute();
			setResult(RESULT_OK);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
