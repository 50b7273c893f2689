/*
 * Collects one guest's review of a host for a given house and order, then posts it to the server.
 * The ids and display details come either from a link's query parameters or from intent extras.
 * Seven rating bars feed doAssess, which shows a label and writes an integer score string into the
 * shared HouseOwnerAssess object hoa, and nine radio buttons spread over three groups pick a
 * single trip reason. Photos are taken or picked, uploaded one at a time by UploadTask, and shown
 * as deletable thumbnails. The submit click checks hoa, fills in missing scores and hands it to
 * doPostTask, while onResume blocks the screen unless the logged-in user matches the reviewer id.
 */
package com.solvivo.travel.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.solvivo.travel.BaseActivity;
import com.solvivo.travel.R;
import com.solvivo.travel.TravelApplication;
import com.solvivo.travel.analytics.Analytics;
import com.solvivo.travel.entity.HouseOwnerAssess;
import com.solvivo.travel.entity.PJfanddong;
import com.solvivo.travel.entity.Prompt;
import com.solvivo.travel.net.HttpApi;
import com.solvivo.travel.net.NetConstant;
import com.solvivo.travel.net.NetManager;
import com.solvivo.travel.net.XmlParserManager;
import com.solvivo.travel.util.AlbumAndComera;
import com.solvivo.travel.util.Common;
import com.solvivo.travel.util.ImageUtils;
import com.solvivo.travel.util.LoaderImageExpandUtil;
import com.solvivo.travel.util.NotificationUtils;
import com.solvivo.travel.util.UtilLog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every view and hoa are bound in setUpView from onCreate, so the listeners, the submit click and
 * both tasks assume onCreate has already run. hoa is the one object that the listeners, the submit
 * checks and doPostTask all read and write.
 */
public class HouseAssessActivity extends BaseActivity {

	Context mContext;
	RatingBar rb_all, rb_fhms, rb_zjcd, rb_rzsc, rb_gtyk, rb_zwhj, rb_wysz;
	TextView tv_all, tv_fhms, tv_zjcd, tv_rzsc, tv_gtyk, tv_zwhj, tv_wysz, userName, headTitle;
	RadioButton rbtn_type1, rbtn_type2, rbtn_type3, rbtn_type4, rbtn_type5, rbtn_type6, rbtn_type7, rbtn_type8,
			rbtn_type9, rbtn_rec, rbtn_unrec;
	RadioGroup rg, rg1, rg2, rg_rec;
	EditText in_text;
	HouseOwnerAssess hoa;
	Button submit;
	private Activity activity;
	InputMethodManager imm;
	ImageView headPic, add_image;
	/**
	 * Holds the camera's output file or the gallery's returned URI, and is kept between the
	 * chooser dialog and onActivityResult.
	 */
	private Uri mUri;
	/**
	 * Local file path resolved from mUri. UploadTask and setBitmap both read it, so it must be set
	 * before an upload starts.
	 */
	private String imagePath;
	LinearLayout hll;
	/**
	 * Id of the most recently added thumbnail. It starts at -1 so the first refresh uses 0, and it
	 * only grows, even after deletions, so ids never repeat on this screen.
	 */
	int index = -1;
	/**
	 * URLs returned by UploadTask, kept in the same order as the thumbnails in hll; on submit they
	 * are joined with commas into hoa.pic.
	 */
	List<String> pic_list = new ArrayList<String>();
	boolean is = true;
	/**
	 * Maps a thumbnail id to its current position in pic_list and in hll. Positions shift down
	 * when an earlier thumbnail is deleted, but the ids stay fixed.
	 */
	Map<Integer, Integer> map = new HashMap<Integer, Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.house_owner_assess, LAYOUT_TYPE_HEADER);
		setHeaderBar("评价房东");
		mContext = this;
		activity = this;
		// setUpView needs the layout from setView already in place and mContext already set,
		// because it looks up views and reads the input method service through mContext.
		setUpView();
	}

	private void setUpView() {
		// hoa is created before the listeners and init, since both write into it.
		hoa = new HouseOwnerAssess();
		hoa.isrecommend = true;
		String url = getIntent().getStringExtra("huodongurl");
		String strtext = getIntent().getStringExtra("huodongname");
		if ((!Common.isNullOrEmpty(url)) && (!Common.isNullOrEmpty(strtext))) {
		}

		rb_all = (RatingBar) findViewById(R.id.rb_house_owner_assess_all);
		tv_all = (TextView) findViewById(R.id.tv_house_owner_assess_all_text);

		rb_fhms = (RatingBar) findViewById(R.id.rb_house_owner_assess_item_describe);
		tv_fhms = (TextView) findViewById(R.id.tv_house_owner_assess_item_describe_text);

		rb_zjcd = (RatingBar) findViewById(R.id.rb_house_owner_assess_item_tidy);
		tv_zjcd = (TextView) findViewById(R.id.tv_house_owner_assess_item_tidy_text);

		rb_rzsc = (RatingBar) findViewById(R.id.rb_house_owner_assess_item_ruzhu);
		tv_rzsc = (TextView) findViewById(R.id.tv_house_owner_assess_item_ruzhu_text);

		rb_gtyk = (RatingBar) findViewById(R.id.rb_house_owner_assess_item_communication);
		tv_gtyk = (TextView) findViewById(R.id.tv_house_owner_assess_item_communication_text);

		rb_zwhj = (RatingBar) findViewById(R.id.rb_house_owner_assess_item_environment);
		tv_zwhj = (TextView) findViewById(R.id.tv_house_owner_assess_item_environment_text);

		rb_wysz = (RatingBar) findViewById(R.id.rb_house_owner_assess_item_value);
		tv_wysz = (TextView) findViewById(R.id.tv_house_owner_assess_item_value_text);

		rg = (RadioGroup) findViewById(R.id.rg_trip_type_group1);
		rg1 = (RadioGroup) findViewById(R.id.rg_trip_type_group2);
		rg2 = (RadioGroup) findViewById(R.id.rg_trip_type_group3);
		rg_rec = (RadioGroup) findViewById(R.id.rg_recommend);
		rbtn_type1 = (RadioButton) findViewById(R.id.radioButton1);
		rbtn_type2 = (RadioButton) findViewById(R.id.radioButton2);
		rbtn_type3 = (RadioButton) findViewById(R.id.radioButton3);
		rbtn_type4 = (RadioButton) findViewById(R.id.radioButton4);
		rbtn_type5 = (RadioButton) findViewById(R.id.radioButton5);
		rbtn_type6 = (RadioButton) findViewById(R.id.radioButton6);
		rbtn_type7 = (RadioButton) findViewById(R.id.radioButton7);
		rbtn_type8 = (RadioButton) findViewById(R.id.radioButton8);
		rbtn_type9 = (RadioButton) findViewById(R.id.radioButton9);
		rbtn_rec = (RadioButton) findViewById(R.id.btn_house_owner_recommendation_able);
		rbtn_unrec = (RadioButton) findViewById(R.id.btn_house_owner_recommendation_unable);

		in_text = (EditText) findViewById(R.id.et_house_owner_assess_text);
		userName = (TextView) findViewById(R.id.tv_name_house_owner_info);
		headTitle = (TextView) findViewById(R.id.titleText);
		submit = (Button) findViewById(R.id.btn_house_owner_assess_submit);
		headPic = (ImageView) findViewById(R.id.img_house_owner_headpic);

		imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);

		// The listeners are attached before init fills hoa with its ids and default scores. init
		// also needs hoa and the views bound above.
		allListener();
		init();
		// hll and add_image are bound after init; nothing before this point uses them.
		hll = (LinearLayout) findViewById(R.id.hll);
		add_image = (ImageView) findViewById(R.id.add_image);
		add_image.setOnClickListener(clickListener);
	}

	private void init() {
		submit.setOnClickListener(clickListener);

		String Name = null;
		String title = null;
		String strUrl = null;

		Intent intent = getIntent();
		String action = intent.getAction();
		// Link launches carry the same four ids under different query parameter names than the
		// extras used by in-app launches, and both paths end with hoa holding userid, houseid,
		// touserid and orderid.
		if (Intent.ACTION_VIEW.equals(action)) {// 标示该intent是从一个连接打开的Activity
			Uri uri = intent.getData();
			if (null != uri) {
				Name = uri.getQueryParameter("fdname");
				title = uri.getQueryParameter("housetitle");
				strUrl = uri.getQueryParameter("fdpic");
				// This id is the one onResume compares with the logged-in user.
				hoa.userid = uri.getQueryParameter("zukeid");
				hoa.houseid = uri.getQueryParameter("houseid");
				hoa.touserid = uri.getQueryParameter("fdid");
				hoa.orderid = uri.getQueryParameter("orderid");
			}
		} else {
			Name = getIntent().getStringExtra("lessor_name");
			title = getIntent().getStringExtra("houseTitle");
			strUrl = getIntent().getStringExtra("lessor_icon");
			hoa.userid = getIntent().getStringExtra("uid");
			hoa.houseid = getIntent().getStringExtra("Id");
			hoa.touserid = getIntent().getStringExtra("touserid");
			hoa.orderid = getIntent().getStringExtra("orderid");
		}

		if (!Common.isNullOrEmpty(Name)) {
			userName.setText(Name);
		} else {
			Common.createCustomToast(mContext, "用户名为空，未获得用户名！");
		}

		if (!Common.isNullOrEmpty(title)) {
			// Titles longer than 10 characters are cut to their first 10, so a 14-character title
			// shows only 10.
			if (title.length() > 10) {
				title = title.substring(0, 10);
			}
			headTitle.setText(title);
		} else {
			Common.createCustomToast(mContext, "标题为空，未获得标题名");
		}

		if (!Common.isNullOrEmpty(strUrl)) {
			LoaderImageExpandUtil.displayImage(strUrl, headPic, R.drawable.a_avatar);
		} else {
			headPic.setImageResource(R.drawable.a_avatar);
		}

		// Every score starts as "5" with the top label shown, so a bar the user never touches is
		// still sent as 5.
		hoa.ztmyd = doAssess(5, tv_all, hoa.all);
		hoa.fhms = doAssess(5, tv_fhms, hoa.describle);
		hoa.zjcd = doAssess(5, tv_zjcd, hoa.tidy);
		hoa.rzsc = doAssess(5, tv_rzsc, hoa.ruzhu);
		hoa.gtyk = doAssess(5, tv_gtyk, hoa.communication);
		hoa.zwhj = doAssess(5, tv_zwhj, hoa.environment);
		hoa.wysz = doAssess(5, tv_wysz, hoa.value);
		// The trip reason defaults to the first button. Its label becomes the reason text, and its
		// content description becomes the type code sent to the server.
		hoa.tripreasontxt = (String) rbtn_type1.getText();
		hoa.tripreasontype = (String) rbtn_type1.getContentDescription();
		UtilLog.i("text", hoa.tripreasontxt);
		hoa.isrecommend = true;
		UtilLog.i("text", "推荐" + hoa.isrecommend);

	}

	private void allListener() {

		in_text.addTextChangedListener(new TextWatcher() {
			// Maximum comment length while typing. Submit applies its own cap of 500 later.
			int limit = 120;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// The length filter is reinstalled on every change. Once the text reaches 120
				// characters, further input is rejected and a toast is shown.
				in_text.setFilters(new InputFilter[] { new InputFilter.LengthFilter(limit) });
				if (limit <= s.length()) {
					Common.createCustomToast(mContext, "输入的字符满" + limit + "个此后将不能再输入");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (limit <= s.length()) {
					Common.createCustomToast(mContext, "输入的字符满" + limit + "个此后将不能再输入");
				}

			}

		});

		// Each bar writes back into its own hoa field through doAssess, using its own label array;
		// for example, a rating of 2.5 is stored as "2".
		rb_all.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				hoa.ztmyd = doAssess(rating, tv_all, hoa.all);
			}
		});

		rb_fhms.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				hoa.fhms = doAssess(rating, tv_fhms, hoa.describle);

			}
		});

		rb_zjcd.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				hoa.zjcd = doAssess(rating, tv_zjcd, hoa.tidy);

			}
		});

		rb_rzsc.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				hoa.rzsc = doAssess(rating, tv_rzsc, hoa.ruzhu);
			}
		});

		rb_gtyk.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				hoa.gtyk = doAssess(rating, tv_gtyk, hoa.communication);
			}
		});

		rb_zwhj.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				hoa.zwhj = doAssess(rating, tv_zwhj, hoa.environment);
			}
		});

		rb_wysz.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				hoa.wysz = doAssess(rating, tv_wysz, hoa.value);
			}
		});

		// The three groups act as one set of nine choices: a pick in one group clears the other
		// two. clearCheck makes the cleared group's listener fire with no button checked, which
		// matches no case, so hoa keeps the new choice.
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (group.getCheckedRadioButtonId()) {
				case R.id.radioButton1:
					rg1.clearCheck();
					rg2.clearCheck();
					group.check(R.id.radioButton1);
					hoa.tripreasontxt = (String) rbtn_type1.getText();
					hoa.tripreasontype = (String) rbtn_type1.getContentDescription();
					UtilLog.i("text", hoa.tripreasontxt);
					break;

				case R.id.radioButton2:
					rg1.clearCheck();
					rg2.clearCheck();
					group.check(R.id.radioButton2);
					hoa.tripreasontxt = (String) rbtn_type2.getText();
					hoa.tripreasontype = (String) rbtn_type2.getContentDescription();
					UtilLog.i("text", hoa.tripreasontxt);
					break;

				case R.id.radioButton3:
					rg1.clearCheck();
					rg2.clearCheck();
					group.check(R.id.radioButton3);
					hoa.tripreasontxt = (String) rbtn_type3.getText();
					hoa.tripreasontype = (String) rbtn_type3.getContentDescription();
					UtilLog.i("text", hoa.tripreasontxt);
					break;
				}
			}
		});

		rg1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (group.getCheckedRadioButtonId()) {
				case R.id.radioButton4:
					rg.clearCheck();
					rg2.clearCheck();
					group.check(R.id.radioButton4);
					hoa.tripreasontxt = (String) rbtn_type4.getText();
					hoa.tripreasontype = (String) rbtn_type4.getContentDescription();
					UtilLog.i("text", hoa.tripreasontxt);
					break;

				case R.id.radioButton5:
					rg.clearCheck();
					rg2.clearCheck();
					group.check(R.id.radioButton5);
					// Only this label is trimmed before it is stored.
					hoa.tripreasontxt = rbtn_type5.getText().toString().trim();
					hoa.tripreasontype = (String) rbtn_type5.getContentDescription();
					UtilLog.i("text", hoa.tripreasontxt);
					break;

				case R.id.radioButton6:
					rg.clearCheck();
					rg2.clearCheck();
					group.check(R.id.radioButton6);
					hoa.tripreasontxt = (String) rbtn_type6.getText();
					hoa.tripreasontype = (String) rbtn_type6.getContentDescription();
					UtilLog.i("text", hoa.tripreasontxt);
					break;
				}
			}
		});

		rg2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (group.getCheckedRadioButtonId()) {
				case R.id.radioButton7:
					rg.clearCheck();
					rg1.clearCheck();
					group.check(R.id.radioButton7);
					hoa.tripreasontxt = (String) rbtn_type7.getText();
					hoa.tripreasontype = (String) rbtn_type7.getContentDescription();
					UtilLog.i("text", hoa.tripreasontxt);
					break;

				case R.id.radioButton8:
					rg.clearCheck();
					rg1.clearCheck();
					group.check(R.id.radioButton8);
					hoa.tripreasontxt = (String) rbtn_type8.getText();
					hoa.tripreasontype = (String) rbtn_type8.getContentDescription();
					UtilLog.i("text", hoa.tripreasontxt);
					break;

				case R.id.radioButton9:
					rg.clearCheck();
					rg1.clearCheck();
					group.check(R.id.radioButton9);
					hoa.tripreasontxt = (String) rbtn_type9.getText();
					hoa.tripreasontype = (String) rbtn_type9.getContentDescription();
					UtilLog.i("text", hoa.tripreasontxt);
					break;
				}
			}
		});

		// Only the recommend flag changes here; its default of true was set in setUpView and init.
		rg_rec.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				switch (group.getCheckedRadioButtonId()) {
				case R.id.btn_house_owner_recommendation_able:
					hoa.isrecommend = true;
					UtilLog.i("text", "推荐" + hoa.isrecommend);
					break;

				case R.id.btn_house_owner_recommendation_unable:
					hoa.isrecommend = false;
					UtilLog.i("text", "推荐" + hoa.isrecommend);
					break;

				}
			}
		});

	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_house_owner_assess_submit:

				// hoa.pic is rebuilt from pic_list on every submit. Non-empty URLs are joined,
				// each followed by a comma, and then the last comma is dropped; for example, [a,
				// "", b] becomes "a,b," and then "a,b".
				hoa.pic = "";
				for (String s : pic_list) {
					if (!Common.isNullOrEmpty(s)) {
						hoa.pic += s + ",";
					}
				}
				UtilLog.i("test", hoa.pic);
				if (!Common.isNullOrEmpty(hoa.pic)) {
					hoa.pic = hoa.pic.substring(0, hoa.pic.length() - 1);
				}
				UtilLog.i("test1111", hoa.pic);
				UtilLog.i("test", in_text.getText().toString());
				// The text is trimmed and capped at 500 characters before it is sent, so text made
				// only of whitespace counts as empty.
				hoa.talktomastercanlook = in_text.getText().toString().trim();

				if (hoa.talktomastercanlook.length() > 500) {

					hoa.talktomastercanlook = hoa.talktomastercanlook.substring(0, 500);
				}

				// The checks run in order (comment text, then overall score, then trip reason).
				// The first one that fails shows a toast, and nothing is sent.
				if (Common.isNullOrEmpty(hoa.talktomastercanlook)) {

					Common.createCustomToast(activity, "您未写评价内容！");

				} else if (Common.isNullOrEmpty(hoa.ztmyd) || "0".equals(hoa.ztmyd)) {// 默认的6个和评价的一致

					Common.createCustomToast(activity, "您对房东的满意度还未评分！");

				} else {

					// Any sub-score that is still empty takes the overall score; for example,
					// ztmyd "4" fills an empty fhms with "4".
					if (!Common.isNullOrEmpty(hoa.ztmyd)) {

						if (Common.isNullOrEmpty(hoa.fhms)) {// 当有一个有评价的时候,没有评价的都默认为和总体满意度一致
							hoa.fhms = hoa.ztmyd;
							UtilLog.i("test", hoa.ztmyd);
							UtilLog.i("test", hoa.fhms);
						}
						if (Common.isNullOrEmpty(hoa.zjcd)) {
							hoa.zjcd = hoa.ztmyd;
							UtilLog.i("test", hoa.ztmyd);
							UtilLog.i("test", hoa.zjcd);
						}
						if (Common.isNullOrEmpty(hoa.rzsc)) {
							hoa.rzsc = hoa.ztmyd;
							UtilLog.i("test", hoa.ztmyd);
							UtilLog.i("test", hoa.rzsc);
						}
						if (Common.isNullOrEmpty(hoa.gtyk)) {
							hoa.gtyk = hoa.ztmyd;
							UtilLog.i("test", hoa.ztmyd);
							UtilLog.i("test", hoa.gtyk);
						}
						if (Common.isNullOrEmpty(hoa.zwhj)) {
							hoa.zwhj = hoa.ztmyd;
						}
						if (Common.isNullOrEmpty(hoa.wysz)) {
							hoa.wysz = hoa.ztmyd;
						}
					}

					if (Common.isNullOrEmpty(hoa.tripreasontxt)) {

						Common.createCustomToast(activity, "您这次出行类型还未选择！");

					} else {

						UtilLog.i("测试打印评价数据", hoa.toString());
						UtilLog.i("textaaaaaaa", hoa.talktomastercanlook);

						// A new task is created for each submit because an AsyncTask instance can
						// run only once. The keyboard is hidden after the post starts.
						doPostTask doPost = new doPostTask();
						doPost.execute(hoa);
						Analytics.trackEvent("游天下-2.1.0-a-撰写评价详情页（房东）", "点击", "提交,1");
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

					}

				}

				break;

			// Opens the camera-or-gallery chooser; the rest of the photo flow continues in
			// onActivityResult.
			case R.id.add_image:
				doLoadImg();
				break;
			}
		}
	};

	/**
	 * Called after a successful upload has appended to pic_list, so the new image is the last
	 * entry at pic_list.size() - 1. refresh gives it the next id, records that position in map,
	 * and builds its thumbnail.
	 */
	public void refresh() {

		index++;
		map.put(index, pic_list.size() - 1);
		View v = LayoutInflater.from(this).inflate(R.layout.house_assess_list_item, null);
		ImageView pic = (ImageView) v.findViewById(R.id.imp_house);
		ImageView del = (ImageView) v.findViewById(R.id.img_small);
		setBitmap(pic);
		// The delete button carries the thumbnail id in its content description, so the shared
		// click code can find its entry in map.
		del.setContentDescription(index + "");
		del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// Deletion looks up the current position, removes the URL and the view at that
				// position, drops the id, then moves every later id down by one. Example: ids
				// 0,1,2 sit at positions 0,1,2; deleting id 1 removes position 1 and leaves 0→0
				// and 2→1.
				pic_list.remove((int) map.get(Integer.parseInt(view.getContentDescription().toString())));
				hll.removeViewAt((int) map.get(Integer.parseInt(view.getContentDescription().toString())));
				map.remove(Integer.parseInt(view.getContentDescription().toString()));

				for (int i = Integer.parseInt(view.getContentDescription().toString()) + 1; i <= index; i++) {
					if (map.get(i) != null) {
						map.put(i, map.get(i) - 1);
					}
				}
				// After a deletion, the add button reappears whenever fewer than 10 photos remain.
				if (pic_list.size() >= 10) {
					add_image.setVisibility(View.GONE);
				} else {
					add_image.setVisibility(View.VISIBLE);
				}
			}
		});
		// The thumbnail is inserted at the same position its URL has in pic_list, which keeps hll
		// and pic_list aligned for deletion.
		hll.addView(v, pic_list.size() - 1);
		// The add button is hidden once 10 photos are attached.
		if (pic_list.size() >= 10) {

			add_image.setVisibility(View.GONE);
		} else {
			add_image.setVisibility(View.VISIBLE);
		}
	}

	public void setBitmap(ImageView v, String s) {
		// Loads the file through fitSizeImg and cuts a 46 by 48 thumbnail from the result.
		Bitmap img2 = ImageUtils.extractThumbnail(ImageUtils.fitSizeImg(s), 46, 48);
		v.setImageBitmap(img2);
	}

	public void setBitmap(ImageView v) {
		setBitmap(v, imagePath);
	}

	public void SetImage(ImageView v) {
		UtilLog.i("路径1111111111111111111111111111", imagePath + "----------" + hoa.commentpic.toString());
		if (Common.isNullOrEmpty(hoa.commentpic[index])) {
			v.setImageResource(R.drawable.add_image);
		}
	}

	public void doLoadImg() {
		String[] items = { "相机拍摄", "手机相册" };
		new AlertDialog.Builder(this).setTitle("请选择").setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int item) {
				// Item 0 opens the camera, writing its output to the temp file held in mUri
				// (request 101). Item 1 opens a gallery picker (request 102). Without a temp file,
				// neither one starts.
				File tempFile = AlbumAndComera.getTempPath();
				if (tempFile == null) {
					Common.createCustomToast(mContext, "sd卡不可用");
				} else {
					mUri = Uri.fromFile(tempFile);
					if (item == 0) {
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// 设置该字段，配置屏幕旋转问题
						intent.putExtra("orientation", 0);
						intent.putExtra("return-data", false);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, mUri);
						intent.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						startActivityForResult(intent, 101);
					} else if (item == 1) {
						Intent intent = new Intent(Intent.ACTION_PICK);
						intent.setType("image/*");
						intent.putExtra("return-data", false);
						startActivityForResult(intent, 102);
					}
				}
			}
		}).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Camera results read the mUri set before launch, while gallery results replace mUri with
		// the returned URI. In both cases only a path that passes isImage starts an upload, and
		// cancelled results do nothing.
		if (requestCode == 101) {
			if (resultCode == RESULT_OK) {
				imagePath = AlbumAndComera.getImagePath(mContext, mUri);
				if (AlbumAndComera.isImage(imagePath)) {
					new UploadTask().execute();
				} else {
					Common.createCustomToast(activity, "图片格式错误，取消上传");
				}
			}

		} else if (requestCode == 102) {
			if (resultCode == RESULT_OK) {
				// 相册返回
				mUri = data.getData();
				imagePath = AlbumAndComera.getImagePath(mContext, mUri);
				if (AlbumAndComera.isImage(imagePath)) {
					new UploadTask().execute();
				} else {
					Common.createCustomToast(activity, "图片格式错误，取消上传！");
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/* 根据评分显示对应的评价文字，返回整数分值 */
	public String doAssess(float rating, TextView tv, String[] levels) {

		// The bands are closed on the right: 0 hides the label, (0,1] shows levels[0], and so on
		// up to (4,5], which shows levels[4]; anything above 5 hides it. The returned score is
		// truncated, so 3.5 shows levels[3] but returns "3", and 0.5 shows levels[0] but returns
		// "0", which submit rejects as an overall score.
		tv.setVisibility(View.VISIBLE);
		if (rating == 0) {

			tv.setVisibility(View.GONE);

		} else if (rating <= 1 && rating > 0) {

			tv.setText(levels[0]);

		} else if (rating <= 2) {

			tv.setText(levels[1]);

		} else if (rating <= 3) {

			tv.setText(levels[2]);

		} else if (rating <= 4) {

			tv.setText(levels[3]);

		} else if (rating <= 5) {

			tv.setText(levels[4]);

		} else {
			tv.setVisibility(View.GONE);
		}

		return ((int) rating) + "";

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with MobclickAgent.onResume in onResume to report the session.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();// 未登录或登录账号与租客账号不一致时提示
		MobclickAgent.onResume(this);
		// This check runs on every resume, so it repeats after returning from LoginActivity. The
		// dialog cannot be dismissed, which leaves only two ways out: cancelling opens the main
		// tab at index 0 and finishes, and re-login opens LoginActivity.
		if (TravelApplication.getSelf().getUserInfo() == null
				|| !TravelApplication.getSelf().getUserInfo().result.equals(hoa.userid)) {
			new AlertDialog.Builder(this).setMessage("您还未登录或登陆账号与租客账号不一致，请重新登陆后再进行评价")
					.setPositiveButton("取消评价", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(HouseAssessActivity.this, TravelMainTabActivity.class);
							intent.putExtra("tabIndex", 0);
							startActivity(intent);
							finish();
						}
					}).setNegativeButton(" 重新登录", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							startActivity(new Intent(HouseAssessActivity.this, LoginActivity.class));
						}
					}).setCancelable(false).create().show();
		}
	}

	/**
	 * Uploads the file at imagePath for the logged-in user and, on success, adds the returned URL
	 * to pic_list and then calls refresh. Adding first is required because refresh reads the new
	 * entry's position from pic_list.size() - 1.
	 */
	private final class UploadTask extends AsyncTask<String, Void, Prompt> {

		private Exception mException;
		private boolean isCancel;

		@Override
		protected Prompt doInBackground(String... params) {
			Prompt r = null;
			// Returns null without any network work once onCancelled has set isCancel.
			if (isCancel) {
				return r;
			}
			try {
				HashMap<String, String> mapGet = new HashMap<String, String>();
				mapGet.put("uid", mApp.getUserInfo().result);
				mapGet.put("messagename", "updatepic");
				NetManager netManager = new NetManager();
				String url = NetConstant.URL_HEAD + netManager.buildUrl(mapGet);
				UtilLog.e("url", url);
				HashMap<String, Object> mapPost = new HashMap<String, Object>();
				// The file is sent under the "photo" key, while the user id and message name go
				// into the URL.
				mapPost.put("photo", new File(imagePath));
				String xmls = NetManager.uploadPostFile(url, mapPost);
				if (xmls != null) {
					// Any text before the XML declaration is cut off so the parser starts at "<?";
					// a reply without one is parsed as it is.
					int index = xmls.indexOf("<?");
					if (index > -1) {
						xmls = xmls.substring(index);
					}
				}
				UtilLog.e("xmls", "xmls:" + xmls);
				r = XmlParserManager.getBean(xmls, Prompt.class);

			} catch (Exception e) {
				e.printStackTrace();
				mException = e;
			}

			return r;
		}

		@Override
		protected void onPreExecute() {
			// Cancelling the loading dialog closes the whole screen, not only the upload.
			Common.showLoading(activity, "正在上传...", new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					Common.cancelLoading();
					onCancelled();
					finish();
				}
			});
		}

		@Override
		protected void onPostExecute(Prompt result) {
			Common.cancelLoading();
			if (result != null) {

				// A result of "1" means success, and only then is the returned URL kept; any other
				// value just shows the server's message.
				if ("1".equals(result.result)) {

					pic_list.add(result.usericon);
					Activity activity = HouseAssessActivity.this;
					if (activity instanceof HouseAssessActivity) {
						((HouseAssessActivity) activity).refresh();
						Common.createCustomToast(activity, result.message);
					}

				} else {
					Common.createCustomToast(activity, result.message);
					UtilLog.i("test", result.message);
				}
			} else {
				NotificationUtils.ToastReasonForFailure(activity, mException);
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			cancel(true);
			isCancel = true;
		}
	}

	/**
	 * Posts hoa's fields as the pjfangdong message. Scores go through Integer.parseInt, so a
	 * non-numeric score throws, is caught, and yields null.
	 */
	private class doPostTask extends AsyncTask<HouseOwnerAssess, Void, PJfanddong> {

		private Exception mException;

		@Override
		protected PJfanddong doInBackground(HouseOwnerAssess... params) {
			PJfanddong result = null;
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("userid", params[0].userid);
				map.put("touserid", params[0].touserid);
				map.put("orderid", params[0].orderid);
				map.put("houseid", params[0].houseid);
				map.put("ztmyd", "" + (Integer.parseInt(params[0].ztmyd)));
				map.put("fhms", "" + (Integer.parseInt(params[0].fhms)));
				map.put("zjcd", "" + (Integer.parseInt(params[0].zjcd)));
				map.put("rzsc", "" + (Integer.parseInt(params[0].rzsc)));
				map.put("gtyk", "" + (Integer.parseInt(params[0].gtyk)));
				map.put("zwhj", "" + (Integer.parseInt(params[0].zwhj)));
				map.put("wysz", "" + (Integer.parseInt(params[0].wysz)));
				map.put("isrecommend", "" + params[0].isrecommend);
				map.put("tripreasontxt", params[0].tripreasontxt);
				map.put("tripreasontype", params[0].tripreasontype);
				map.put("talktomastercanlook", params[0].talktomastercanlook);
				map.put("commentpic", params[0].pic);
				map.put("messagename", "pjfangdong");
				UtilLog.i("testmapmapmapmap", "提交评价房东：" + map.toString());
				result = HttpApi.getBeanByPullXml(map, PJfanddong.class);

			} catch (Exception e) {
				e.printStackTrace();
				mException = e;
			}
			return result;
		}

		@Override
		protected void onPostExecute(PJfanddong result) {
			super.onPostExecute(result);
			// When result is null, the failure reason is shown and the screen stays open.
			if (result != null) {

				// A result of "1" reports RESULT_OK to the caller and closes the screen. "0"
				// closes without setting a result, and any other value also shows the failure
				// reason and closes.
				if ("1".equals(result.result)) {

					Common.createCustomToast(activity, result.message);
					HouseAssessActivity.this.setResult(RESULT_OK);
					finish();
				} else if ("0".equals(result.result)) {
					Common.createCustomToast(activity, result.message);
					finish();
				} else {
					Common.createCustomToast(activity, result.message);
					NotificationUtils.ToastReasonForFailure(HouseAssessActivity.this, mException);
					finish();
				}
			} else {
				NotificationUtils.ToastReasonForFailure(HouseAssessActivity.this, mException);
			}
		}

	}
}
