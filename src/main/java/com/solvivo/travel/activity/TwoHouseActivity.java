/*
 * Edits the basic details of a rental listing. Each clickable row opens a bottom picker built from
 * a fixed option list, and the picked label is shown in that row's text view; the floor area is
 * typed into an edit field. A record passed in the intent fills the views through data(), and its
 * fields are later the baseline for detecting unsaved changes. The save action validates every
 * field in Check(), then SaveTask turns the labels into numeric codes and sends them in one
 * request. Leaving by the header back view or the back key closes at once only when a loaded
 * record is complete and unchanged; otherwise Dialog() asks for confirmation.
 */
package com.solvivo.travel.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvivo.travel.BaseActivity;
import com.solvivo.travel.R;
import com.solvivo.travel.entity.HouseDetailInfo;
import com.solvivo.travel.entity.ResultMessage;
import com.solvivo.travel.net.HttpApi;
import com.solvivo.travel.util.Common;
import com.solvivo.travel.view.BottomChooseDialog;

import java.util.HashMap;
import java.util.List;

/**
 * 房源基础信息
 */
public class TwoHouseActivity extends BaseActivity {
	/**
	 * Clickable rows that open the pickers. Row 9 is hidden whenever the bathroom count is "无"
	 * (none).
	 */
	private RelativeLayout rl_house1, rl_house2, rl_house3, rl_house4,
			rl_house5, rl_house6, rl_house8, rl_house9, rl_house10;
	/**
	 * Text views holding the label picked for each row. Their text is what Check() validates and
	 * what SaveTask converts into request values.
	 */
	private TextView tv_house1, tv_house2, tv_house3, tv_house4, tv_house5,
			tv_house6, tv_house8, tv_house9, tv_house10;
	/**
	 * Free-text floor area. Check() accepts only an integer from 1 to 2000.
	 */
	private EditText et_house;
	/**
	 * Either the record passed in the intent or a new object. Its fields are the baseline compared
	 * on back, and its houseid is sent with the save request.
	 */
	private HouseDetailInfo houseDetailInfo = new HouseDetailInfo();
	// 房屋类型
	private String[] house1 = { "公寓", "别墅", "民宿", "四合院", "旅馆", "活动场地", "农家院",
			"客栈", "其他" };
	// 出租类型
	private String[] house2 = { "整套出租", "单间出租", "床位出租", "客厅沙发" };
	// 卧室数量
	private String[] house3 = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9",
			"10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20",
			"21", "22", "23", "24", "25", "26", "27", "28", "29", "30+" };
	// 床位数量
	private String[] house4 = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9",
			"10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20",
			"21", "22", "23", "24", "25", "26", "27", "28", "29", "30+" };
	// 床型
	private String[] house5 = { "双人床", "单人床", "双层床", "沙发床", "折叠床", "榻榻米",
			"气垫床", "水床", "无" };
	// 可住人数
	private String[] house6 = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "10",
			"11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21",
			"22", "23", "24", "25", "26", "27", "28", "29", "30+" };

	// 卫生间数量
	private String[] house8 = { "无", "1", "2", "3", "4", "5", "6", "7", "8", "9",
			"10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20",
			"21", "22", "23", "24", "25", "26", "27", "28", "29", "30+" };
	// 卫生间类型
	private String[] house9 = { "公共卫生间", "独立卫生间" };
	// 是否与房东同住
	private String[] house10 = { "是", "否" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_two_house, LAYOUT_TYPE_HEADER);
		setHeaderBar("房源基础信息", "保存");
		// Views must be looked up before listeners are registered and before data() writes into
		// them, so this order is required.
		initView();
		registListener();
		// Without the "houseDetailInfo" extra, the field keeps its new object and no view is
		// filled.
		if (getIntent() != null) {
			if (getIntent().getSerializableExtra("houseDetailInfo") != null) {
				houseDetailInfo = (HouseDetailInfo) getIntent()
						.getSerializableExtra("houseDetailInfo");
				data();
			}
		}
	}

	/**
	 * 展示
	 */
	private void data() {
		// Each field is copied only when non-empty, so a partly filled record leaves the other
		// rows blank, and Check() will report them.
		if (!TextUtils.isEmpty(houseDetailInfo.housetypeName)) {
			tv_house1.setText(houseDetailInfo.housetypeName);
		}
		if (!TextUtils.isEmpty(houseDetailInfo.roomtypeName)) {
			tv_house2.setText(houseDetailInfo.roomtypeName);
		}

		if (!TextUtils.isEmpty(houseDetailInfo.sroomNum)) {
			tv_house3.setText(houseDetailInfo.sroomNum);
		}
		if (!TextUtils.isEmpty(houseDetailInfo.sBedNum)) {
			tv_house4.setText(houseDetailInfo.sBedNum);
		}
		if (!TextUtils.isEmpty(houseDetailInfo.sBedTypeName)) {
			tv_house5.setText(houseDetailInfo.sBedTypeName);
		}
		if (!TextUtils.isEmpty(houseDetailInfo.sLiveManNum)) {
			tv_house6.setText(houseDetailInfo.sLiveManNum);
		}
		if (!TextUtils.isEmpty(houseDetailInfo.txthouserarea)) {
			et_house.setText(houseDetailInfo.txthouserarea);
		}
		// A stored bathroom count of "0" is shown as "无", matching the picker option, and the
		// bathroom type row is hidden. sBedRoomNum() reverses this mapping when comparing.
		if (!TextUtils.isEmpty(houseDetailInfo.sBedRoomNum)) {

			if (houseDetailInfo.sBedRoomNum.equals("0")) {
				tv_house8.setText("无");
				rl_house9.setVisibility(View.GONE);
			} else {
				tv_house8.setText(houseDetailInfo.sBedRoomNum);
				rl_house9.setVisibility(View.VISIBLE);
			}

		}
		// wcType "0" is shown as "无卫生间", which wcType() maps back to "0". Other codes display the
		// record's wcTypeName.
		if (!TextUtils.isEmpty(houseDetailInfo.wcType)) {
			if (houseDetailInfo.wcType.equals("0")) {
				tv_house9.setText("无卫生间");
			} else {

				tv_house9.setText(houseDetailInfo.wcTypeName);
			}

		}
		if (!TextUtils.isEmpty(houseDetailInfo.live)) {
			tv_house10.setText(live(houseDetailInfo.live));
		}

	}

	/**
	 * Turns a stored live code into its label: "1" gives "是", "2" gives "否", and any other integer
	 * gives null. lives() is the inverse. The argument goes through Integer.parseInt, so it must
	 * hold an integer.
	 */
	private String live(String live) {
		String string = null;
		switch (Integer.parseInt(live)) {
		case 1:
			string = "是";
			break;
		case 2:
			string = "否";
			break;

		default:
			break;
		}

		return string;
	}

	private void initView() {
		rl_house1 = (RelativeLayout) findViewById(R.id.rl_house1);
		rl_house2 = (RelativeLayout) findViewById(R.id.rl_house2);
		rl_house3 = (RelativeLayout) findViewById(R.id.rl_house3);
		rl_house4 = (RelativeLayout) findViewById(R.id.rl_house4);
		rl_house5 = (RelativeLayout) findViewById(R.id.rl_house5);
		rl_house6 = (RelativeLayout) findViewById(R.id.rl_house6);
		rl_house8 = (RelativeLayout) findViewById(R.id.rl_house8);
		rl_house9 = (RelativeLayout) findViewById(R.id.rl_house9);
		rl_house10 = (RelativeLayout) findViewById(R.id.rl_house10);

		tv_house1 = (TextView) findViewById(R.id.tv_house1);
		tv_house2 = (TextView) findViewById(R.id.tv_house2);
		tv_house3 = (TextView) findViewById(R.id.tv_house3);
		tv_house4 = (TextView) findViewById(R.id.tv_house4);
		tv_house5 = (TextView) findViewById(R.id.tv_house5);
		tv_house6 = (TextView) findViewById(R.id.tv_house6);

		tv_house8 = (TextView) findViewById(R.id.tv_house8);
		tv_house9 = (TextView) findViewById(R.id.tv_house9);
		tv_house10 = (TextView) findViewById(R.id.tv_house10);

		et_house = (EditText) findViewById(R.id.et_house);

	}

	private void registListener() {
		// Every row reports clicks to this activity's onClick(View), where the row id selects the
		// picker to open.
		rl_house1.setOnClickListener(this);
		rl_house2.setOnClickListener(this);
		rl_house3.setOnClickListener(this);
		rl_house4.setOnClickListener(this);
		rl_house5.setOnClickListener(this);
		rl_house6.setOnClickListener(this);
		rl_house8.setOnClickListener(this);
		rl_house9.setOnClickListener(this);
		rl_house10.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Closes without prompting only if a record was loaded (housetype not empty), every field
		// is filled, and each field still equals the loaded value. Any other state opens the
		// confirmation dialog. For example, changing the bed type from "双人床" to "单人床" makes
		// sBedType() return "2" instead of a stored "1", so Dialog() runs.
		case R.id.tv_back:
			if (!TextUtils.isEmpty(houseDetailInfo.housetype)) {
				if (!(TextUtils.isEmpty(tv_house1.getText())
						|| TextUtils.isEmpty(tv_house2.getText())
						|| TextUtils.isEmpty(tv_house3.getText())
						|| TextUtils.isEmpty(tv_house4.getText())
						|| TextUtils.isEmpty(tv_house5.getText())
						|| TextUtils.isEmpty(tv_house6.getText())
						|| TextUtils.isEmpty(et_house.getText())
						|| TextUtils.isEmpty(tv_house8.getText())
						|| TextUtils.isEmpty(tv_house9.getText()) || TextUtils
						.isEmpty(tv_house10.getText()))) {
					// Picked labels go through housetype(), roomtype(), sBedType(), wcType() and
					// lives() so they can be compared with stored codes. Counts and area are
					// compared as raw text, and the bathroom count uses sBedRoomNum() to account
					// for "无".
					if (houseDetailInfo.housetype.equals(housetype(tv_house1
							.getText().toString()))
							&& houseDetailInfo.roomtype.equals(roomtype(tv_house2
									.getText().toString()))
							&& houseDetailInfo.sroomNum.equals(tv_house3
									.getText().toString())
							&& houseDetailInfo.sBedNum.equals(tv_house4
									.getText().toString())
							&& houseDetailInfo.sBedType.equals(sBedType(tv_house5
									.getText().toString()))
							&& houseDetailInfo.sLiveManNum.equals(tv_house6
									.getText().toString())
							&& houseDetailInfo.txthouserarea.equals(et_house
									.getText().toString()) && sBedRoomNum()
							&& houseDetailInfo.wcType.equals(wcType(tv_house9
									.getText().toString()))
							&& houseDetailInfo.live.equals(lives(tv_house10
									.getText().toString())))
						finish();
					else
						Dialog();
				} else {
					Dialog();
				}
			} else {
				Dialog();
			}

			break;
		case R.id.btn_right1:
			Check();
			break;
		// Each row passes its own option array. That array reference is how the picker callback
		// later knows which text view to fill.
		case R.id.rl_house1:
			createDialog(house1, null);
			break;
		case R.id.rl_house2:
			createDialog(house2, null);
			break;
		case R.id.rl_house3:
			createDialog(house3, null);
			break;
		case R.id.rl_house4:
			createDialog(house4, null);
			break;
		case R.id.rl_house5:
			createDialog(house5, null);
			break;
		case R.id.rl_house6:
			createDialog(house6, null);
			break;
		case R.id.rl_house8:
			createDialog(house8, null);
			break;
		case R.id.rl_house9:
			createDialog(house9, null);
			break;
		case R.id.rl_house10:
			// The options for living with the host depend on the rental type. "整套出租" allows only
			// "否", any other picked type allows both, and with no type picked, house10 keeps its
			// last contents.
			if (!TextUtils.isEmpty(tv_house2.getText().toString())) {
				if (tv_house2.getText().toString().equals("整套出租"))
					house10 = new String[] { "否" };
			}
			if (!TextUtils.isEmpty(tv_house2.getText().toString())) {
				if (!tv_house2.getText().toString().equals("整套出租"))
					house10 = new String[] { "是", "否" };
			}

			createDialog(house10, null);
			break;

		default:
			break;
		}

	}

	/**
	 * Reports the bathroom count as unchanged if the shown "无" matches a stored "0", or if the
	 * shown text equals the stored count. For example, shown "2" with stored "2" gives true, and
	 * shown "无" with stored "1" gives false.
	 */
	private boolean sBedRoomNum() {
		if ((tv_house8.getText().toString().equals("无") && houseDetailInfo.sBedRoomNum
				.equals("0")))
			return true;
		if (tv_house8.getText().toString()
				.equals(houseDetailInfo.sBedRoomNum))
			return true;
		return false;
	}

	/**
	 * Opens a BottomChooseDialog, passing the screen width and height; every caller here passes
	 * null for data2. The picked first value arrives in refreshTimeUI and is routed to a text view
	 * by matching data1 against the option fields.
	 */
	private void createDialog(final String[] data1, List<String[]> data2) {
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		BottomChooseDialog dialog = new BottomChooseDialog(mContext,
				new BottomChooseDialog.PrioListenerca() {

					@Override
					public void refreshTimeUI(String fistselectedate,
							String secondselectedate, int position,
							int position_after) {
						// On arrays, equals compares references. So house3 and house4, which hold
						// the same strings, are still told apart. The house10 branch matches only
						// while house10 still refers to the array this dialog was opened with.
						if (data1.equals(house1)) {
							tv_house1.setText(fistselectedate);
						} else if (data1.equals(house2)) {
							tv_house2.setText(fistselectedate);
							// Whole-unit rental ("整套出租") allows only "否" for living with the host.
							// The displayed answer is reset when a stored live value exists or an answer is shown.
							if (fistselectedate.equals("整套出租")) {
								house10 = new String[] { "否" };
								if (!TextUtils
										.isEmpty(houseDetailInfo.live) || !TextUtils.isEmpty(tv_house10.getText())) {
									tv_house10.setText("否");
								}
							} else {
								if (!TextUtils
										.isEmpty(houseDetailInfo.live)) {
									tv_house10.setText(live(houseDetailInfo.live));
								}

								house10 = new String[] { "是", "否" };
							}
						} else if (data1.equals(house3)) {
							tv_house3.setText(fistselectedate);
						} else if (data1.equals(house4)) {
							tv_house4.setText(fistselectedate);
						} else if (data1.equals(house5)) {
							tv_house5.setText(fistselectedate);
						} else if (data1.equals(house6)) {
							tv_house6.setText(fistselectedate);
						} else if (data1.equals(house8)) {
							// Picking "无" hides the bathroom type row and sets its label to
							// "无卫生间", so Check() finds the row filled and wcType() sends "0".
							// Picking any count shows the row and resets the type to "公共卫生间",
							// replacing an earlier choice.
							tv_house8.setText(fistselectedate);
							if (fistselectedate.equals("无")) {
								rl_house9.setVisibility(View.GONE);
								tv_house9.setText("无卫生间");
							} else {
								rl_house9.setVisibility(View.VISIBLE);
								tv_house9.setText("公共卫生间");
							}

						} else if (data1.equals(house9)) {
							tv_house9.setText(fistselectedate);
						} else if (data1.equals(house10)) {
							tv_house10.setText(fistselectedate);
						}

					}

				}, width, height, 0, 0, data1, data2, null);

		// The picker appears as a cancelable sheet at the bottom of the screen, using the
		// dialogstyle window animation.
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.dialogstyle);
		dialog.setCancelable(true);
		dialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 是否触发按键为back键
		if (event.getRepeatCount() == 0 && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// Repeats the check in the tv_back branch of onClick, but only on the first back event
			// (repeat count 0). Repeated back events do nothing here and are still consumed by the
			// return line.
			if (!TextUtils.isEmpty(houseDetailInfo.housetype)) {
				if (!(TextUtils.isEmpty(tv_house1.getText())
						|| TextUtils.isEmpty(tv_house2.getText())
						|| TextUtils.isEmpty(tv_house3.getText())
						|| TextUtils.isEmpty(tv_house4.getText())
						|| TextUtils.isEmpty(tv_house5.getText())
						|| TextUtils.isEmpty(tv_house6.getText())
						|| TextUtils.isEmpty(et_house.getText())
						|| TextUtils.isEmpty(tv_house8.getText())
						|| TextUtils.isEmpty(tv_house9.getText()) || TextUtils
						.isEmpty(tv_house10.getText()))) {
					if (houseDetailInfo.housetype.equals(housetype(tv_house1
							.getText().toString()))
							&& houseDetailInfo.roomtype.equals(roomtype(tv_house2
									.getText().toString()))
							&& houseDetailInfo.sroomNum.equals(tv_house3
									.getText().toString())
							&& houseDetailInfo.sBedNum.equals(tv_house4
									.getText().toString())
							&& houseDetailInfo.sBedType.equals(sBedType(tv_house5
									.getText().toString()))
							&& houseDetailInfo.sLiveManNum.equals(tv_house6
									.getText().toString())
							&& houseDetailInfo.txthouserarea.equals(et_house
									.getText().toString()) && sBedRoomNum()
							&& houseDetailInfo.wcType.equals(wcType(tv_house9
									.getText().toString()))
							&& houseDetailInfo.live.equals(lives(tv_house10
									.getText().toString())))
						finish();
					else
						Dialog();

				} else {
					Dialog();
				}
			} else {
				Dialog();
			}
		}
		// Returns true for the back key, so the default back handling never runs. The screen closes
		// only through finish() here or in Dialog(). Other keys get the default handling.
		return event.getKeyCode() == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/**
	 * 检查保存
	 **/
	private void Check() {

		// Validates in screen order and stops at the first empty field with a toast, so each tap
		// shows at most one message.
		if (TextUtils.isEmpty(tv_house1.getText())) {
			Toast.makeText(getApplicationContext(), "请选择房屋类型",
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(tv_house2.getText())) {
			Toast.makeText(getApplicationContext(), "请选择出租类型",
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(tv_house3.getText())) {
			Toast.makeText(getApplicationContext(), "请选择卧室数量",
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(tv_house4.getText())) {
			Toast.makeText(getApplicationContext(), "请选择床位数量",
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(tv_house5.getText())) {
			Toast.makeText(getApplicationContext(), "请选择床型",
					Toast.LENGTH_SHORT).show();
			return;
		}

		if (TextUtils.isEmpty(tv_house6.getText())) {
			Toast.makeText(getApplicationContext(), "请选择标准可住人数",
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(et_house.getText())) {
			Toast.makeText(getApplicationContext(), "请输入房间面积",
					Toast.LENGTH_SHORT).show();
			return;
		}
		// The area must be an integer from 1 to 2000 inclusive. "80" passes, while "0" and "2500"
		// show the range toast.
		if (Integer.parseInt(et_house.getText().toString()) > 2000
				|| Integer.parseInt(et_house.getText().toString()) < 1) {
			Toast.makeText(getApplicationContext(), "请输入1-2000以内数字",
					Toast.LENGTH_SHORT).show();
			return;
		}

		if (TextUtils.isEmpty(tv_house8.getText())) {
			Toast.makeText(getApplicationContext(), "请选择卫生间数量",
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(tv_house9.getText())) {
			Toast.makeText(getApplicationContext(), "请选择卫生间类型",
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(tv_house10.getText())) {
			Toast.makeText(getApplicationContext(), "请选择是否与房东同住",
					Toast.LENGTH_SHORT).show();
			return;
		}

		// Reached only when every field passes. The request itself runs in the task's background
		// step.
		new SaveTask().execute();
	}

	/*
	 * 保存信息
	 */
	private class SaveTask extends AsyncTask<Void, Void, ResultMessage> {
		/**
		 * Set by onCancelled(). doInBackground skips the request if it is already set, and
		 * onPostExecute ignores the result when it is set.
		 */
		private boolean isCancel;

		@Override
		protected void onPreExecute() {
			// Cancelling the loading dialog hides it and calls onCancelled() directly, which
			// cancels the task and sets isCancel.
			Common.showLoading(mContext, "数据加载中,请稍候...",
					new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							Common.cancelLoading();
							onCancelled();
						}
					});
		}

		@Override
		protected ResultMessage doInBackground(Void... params) {
			if (isCancel) {
				return null;
			}
			ResultMessage result = null;
			try {
				// Labels are converted to codes, and "30+" counts are sent as "30"; for example,
				// picking "30+" beds puts sBedNum=30. userid is read from the app's stored user
				// info.
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("messagename", "housenew");
				map.put("houseid", houseDetailInfo.houseid);
				map.put("userid", mApp.getUserInfo().result);
				map.put("housetype",
						housetype(tv_house1.getText().toString()));
				map.put("roomtype",
						roomtype(tv_house2.getText().toString()));

				if (tv_house3.getText().toString().equals("30+"))
					map.put("sroomNum", "30");
				else
					map.put("sroomNum", tv_house3.getText().toString());

				if (tv_house4.getText().toString().equals("30+"))
					map.put("sBedNum", "30");
				else
					map.put("sBedNum", tv_house4.getText().toString());

				map.put("sBedType",
						sBedType(tv_house5.getText().toString()));

				if (tv_house6.getText().toString().equals("30+"))
					map.put("sLiveManNum", "30");
				else
					map.put("sLiveManNum", tv_house6.getText().toString());

				map.put("txthouserarea", et_house.getText().toString());
				map.put("HouseAreaType", "1");

				// A bathroom count of "无" is sent as "0", the same value data() shows as "无".
				if (tv_house8.getText().toString().equals("无"))
					map.put("sBedRoomNum", "0");
				else if (tv_house8.getText().toString().equals("30+")) {
					map.put("sBedRoomNum", "30");
				} else
					map.put("sBedRoomNum", tv_house8.getText().toString());

				map.put("wcType",
						wcType(tv_house9.getText().toString()));
				map.put("live",
						lives(tv_house10.getText().toString()));

				// Any exception while building or sending the request leaves result null, which
				// onPostExecute reports as a connection failure.
				result = HttpApi.getBeanByPullXml(map, ResultMessage.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(ResultMessage result) {
			// If the task was canceled or the activity is finishing, this returns before hiding
			// the loading dialog or showing any toast.
			if (isCancel || isFinishing()) {
				return;
			}
			Common.cancelLoading();
			if (result != null) {
				// A result of "1" means success: the activity sets result code 100 for its caller
				// and closes. Any other result shows the returned message and keeps the screen
				// open.
				if ("1".equals(result.result)) {
					Common.createCustomToast(mContext, "保存成功");
					setResult(100);
					finish();
				} else {
					Common.createCustomToast(mContext, result.message);
				}
			} else {
				Common.createCustomToast(mContext, "网络连接失败，请稍后重试");
			}
		}

		@Override
		protected void onCancelled() {
			// Marks the task canceled and asks AsyncTask to cancel with interruption of a running
			// background step.
			super.onCancelled();
			cancel(true);
			isCancel = true;
		}
	}

	/**
	 * Shows a centered confirmation dialog. Its text says the input is unsaved when every field is
	 * filled, and incomplete when any is empty. The yes view closes the screen with a slide-right
	 * transition; the no view only dismisses the dialog.
	 */
	private void Dialog() {
		DisplayMetrics dm1 = getResources().getDisplayMetrics();
		float density = dm1.density;
		int width = getResources().getDisplayMetrics().widthPixels;
		final Dialog dialog = new Dialog(mContext, R.style.Theme_Light_Dialog);
		View view = LayoutInflater.from(mApp).inflate(
				R.layout.delete_house_dialog, null);
		TextView tv_delete_text = (TextView) view
				.findViewById(R.id.tv_delete_text);
		TextView tv_delete_yes = (TextView) view
				.findViewById(R.id.tv_delete_yes);
		TextView tv_delete_no = (TextView) view.findViewById(R.id.tv_delete_no);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// The dialog is as wide as the screen minus 30 dp. At 1080 px wide and density 3.0 that is
		// 1080 − 90 = 990 px.
		params.width = (int) (width - 30 * density);
		dialog.setContentView(view, params);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.show();

		if (!(TextUtils.isEmpty(tv_house1.getText())
				|| TextUtils.isEmpty(tv_house2.getText())
				|| TextUtils.isEmpty(tv_house3.getText())
				|| TextUtils.isEmpty(tv_house4.getText())
				|| TextUtils.isEmpty(tv_house5.getText())
				|| TextUtils.isEmpty(tv_house6.getText())
				|| TextUtils.isEmpty(et_house.getText())
				|| TextUtils.isEmpty(tv_house8.getText())
				|| TextUtils.isEmpty(tv_house9.getText()) || TextUtils
					.isEmpty(tv_house10.getText()))) {

			tv_delete_text.setText("您填写的信息还未保存，确定要返回吗？");
		} else {

			tv_delete_text.setText("您填写的信息不完整，确定要返回吗？");
		}
		tv_delete_yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
				dialog.dismiss();
			}
		});
		tv_delete_no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Maps a house type label to its request code; for example, "民宿" gives "13", and an unknown
	 * label gives "". The loaded record's housetype is compared against these same codes.
	 */
	private String housetype(String housetype) {
		return housetype.equals("公寓") ? "1" : housetype.equals("别墅") ? "2"
				: housetype.equals("民宿") ? "13" : housetype.equals("四合院") ? "14"
						: housetype.equals("旅馆") ? "16"
								: housetype.equals("活动场地") ? "36"
										: housetype.equals("农家院") ? "37"
												: housetype.equals("客栈") ? "38"
														: housetype.equals("其他") ? "19"
																: "";
	}

	/**
	 * Maps a rental type label to its code: "整套出租" gives "3", "单间出租" "1", "床位出租" "2", "客厅沙发" "4",
	 * and anything else "".
	 */
	private String roomtype(String roomtype) {
		return roomtype.equals("整套出租") ? "3" : roomtype.equals("单间出租") ? "1"
				: roomtype.equals("床位出租") ? "2"
						: roomtype.equals("客厅沙发") ? "4" : "";
	}

	/**
	 * Bed type labels map to "1" through "9" in the order of house5, so "无" gives "9". An unknown
	 * label gives "".
	 */
	private String sBedType(String sBedType) {
		return sBedType.equals("双人床") ? "1" : sBedType.equals("单人床") ? "2"
				: sBedType.equals("双层床") ? "3" : sBedType.equals("沙发床") ? "4"
						: sBedType.equals("折叠床") ? "5"
								: sBedType.equals("榻榻米") ? "6"
										: sBedType.equals("气垫床") ? "7"
												: sBedType.equals("水床") ? "8"
														: sBedType
																.equals("无") ? "9"
																: "";
	}

	/**
	 * "无卫生间" is not one of the house9 options. It appears only through data() or a bathroom count
	 * of "无", and it maps to "0".
	 */
	private String wcType(String wcType) {
		return wcType.equals("公共卫生间") ? "1"
				: wcType.equals("独立卫生间") ? "2"
						: wcType.equals("无卫生间") ? "0" : "";
	}

	/**
	 * Inverse of live(): "是" gives "1", "否" gives "2", and any other label gives "".
	 */
	private String lives(String live) {
		return live.equals("是") ? "1" : live.equals("否") ? "2" : "";
	}
}
