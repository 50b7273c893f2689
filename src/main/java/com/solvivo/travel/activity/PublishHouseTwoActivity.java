/*
 * Edits a house listing as a checklist of sections, used both as the second step of publishing a
 * new house and for editing an existing one. HouseDetailTask loads the house from the server, and
 * its result sets one completion flag per section. initData then shows each row's "required"
 * marker or its finished tick from those flags. Each row opens its own editor for a result, and a
 * returned result code of 100 reloads the details. The submit button checks every flag, and when
 * the guarantee row is shown it also needs an upload, before HouseConfirmTask sends the publish
 * request and moves on to the success screen.
 */
package com.solvivo.travel.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvivo.travel.BaseActivity;
import com.solvivo.travel.R;
import com.solvivo.travel.TravelApplication;
import com.solvivo.travel.UtilsVar;
import com.solvivo.travel.entity.HouseDetailInfo;
import com.solvivo.travel.entity.HouseState;
import com.solvivo.travel.entity.ResultMessage;
import com.solvivo.travel.net.HttpApi;
import com.solvivo.travel.util.Common;
import com.solvivo.travel.util.LoaderImageExpandUtil;
import com.solvivo.travel.util.NotificationUtils;
import com.solvivo.travel.util.ShareUtils;
import com.solvivo.travel.util.StringUtils;

import java.util.HashMap;

/**
 * 编辑房源
 */
public class PublishHouseTwoActivity extends BaseActivity {
	/** 查看详情 */
	private Button btn_right1;
	/** 添加图片 */
	private ImageView iv_add_picture;
	/** 显示图片 */
	private ImageView iv_show_pic;
	/** 没有图片 */
	private LinearLayout ll_no_pic;
	/** 显示有图片 */
	private LinearLayout ll_show_pic;
	/** 地理位置 */
	private LinearLayout ll_house_location;
	/** 房源基础信息 */
	private LinearLayout ll_house_detail;
	/** 房源标题 */
	private LinearLayout ll_house_title;
	/** 房源规则 */
	private LinearLayout ll_house_rule;
	/** 设施页面 */
	private LinearLayout ll_set_facilities;
	/** 联系方式 */
	private LinearLayout ll_house_contact;
	private LinearLayout ll_choose_info;
	/** 提交 */
	private TextView tv_go_next;
	/**
	 * Each tv_nessecerryN marker is paired with iv_detail_finishN below: initData shows exactly
	 * one of the two for a section, the marker while it is incomplete and the tick once it is
	 * done.
	 */
	private TextView tv_nessecerry0;
	private TextView tv_nessecerry1;
	private TextView tv_nessecerry2;
	private TextView tv_nessecerry3;
	private TextView tv_nessecerry5;
	private TextView tv_nessecerry4;
	private ImageView iv_detail_finish0;
	private ImageView iv_detail_finish1;
	private ImageView iv_detail_finish2;
	private ImageView iv_detail_finish3;
	private ImageView iv_detail_finish5;
	private ImageView iv_detail_finish4;
	/**
	 * The guarantee-document row and its divider (iv_line) are always shown or hidden together,
	 * and the row's visibility also decides whether submit requires enSure.
	 */
	private LinearLayout ll_set_ensure;
	private View iv_line;
	private TextView tv_nessecerry6;
	private ImageView iv_detail_finish6;

	/**
	 * A value of 1 means an existing house opened for editing, with a HouseState in the intent;
	 * any other value, including the default 0, runs the new-listing flow from a house id and
	 * city.
	 */
	private int from = 0;
	/**
	 * Holds only the house id and city until the first successful load replaces it with the
	 * server's object; that object is what every section screen is given.
	 */
	private HouseDetailInfo houseDetailInfo = new HouseDetailInfo();
	/**
	 * 是否有图片
	 */
	private boolean pic = false;
	/**
	 * 位置是否完善
	 */
	private boolean areaFinish = false;
	/**
	 * 房源基础信息是否完善
	 */
	private boolean detailFinish = false;
	/**
	 * 房源标题是否完善
	 */
	private boolean titleFinish = false;
	/**
	 * 房源规则是否完善
	 */
	private boolean ruleFinish = false;
	/**
	 * 房源设施是否完善
	 */
	private boolean setFinish = false;
	/**
	 * 收款账户信息是否完善
	 */
	private boolean contactFinish = true;
	/**
	 * 是否上传了治安责任保证书
	 */
	private boolean enSure = false;
	/**
	 * Read from the intent only when from == 1; the new-listing flow leaves it as this empty
	 * default.
	 */
	private HouseState houseState = new HouseState();
	/**
	 * Stays true until the first load that returns result "1". Until then, loads use the
	 * full-screen loading and error states instead of toasts.
	 */
	private boolean isFirst = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_publish_house_two, LAYOUT_TYPE_HEADER_PROGRESS);

		from = getIntent().getIntExtra("from", 0);

		onPreLoading();
		initView();
		initListener();
		// Editing mode: header text and submit visibility depend on the house's publish plan and
		// state, and the location row is shown only here.
		if (from == 1) {
			houseState = (HouseState) getIntent().getSerializableExtra("houseState");
			ll_house_location.setVisibility(View.VISIBLE);
			Log.i("aaa", "houseState.housepublishplan=" + houseState.housepublishplan);
			// Plan "4" is the same value HouseConfirmTask sends as housepublish, and the "查看详情"
			// header button is offered for it unless the state is "未通过".
			if ("4".equals(houseState.housepublishplan) && !"未通过".equals(houseState.housestate)) {
				this.setHeaderBar("编辑房源", "查看详情");
				tv_go_next.setVisibility(View.GONE);
			} else {
				if ("未通过".equals(houseState.housestate)) {
					this.setHeaderBar("编辑房源", "查看详情");

				} else {
					this.setHeaderBar("编辑房源");
				}
				tv_go_next.setVisibility(View.VISIBLE);
			}
			// This check runs after the branch above, so in editing mode the submit button ends up
			// visible only when the state is "创建中", whatever the plan was.
			if (houseState.housestate.equals("创建中")) {
				tv_go_next.setVisibility(View.VISIBLE);
			} else {
				tv_go_next.setVisibility(View.GONE);
			}
			houseDetailInfo.houseid = houseState.houseid;
			houseDetailInfo.city = houseState.city;
			// The guarantee row is shown when the house's city contains 北京. If the house has no
			// city at all (null), the app-wide UtilsVar.CITY decides instead.
			if(!StringUtils.isNullOrEmpty(houseDetailInfo.city) && houseDetailInfo.city.contains("北京")) {
				ll_set_ensure.setVisibility(View.VISIBLE);
				iv_line.setVisibility(View.VISIBLE);
			}else if (UtilsVar.CITY.equals("北京") && houseDetailInfo.city == null){
				ll_set_ensure.setVisibility(View.VISIBLE);
				iv_line.setVisibility(View.VISIBLE);
			}else {
				iv_line.setVisibility(View.GONE);
				ll_set_ensure.setVisibility(View.GONE);
			}
		} else {
			// The caller must put the id as a String, because the serializable extra is cast
			// directly to String.
			houseDetailInfo.houseid = (String) getIntent().getSerializableExtra("houseid");
			houseDetailInfo.city = getIntent().getStringExtra("city");
			this.setHeaderBar("发布房源2/2");
			ll_house_location.setVisibility(View.GONE);
			tv_go_next.setVisibility(View.VISIBLE);
			if(!StringUtils.isNullOrEmpty(houseDetailInfo.city) && houseDetailInfo.city.contains("北京")) {
				ll_set_ensure.setVisibility(View.VISIBLE);
				iv_line.setVisibility(View.VISIBLE);
			}else if (UtilsVar.CITY.equals("北京") && houseDetailInfo.city == null){
				ll_set_ensure.setVisibility(View.VISIBLE);
				iv_line.setVisibility(View.VISIBLE);
			}else {
				iv_line.setVisibility(View.GONE);
				ll_set_ensure.setVisibility(View.GONE);
			}
		}
		// Both modes load the details once at start, and the flags and rows stay in their
		// unfinished state until this task returns.
		new HouseDetailTask().execute();
	}

	@Override
	protected void onClickLoadError() {
		// Re-enters the loading state before reloading from the error screen. Because isFirst is
		// still true, a second failure shows the error page again.
		onPreLoading();
		refresh();
		super.onClickLoadError();
	}

	private void refresh() {
		// Skips the request when the activity is already closing, so no task is started whose
		// result would only update a dying screen.
		if (isFinishing())
			return;
		new HouseDetailTask().execute();
	}

	/**
	 * The facilities section counts as done when at least one facility flag equals "1". A null
	 * flag or any other value counts as not chosen, so an all-unset house returns false.
	 */
	private boolean set(HouseDetailInfo houseInfo) {
		if ("1".equals(houseInfo.ckbCanShower) || "1".equals(houseInfo.ckbBathSupplies)
				|| "1".equals(houseInfo.ckbAllDayHotWater) || "1".equals(houseInfo.ckbSlipper)
				|| "1".equals(houseInfo.ckbHotTub) || "1".equals(houseInfo.ckbWaterDispenser)
				|| "1".equals(houseInfo.ckbTv) || "1".equals(houseInfo.ckbIndoorFireplace)
				|| "1".equals(houseInfo.ckbComputer) || "1".equals(houseInfo.ckbHeating)
				|| "1".equals(houseInfo.ckbElevatorinBuilding) || "1".equals(houseInfo.ckbHandicapAccessible)
				|| "1".equals(houseInfo.ckbDoorman) || "1".equals(houseInfo.ckbBuzzer) || "1".equals(houseInfo.ckbGym)
				|| "1".equals(houseInfo.ckbPool) || "1".equals(houseInfo.ckbBreakfast)
				|| "1".equals(houseInfo.ckbCanSmoking) || "1".equals(houseInfo.ckbpet)
				|| "1".equals(houseInfo.ckbReceptionChild) || "1".equals(houseInfo.ckbAirCondtioning)
				|| "1".equals(houseInfo.ckbWasher) || "1".equals(houseInfo.ckbInternet)
				|| "1".equals(houseInfo.ckbWirelessInternet) || "1".equals(houseInfo.ckbParkingIncluded)
				|| "1".equals(houseInfo.ckbMahjongDesk) || "1".equals(houseInfo.ckbCanPickUp)
				|| "1".equals(houseInfo.ckbKitchen) || "1".equals(houseInfo.ckbTicketAgent)
				|| "1".equals(houseInfo.ckbLuggageDeposit) || "1".equals(houseInfo.ckbAddBed)
				|| "1".equals(houseInfo.ckbSuitableForEvents))
			return true;
		else
			return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on resultCode, not requestCode. Any section screen that returns 100 triggers a
		// reload, and every other result, including a cancel, leaves the screen unchanged.
		switch (resultCode) {
		case 100:
			new HouseDetailTask().execute();
			break;

		default:
			break;
		}
	}

	/**
	 * 注册监听事件
	 */
	private void initListener() {
		// Every row and button shares one listener, which tells them apart by view id.
		btn_right1.setOnClickListener(listener);
		iv_add_picture.setOnClickListener(listener);
		iv_show_pic.setOnClickListener(listener);
		ll_house_location.setOnClickListener(listener);
		ll_house_detail.setOnClickListener(listener);
		ll_house_title.setOnClickListener(listener);
		ll_house_rule.setOnClickListener(listener);
		ll_set_facilities.setOnClickListener(listener);
		ll_house_contact.setOnClickListener(listener);
		ll_choose_info.setOnClickListener(listener);
		tv_go_next.setOnClickListener(listener);
		ll_set_ensure.setOnClickListener(listener);
	}

	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			// Each branch passes the current houseDetailInfo to the section editor and waits for
			// its result. The request codes differ per section, and rule and facilities share 324,
			// but onActivityResult does not read them.
			switch (v.getId()) {
			case R.id.ll_house_detail:
				intent.setClass(mContext, TwoHouseActivity.class);
				intent.putExtra("houseDetailInfo", houseDetailInfo);
				startActivityForResult(intent, 322);
				break;

			case R.id.ll_house_title:
				intent.setClass(mContext, TwoHouseTitleActivity.class);
				intent.putExtra("houseDetailInfo", houseDetailInfo);
				startActivityForResult(intent, 323);
				break;

			case R.id.ll_house_rule:
				intent.setClass(mContext, TwoHouseRuleActivity.class);
				intent.putExtra("houseDetailInfo", houseDetailInfo);
				startActivityForResult(intent, 324);
				break;

			case R.id.ll_set_facilities:
				intent.setClass(mContext, TwoHouseSupportActivity.class);
				intent.putExtra("houseDetailInfo", houseDetailInfo);
				startActivityForResult(intent, 324);
				break;

			// The guarantee upload reuses the picture screen, and the extra "from" = "ensure" is
			// what sets it apart from a normal photo upload.
			case R.id.ll_set_ensure:
				intent.setClass(mContext, PublishHousePicActivity.class);
				intent.putExtra("houseDetailInfo", houseDetailInfo);
				intent.putExtra("from", "ensure");
				startActivityForResult(intent, 327);
				
				break;
				
			case R.id.ll_house_contact:
				intent.setClass(mContext, TwoHouseMobileActivity.class);
				intent.putExtra("houseDetailInfo", houseDetailInfo);
				startActivityForResult(intent, 325);
				break;

			case R.id.ll_house_location:
				intent.setClass(mContext, PublishHouseLocationActivity.class);
				intent.putExtra("houseDetailInfo", houseDetailInfo);
				startActivityForResult(intent, 321);
				break;

			// The placeholder "add" image and the shown first picture open the same picture
			// screen.
			case R.id.iv_show_pic:
			case R.id.iv_add_picture:
				intent.setClass(mContext, PublishHousePicActivity.class);
				intent.putExtra("houseDetailInfo", houseDetailInfo);
				startActivityForResult(intent, 320);
				break;

			case R.id.ll_choose_info:
				intent.setClass(mContext, ChooseInfoActivity.class);
				intent.putExtra("houseDetailInfo", houseDetailInfo);
				startActivityForResult(intent, 326);
				break;
			case R.id.tv_go_next:
				// Submit needs every section flag set. The guarantee upload is checked only while
				// its row is visible, so houses where that row is hidden never need enSure.
				if (pic && areaFinish && detailFinish && titleFinish && ruleFinish && setFinish && contactFinish) {
					if(ll_set_ensure.getVisibility() == View.VISIBLE) {
						if(enSure) {
							new HouseConfirmTask().execute();
						}else {
							Toast.makeText(mContext, "请上传租赁房屋治安责任保证书", Toast.LENGTH_SHORT).show();
						}
					}else {
						new HouseConfirmTask().execute();
					}
				} else {
					// Only the first missing section is reported, in this fixed order. For
					// example, with pictures done but no location, only the location toast is
					// shown.
					if (!pic) {
						Toast.makeText(mContext, "请上传至少3张图片", Toast.LENGTH_SHORT).show();
					} else if (!areaFinish) {
						Toast.makeText(mContext, "请完善地理位置信息", Toast.LENGTH_SHORT).show();
					} else if (!detailFinish) {
						Toast.makeText(mContext, "请完善房源基础信息", Toast.LENGTH_SHORT).show();
					} else if (!titleFinish) {
						Toast.makeText(mContext, "请完善房源标题和房源描述", Toast.LENGTH_SHORT).show();
					} else if (!ruleFinish) {
						Toast.makeText(mContext, "请完善交易价格和规则", Toast.LENGTH_SHORT).show();
					} else if (!setFinish) {
						Toast.makeText(mContext, "请完善配套设施信息", Toast.LENGTH_SHORT).show();
					} else if (!contactFinish) {
						Toast.makeText(mContext, "请完善收款账户信息", Toast.LENGTH_SHORT).show();
					}
				}
				break;

			// Opens the read-only detail screen for this house id. It does not wait for a result,
			// so returning from it does not reload.
			case R.id.btn_right1: {
				intent.setClass(mContext, HouseDetailActivity.class);
				intent.putExtra("houseid", houseDetailInfo.houseid);
				startActivity(intent);
			}
				break;

			default:
				break;
			}
		}
	};

	private void initData() {
		// The location row is only shown in editing mode, so its marker is only updated there.
		if (from == 1) {
			if (areaFinish) {
				tv_nessecerry0.setVisibility(View.GONE);
				iv_detail_finish0.setVisibility(View.VISIBLE);
			} else {
				tv_nessecerry0.setVisibility(View.VISIBLE);
				iv_detail_finish0.setVisibility(View.GONE);
			}
		}
		if (!TextUtils.isEmpty(houseDetailInfo.firsthousepic) && houseDetailInfo.firsthousepic.startsWith("http://")) {
			ll_no_pic.setVisibility(View.GONE);
			ll_show_pic.setVisibility(View.VISIBLE);
			LoaderImageExpandUtil.displayImage(Common.getImgPathC(houseDetailInfo.firsthousepic, 360, 200),
					iv_show_pic);
		} else {
			ll_no_pic.setVisibility(View.VISIBLE);
			ll_show_pic.setVisibility(View.GONE);
		}

		// Sections 1, 2, 3, 5 and 6 all follow the same pattern: a flag that is set hides the
		// marker and shows the tick.
		if (detailFinish) {
			tv_nessecerry1.setVisibility(View.GONE);
			iv_detail_finish1.setVisibility(View.VISIBLE);
		} else {
			tv_nessecerry1.setVisibility(View.VISIBLE);
			iv_detail_finish1.setVisibility(View.GONE);
		}
		if (titleFinish) {
			tv_nessecerry2.setVisibility(View.GONE);
			iv_detail_finish2.setVisibility(View.VISIBLE);
		} else {
			tv_nessecerry2.setVisibility(View.VISIBLE);
			iv_detail_finish2.setVisibility(View.GONE);
		}
		if (ruleFinish) {
			tv_nessecerry3.setVisibility(View.GONE);
			iv_detail_finish3.setVisibility(View.VISIBLE);
		} else {
			tv_nessecerry3.setVisibility(View.VISIBLE);
			iv_detail_finish3.setVisibility(View.GONE);
		}
		if (setFinish) {
			tv_nessecerry5.setVisibility(View.GONE);
			iv_detail_finish5.setVisibility(View.VISIBLE);
		} else {
			tv_nessecerry5.setVisibility(View.VISIBLE);
			iv_detail_finish5.setVisibility(View.GONE);
		}
		if (enSure) {
			tv_nessecerry6.setVisibility(View.GONE);
			iv_detail_finish6.setVisibility(View.VISIBLE);
		}else {
			tv_nessecerry6.setVisibility(View.VISIBLE);
			iv_detail_finish6.setVisibility(View.GONE);
		}
	}

	/**
	 * Must run before initListener and before any load, because both use these views.
	 */
	private void initView() {
		btn_right1 = (Button) findViewById(R.id.btn_right1);
		iv_add_picture = (ImageView) findViewById(R.id.iv_add_picture);
		iv_show_pic = (ImageView) findViewById(R.id.iv_show_pic);
		ll_no_pic = (LinearLayout) findViewById(R.id.ll_no_pic);
		ll_show_pic = (LinearLayout) findViewById(R.id.ll_show_pic);
		ll_house_location = (LinearLayout) findViewById(R.id.ll_house_location);
		ll_house_detail = (LinearLayout) findViewById(R.id.ll_house_detail);
		ll_house_title = (LinearLayout) findViewById(R.id.ll_house_title);
		ll_house_rule = (LinearLayout) findViewById(R.id.ll_house_rule);
		ll_set_facilities = (LinearLayout) findViewById(R.id.ll_set_facilities);
		ll_house_contact = (LinearLayout) findViewById(R.id.ll_house_contact);
		ll_choose_info = (LinearLayout) findViewById(R.id.ll_choose_info);
		tv_go_next = (TextView) findViewById(R.id.tv_go_next);
		tv_nessecerry0 = (TextView) findViewById(R.id.tv_nessecerry0);
		tv_nessecerry1 = (TextView) findViewById(R.id.tv_nessecerry1);
		tv_nessecerry2 = (TextView) findViewById(R.id.tv_nessecerry2);
		tv_nessecerry3 = (TextView) findViewById(R.id.tv_nessecerry3);
		tv_nessecerry5 = (TextView) findViewById(R.id.tv_nessecerry5);
		tv_nessecerry4 = (TextView) findViewById(R.id.tv_nessecerry4);
		iv_detail_finish0 = (ImageView) findViewById(R.id.iv_detail_finish0);
		iv_detail_finish1 = (ImageView) findViewById(R.id.iv_detail_finish1);
		iv_detail_finish2 = (ImageView) findViewById(R.id.iv_detail_finish2);
		iv_detail_finish3 = (ImageView) findViewById(R.id.iv_detail_finish3);
		iv_detail_finish5 = (ImageView) findViewById(R.id.iv_detail_finish5);
		iv_detail_finish4 = (ImageView) findViewById(R.id.iv_detail_finish4);
		ll_set_ensure = (LinearLayout) findViewById(R.id.ll_set_ensure);
		iv_line = findViewById(R.id.iv_line);
		tv_nessecerry6 = (TextView) findViewById(R.id.tv_nessecerry6);
		iv_detail_finish6 = (ImageView) findViewById(R.id.iv_detail_finish6);
	}

	/**
	 * Fetches the full house record ("hdnew") for houseDetailInfo.houseid and turns it into
	 * completion flags. A thrown exception is kept for the failure toast, and the result is
	 * returned as null.
	 */
	private final class HouseDetailTask extends AsyncTask<Void, Void, HouseDetailInfo> {
		private Exception exception;

		@Override
		protected void onPreExecute() {
			// Later reloads, such as after an editor returns 100, update the rows quietly without
			// the loading overlay.
			if (isFirst)
				onPreLoading();
		}

		@Override
		protected HouseDetailInfo doInBackground(Void... params) {
			HouseDetailInfo result = null;
			try {
				HashMap<String, String> params1 = new HashMap<String, String>();
				params1.put("messagename", "hdnew");
				// The logged-in user's result value is sent as both uid and userid.
				params1.put("uid", TravelApplication.getSelf().getUserInfo().result);
				params1.put("userid", TravelApplication.getSelf().getUserInfo().result);
				params1.put("houseid", houseDetailInfo.houseid);
				result = HttpApi.getBeanByPullXml(params1, HouseDetailInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
				exception = e;
			}
			return result;
		}

		@Override
		protected void onPostExecute(HouseDetailInfo result) {
			if (isCancelled())
				return;
			// Clears the loading overlay before the result is checked, so a server reply other
			// than "1" on the first load leaves the normal layout with only a toast.
			if (isFirst)
				onLoadSuccess();
			if (result != null) {
				if ("1".equals(result.result)) {
					// The server object replaces the local one, so later screens and the submit
					// request use the fresh data.
					houseDetailInfo = result;
					if(!TextUtils.isEmpty(result.firsthousepic)) {
						pic = true;
					}
					// Flags are only ever set to true here, never back to false. Once a section
					// counts as done, a later reload cannot undo it within this screen.
					areaFinish = true;
					if(!TextUtils.isEmpty(result.housetypeName)) {
						detailFinish = true;
					}
					if(!TextUtils.isEmpty(result.txtHouseTitle)) {
						titleFinish =true;
					}
					// Rules count as done only for a non-empty transPolicy other than "1". For
					// example, "1" or an empty string leaves the section marked required.
					if(!TextUtils.isEmpty(result.transPolicy) && !"1".equals(result.transPolicy)) {
						ruleFinish = true;
					}
					if(set(result)) {
						setFinish = true;
						Log.i("aaa", "set=" + setFinish);
					}
					if(!TextUtils.isEmpty(result.FLBegin)) {
						contactFinish = true;
					}
					// An uploaded card picture marks the guarantee document as supplied.
					if(!StringUtils.isNullOrEmpty(result.cardpic)) {
						enSure = true;
					}

					// Rows are repainted only after every flag has been updated from this result.
					initData();
					isFirst = false;
				} else {
					Toast.makeText(mContext, result.message, Toast.LENGTH_SHORT).show();
				}
			} else {
				// A null result means the request threw. On the first load the error page is
				// shown, which lets onClickLoadError retry; afterwards only a toast explains the
				// failure.
				if (isFirst) {
					onLoadError();
					Common.createCustomToast(mContext, "网络连接失败，请稍后重试");
				} else
					NotificationUtils.ToastReasonForFailure(mContext, exception);
			}
		}
	}

	// 提交

	private final class HouseConfirmTask extends AsyncTask<Void, Void, ResultMessage> {
		/**
		 * Holds the exception thrown by the request so onPostExecute can pass it to the failure
		 * toast.
		 */
		private Exception exception;

		@Override
		protected ResultMessage doInBackground(Void... params) {
			ResultMessage result = null;
			try {
				// Sends "housenew" with housepublish "4" for the current house id, which is the
				// submit step.
				HashMap<String, String> params1 = new HashMap<String, String>();
				params1.put("messagename", "housenew");
				params1.put("uid", TravelApplication.getSelf().getUserInfo().result);
				params1.put("userid", TravelApplication.getSelf().getUserInfo().result);
				params1.put("houseid", houseDetailInfo.houseid);
				params1.put("housepublish", "4");
				result = HttpApi.getBeanByPullXml(params1, ResultMessage.class);
			} catch (Exception e) {
				e.printStackTrace();
				exception = e;
			}
			return result;
		}

		@Override
		protected void onPostExecute(ResultMessage result) {
			// A null result means the request threw, and the kept exception is shown instead.
			if (result != null) {
				if ("1".equals(result.result)) {
					// Failing to save the city shows a toast but does not stop the submit flow
					// that follows.
					try {
						new ShareUtils(mContext).PutPublishHouseCity(houseDetailInfo.city).booleanValue();
					} catch (Exception e) {
						Toast.makeText(mContext, "保存城市失败", Toast.LENGTH_SHORT).show();
					}

					Toast.makeText(mContext, "保存成功", Toast.LENGTH_SHORT).show();
					// The broadcast goes out before the success screen starts and this activity
					// finishes, so listeners for "com.solvivo.travel.ClosePublish" can close
					// earlier publish steps.
					sendBroadcast(new Intent("com.solvivo.travel.ClosePublish"));
					// The success screen receives the same houseDetailInfo that was just
					// submitted, and finish() removes this screen so back does not return to it.
					Intent intent = new Intent(mContext, SubmitSuccessActivity.class);
					intent.putExtra("houseDetailInfo", houseDetailInfo);
					startActivity(intent);
					finish();
				} else {
					Toast.makeText(mContext, result.message, Toast.LENGTH_SHORT).show();
				}
			} else {
				NotificationUtils.ToastReasonForFailure(mContext, exception);
			}
		}
	}
}
