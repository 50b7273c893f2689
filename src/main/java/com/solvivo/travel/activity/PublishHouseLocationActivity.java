/*
 * Edits the location of a house listing (community, district and area, street address, map point)
 * and posts it to the server, either for a new listing or for an existing one passed in as the
 * "houseDetailInfo" extra. Community and district are picked in child activities (requests 1001
 * and 1002); their results update houseDetailInfo and start an AMap POI search whose first hit
 * recenters the map. On save, the camera's center becomes lat/lng and SaveHouseTask sends
 * everything. onResume sends the user once each to login, identity check and phone check, in that
 * order, and finishes the screen if a check is still unmet on return.
 */
package com.solvivo.travel.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.solvivo.travel.BaseActivity;
import com.solvivo.travel.R;
import com.solvivo.travel.TravelApplication;
import com.solvivo.travel.UtilsVar;
import com.solvivo.travel.entity.CommunityInfo;
import com.solvivo.travel.entity.HouseDetailInfo;
import com.solvivo.travel.entity.LocationInfo;
import com.solvivo.travel.net.HttpApi;
import com.solvivo.travel.util.Common;

import java.util.HashMap;

public class PublishHouseLocationActivity extends BaseActivity implements PoiSearch.OnPoiSearchListener {

	LinearLayout ll_community;
	LinearLayout ll_district;
	TextView tv_community_name;
	TextView tv_district;
	AMap aMap;
	/**
	 * Fallback city for the pickers whenever houseDetailInfo.city is empty; onCreate sets it from
	 * the located city or a default.
	 */
	String pin = "";
	/**
	 * 0 means editing an existing listing and 1 means creating one; onPostExecute branches on it
	 * after a successful save.
	 */
	int HOUSE_STEP = 0;

	/**
	 * Set only by user edits or picker results that differ from the stored values; onBackPressed
	 * asks for confirmation only when it is true.
	 */
	Boolean isChanged = false;
	MapView mMapView = null;
	HouseDetailInfo houseDetailInfo;
	BroadcastReceiver closePublish;
	AlertDialog alertDialog;

	/**
	 * These three flags make each redirect in onResume happen once; the next resume with the same
	 * check still unmet finishes the screen instead of redirecting again.
	 */
	Boolean goLoginActivity = false;
	Boolean goPhoneCheckActivity = false;
	Boolean goVerifyCodeIdActivity = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_publish_house_location, LAYOUT_TYPE_HEADER);
		setHeaderBar("地理位置", "保存");
		pin = TextUtils.isEmpty(UtilsVar.AMapLocationCity) ? "北京市":UtilsVar.AMapLocationCity;
		mMapView = (MapView) findViewById(R.id.map);
		// MapView needs every lifecycle call forwarded; the other overrides below pass on resume,
		// pause, save and destroy.
		mMapView.onCreate(savedInstanceState);
		aMap = mMapView.getMap();

		Button btn1 = (Button) findViewById(R.id.btn_right1);
		ll_community = (LinearLayout) findViewById(R.id.ll_community);
		ll_district = (LinearLayout) findViewById(R.id.ll_district);
		tv_community_name = (TextView) findViewById(R.id.tv_community_name);
		tv_district = (TextView) findViewById(R.id.tv_district);
		final EditText et_address = (EditText) findViewById(R.id.et_address);

		ll_community.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PublishHouseLocationActivity.this, PublishHouseCommunityActivity.class);
				// houseDetailInfo is read at click time, so it is already assigned by the code
				// further down in onCreate.
				intent.putExtra("community", houseDetailInfo.community);
				if(!TextUtils.isEmpty(houseDetailInfo.city))intent.putExtra("city", houseDetailInfo.city);
				else
					intent.putExtra("city", pin);
				startActivityForResult(intent, 1001);
			}
		});

		ll_district.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PublishHouseLocationActivity.this, PublishHouseDistrictActivity.class);
				if(!TextUtils.isEmpty(houseDetailInfo.city))intent.putExtra("city", houseDetailInfo.city);
				else
					intent.putExtra("city", pin);
				startActivityForResult(intent, 1002);
			}
		});

		// A non-null extra means edit mode: the fields are prefilled from it and HOUSE_STEP stays
		// 0.
		houseDetailInfo = (HouseDetailInfo) getIntent().getSerializableExtra("houseDetailInfo");
		if (houseDetailInfo != null) {
			tv_community_name.setTextColor(Color.BLACK);
			tv_district.setTextColor(Color.BLACK);
			tv_community_name.setText(houseDetailInfo.community);
			// Shows "district-area" when an area exists, e.g. district "A" and area "B" give
			// "A-B", otherwise just the district.
			tv_district.setText(TextUtils.isEmpty(houseDetailInfo.area) ? houseDetailInfo.district : houseDetailInfo.district + "-" + houseDetailInfo.area);
			et_address.setText(houseDetailInfo.detaileaddress);
			// Centers the map at zoom 16 only when both stored coordinates are present; they are
			// parsed from strings.
			if(!TextUtils.isEmpty(houseDetailInfo.lat) && !TextUtils.isEmpty(houseDetailInfo.lng))
				aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new com.amap.api.maps.model.LatLng(Double.parseDouble(houseDetailInfo.lat), Double.parseDouble(houseDetailInfo.lng)),16));
			
			// The dialog is built now with a message that depends on the mode and stays hidden
			// until a back press.
			createAlertDialog("您填写的信息还未保存，确定要返回吗？");
			
		} else {
			setHeaderBar("发布房源1/2", "下一步");
			houseDetailInfo = new HouseDetailInfo();
			// The id "0" marks a listing the server has not created yet; SaveHouseTask then also
			// sends PublishSources.
			houseDetailInfo.houseid = "0";
			HOUSE_STEP = 1;
			createAlertDialog("信息尚未发布，确定要离开吗？");
		}

		btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

				if(CheckData()){
					// The saved point is whatever the map is centered on, so panning the map
					// changes the location sent.
					LatLng mTarget = aMap.getCameraPosition().target;
					houseDetailInfo.lat = "" + mTarget.latitude;
					houseDetailInfo.lng = "" + mTarget.longitude;
					new SaveHouseTask().execute();
				}
			}
		});

		// Added after the prefill at setText above, so loading an existing address does not mark
		// the form as changed.
		et_address.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				houseDetailInfo.detaileaddress = s.toString().trim();
				isChanged = true;
			}
		});

		// Lets another screen close this one by broadcasting this action; onDestroy unregisters
		// it.
		closePublish = new ClosePublish();
		IntentFilter intentFilter = new IntentFilter("com.solvivo.travel.ClosePublish");
		registerReceiver(closePublish, intentFilter);

	}

	/**
	 * Calls show() before setting the custom content view so that the dialog's own layout is
	 * already installed and is replaced. The final hide() keeps the dialog built but invisible.
	 * Confirm dismisses it and finishes the activity, while cancel only hides it so it can be
	 * shown again.
	 */
	protected void createAlertDialog(String message) {
		alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.show();
		alertDialog.getWindow().setContentView(R.layout.dialog_publish_house);

		Window window = alertDialog.getWindow();
		final TextView dialog_tv = (TextView) window.findViewById(R.id.tv);
		dialog_tv.setText(message);
		final TextView dialog_tv_submit = (TextView) window.findViewById(R.id.tv_submit);
		final TextView dialog_tv_cancel = (TextView) window.findViewById(R.id.tv_cancel);

		dialog_tv_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				finish();
			}
		});

		dialog_tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.hide();
			}
		});

		alertDialog.hide();
	}

	/**
	 * Checks the fields in the order community, district, address and shows a toast for the first
	 * empty one only.
	 */
	Boolean CheckData() {
		Boolean result = true;
		if(TextUtils.isEmpty(houseDetailInfo.community)){
			result = false;
			Toast.makeText(this, "请填写小区名称", Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(houseDetailInfo.district)){
			result = false;
			Toast.makeText(this, "请填写区域", Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(houseDetailInfo.detaileaddress)){
			result = false;
			Toast.makeText(this, "请填写地址信息", Toast.LENGTH_SHORT).show();
		}
		return result;
	}
	
	class ClosePublish extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	}

	/**
	 * Posts the whole listing as a "housenew" message and returns the parsed reply, or null on any
	 * failure.
	 */
	class SaveHouseTask extends AsyncTask<Object, Integer, HouseDetailInfo> {

		ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			// Indeterminate and not cancelable, so the user waits until onPostExecute dismisses
			// it.
			progressDialog = ProgressDialog.show(PublishHouseLocationActivity.this, "", "正在保存", true, false);
		}

		@Override
		protected HouseDetailInfo doInBackground(Object... params) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("messagename", "housenew");
			map.put("userid", TravelApplication.getSelf().getUserInfo().result);
			map.put("houseid", houseDetailInfo.houseid);
			map.put("province", houseDetailInfo.province);
			map.put("city", houseDetailInfo.city);
			map.put("community", houseDetailInfo.community);
			map.put("newcode", houseDetailInfo.newcode);
			map.put("district", houseDetailInfo.district);
			map.put("area", houseDetailInfo.area);
			map.put("detaileaddress", houseDetailInfo.detaileaddress);
			map.put("lat", houseDetailInfo.lat);
			map.put("lng", houseDetailInfo.lng);
			// The combined address is the plain concatenation of province, city, district,
			// community and street address, with no separators.
			map.put("address", houseDetailInfo.province+houseDetailInfo.city+houseDetailInfo.district+houseDetailInfo.community+houseDetailInfo.detaileaddress);
			if (houseDetailInfo.houseid.equals("0"))
				map.put("PublishSources", "2");
			HouseDetailInfo info = null;
			// Any exception leaves info null, which onPostExecute reports as a network failure.
			try {
				info = HttpApi.getBeanByPullXml(map, HouseDetailInfo.class);
			} catch (Exception e) {
			}
			return info;
		}

		@Override
		protected void onPostExecute(HouseDetailInfo result) {
			progressDialog.dismiss();
			if(result != null){
				// A result of "0" means the server refused the save, and its own message is shown.
				if(result.result.equals("0")){
					Toast.makeText(PublishHouseLocationActivity.this, result.message, Toast.LENGTH_SHORT).show();
				}else if(HOUSE_STEP == 0){
					Toast.makeText(PublishHouseLocationActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
					setResult(100);
					finish();
				}else if(HOUSE_STEP == 1){
					// Keeps the id the server assigned, so a later save from this screen sends it
					// instead of "0" and no longer adds PublishSources.
					houseDetailInfo.houseid = result.houseid;
					startActivity(new Intent(PublishHouseLocationActivity.this,PublishHouseTwoActivity.class)
							.putExtra("houseid", houseDetailInfo.houseid)
							.putExtra("city", houseDetailInfo.city));
				}
			}else{
				Toast.makeText(PublishHouseLocationActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onPoiSearched(PoiResult poiResult, int rCode) {
		try{
			// No result: fall back to searching for the city itself
			if (poiResult == null || poiResult.getPois() == null || poiResult.getPois().size() <= 0){
				// With no hit, searches for the city name inside that city instead. That nested
				// search moves the camera only if it finds something and otherwise leaves the map
				// where it is.
				PoiSearch.Query query = new PoiSearch.Query(houseDetailInfo.city, "", houseDetailInfo.city);
				query.setPageSize(1);// 设置每页最多返回多少条poiitem
				query.setPageNum(1);

				PoiSearch poiSearch = new PoiSearch(this, query);
				poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
					@Override
					public void onPoiSearched(PoiResult result, int code) {
						try {
							if (result != null && result.getPois() != null && result.getPois().size() > 0)
								aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(Common.convertToLatLng(result.getPois().get(0).getLatLonPoint()), 16));
						} catch (Exception e) {
						}
					}

					@Override
					public void onPoiItemSearched(PoiItem item, int code) {
					}
				});
				poiSearch.searchPOIAsyn();
				return;
			}
			LatLonPoint llp =  poiResult.getPois().get(0).getLatLonPoint();
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(Common.convertToLatLng(llp), 16));
		}catch(Exception ex){
			
		}
	}

	@Override
	public void onPoiItemSearched(PoiItem poiItem, int rCode) {

	}

	/**
	 * Request 1001 returns a CommunityInfo and request 1002 returns a LocationInfo; other codes
	 * and cancelled results are ignored.
	 */
	@Override
	protected void onActivityResult(int RequestCode, int ResultCode, Intent intent) {
		if (RequestCode == 1001 && ResultCode == RESULT_OK) {
			// A community in a different city invalidates the chosen district and area, so they
			// are cleared and the label is reset. This also happens when the listing has no city
			// yet.
			if (!((CommunityInfo) intent.getSerializableExtra("communityInfo")).city.equals(houseDetailInfo.city)) {
				houseDetailInfo.district = "";// 清空区域
				houseDetailInfo.area = "";// 清空板块
				tv_district.setText("请选择");
				isChanged = true;
			}

			// The picker's raw name is compared with the stored name, which is stored trimmed
			// below.
			if (!((CommunityInfo) intent.getSerializableExtra("communityInfo")).xiaoqu
					.equals(houseDetailInfo.community)) {
				isChanged = true;
				tv_community_name.setTextColor(Color.BLACK);
			}

			houseDetailInfo.city = ((CommunityInfo) intent.getSerializableExtra("communityInfo")).city;
			houseDetailInfo.community = ((CommunityInfo) intent.getSerializableExtra("communityInfo")).xiaoqu.trim();
			houseDetailInfo.newcode = ((CommunityInfo) intent.getSerializableExtra("communityInfo")).newcode;
			tv_community_name.setText(houseDetailInfo.community);
			// District, area and province are taken from the community only when it supplies both
			// district and area; otherwise the earlier choice stays.
			if (!TextUtils.isEmpty(((CommunityInfo) intent.getSerializableExtra("communityInfo")).district)
					&& !TextUtils.isEmpty(((CommunityInfo) intent.getSerializableExtra("communityInfo")).area)) {
				houseDetailInfo.district = ((CommunityInfo) intent.getSerializableExtra("communityInfo")).district;
				houseDetailInfo.area = ((CommunityInfo) intent.getSerializableExtra("communityInfo")).area;
				tv_district.setText(houseDetailInfo.district + "-" + houseDetailInfo.area);
				houseDetailInfo.province = ((CommunityInfo) intent.getSerializableExtra("communityInfo")).province;
				tv_district.setTextColor(Color.BLACK);
			}

			// Searches for the community name within its city so the map recenters on it via
			// onPoiSearched.
			PoiSearch.Query query = new PoiSearch.Query(houseDetailInfo.community, "", houseDetailInfo.city);
			query.setPageSize(1);// 设置每页最多返回多少条poiitem
			query.setPageNum(1);

			PoiSearch poiSearch = new PoiSearch(this, query);
			poiSearch.setOnPoiSearchListener(this);
			poiSearch.searchPOIAsyn();
			
			LatLng ll = aMap.getCameraPosition().target;
		} else if (RequestCode == 1002 && ResultCode == RESULT_OK) {

			// Either a different district or a different area counts as a change.
			if (!((LocationInfo) intent.getSerializableExtra("LocationInfo")).districtname
					.equals(houseDetailInfo.district))
				isChanged = true;
			if (!((LocationInfo) intent.getSerializableExtra("LocationInfo")).area.equals(houseDetailInfo.area))
				isChanged = true;
			houseDetailInfo.district = ((LocationInfo) intent.getSerializableExtra("LocationInfo")).districtname;
			houseDetailInfo.area = ((LocationInfo) intent.getSerializableExtra("LocationInfo")).area;
			houseDetailInfo.province = ((LocationInfo) intent.getSerializableExtra("LocationInfo")).province;

			if (!TextUtils.isEmpty(houseDetailInfo.area)) {
				tv_district.setText(houseDetailInfo.district + "-" + houseDetailInfo.area);
			} else {
				tv_district.setText(houseDetailInfo.district);
			}
			tv_district.setTextColor(Color.BLACK);
			
			// The keyword is the district and area joined with no separator, searched within the
			// listing's city.
			PoiSearch.Query query = new PoiSearch.Query(houseDetailInfo.district + houseDetailInfo.area , "", houseDetailInfo.city);
			query.setPageSize(1);// 设置每页最多返回多少条poiitem
			query.setPageNum(1);

			PoiSearch poiSearch = new PoiSearch(this, query);
			poiSearch.setOnPoiSearchListener(this);
			poiSearch.searchPOIAsyn();
		}
	}

	@Override
	protected void onResume() {
		// Only the first unmet condition acts on each resume. For example, a user who is not
		// logged in is sent to login, and if still not logged in on return, the screen finishes.
		if(TravelApplication.getSelf().getUserInfo() == null && goLoginActivity == false){
			startActivity(new Intent(this,LoginActivity.class));
			Toast.makeText(this, "请登录", Toast.LENGTH_SHORT).show();
			goLoginActivity = true;
			
		}else if(TravelApplication.getSelf().getUserInfo() == null && goLoginActivity == true){
			finish();
		}else if((!"1".equals(TravelApplication.getSelf().getUserInfo().papercheck)) && goVerifyCodeIdActivity == false){
			startActivity(new Intent(this,VerifyCodeIdActivity.class));
			Toast.makeText(this, "发布房源，请先验证身份信息", Toast.LENGTH_SHORT).show();
			goVerifyCodeIdActivity = true;
			
		}else if(!"1".equals(TravelApplication.getSelf().getUserInfo().papercheck) && goVerifyCodeIdActivity == true){
			finish();
		}else if((!"1".equals(TravelApplication.getSelf().getUserInfo().telephonecheck)) && goPhoneCheckActivity == false){
			startActivity(new Intent(this,PhoneCheckActivity.class));
			Toast.makeText(this, "发布房源，请设置联系方式", Toast.LENGTH_SHORT).show();
			goPhoneCheckActivity = true;
			
		}else if(!"1".equals(TravelApplication.getSelf().getUserInfo().telephonecheck) && goPhoneCheckActivity == true){
			finish();
		}
		super.onResume();
		mMapView.onResume();
	}

	@Override
	public void onBackPressed() {
		// Without unsaved changes, back closes the screen at once; otherwise the confirmation
		// dialog decides.
		if (isChanged)
			alertDialog.show();
		else
			super.onBackPressed();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		// Undoes the registration made in onCreate and dismisses the dialog before the window goes
		// away.
		unregisterReceiver(closePublish);
		alertDialog.dismiss();
		super.onDestroy();
		mMapView.onDestroy();
	}
}
