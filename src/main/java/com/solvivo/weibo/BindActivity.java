/*
 * Lets a user signed in through a third-party account attach it to a site account, on a two-page
 * ViewPager. Page 0 binds by phone number plus an SMS code, and page 1 binds by existing username
 * and password. A single click listener serves the tabs and the buttons on both pages, checks the
 * input and launches an AsyncTask for the code request or the chosen bind. A successful code
 * request starts CountThread, whose messages to handler count the send button down and re-enable
 * it. A successful bind stores the returned Member with mApp.setUserInfo and closes the activity.
 */
package com.solvivo.weibo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.solvivo.travel.BaseActivity;
import com.solvivo.travel.R;
import com.solvivo.travel.UtilsVar;
import com.solvivo.travel.entity.Member;
import com.solvivo.travel.net.Apn;
import com.solvivo.travel.net.HttpApi;
import com.solvivo.travel.net.NetUtils;
import com.solvivo.travel.util.Common;
import com.solvivo.travel.util.NotificationUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * QQ或微博用户 绑定游天下账号
 * 
 * 
 */
public class BindActivity extends BaseActivity {
	private ViewPager vp_contents;
	/**
	 * Only the array length is read, so the pager has two pages.
	 */
	private String[] pages = { "非会员", "会员登录" };
	private RadioButton radio_regist, radio_login;
	/**
	 * These page-0 views, like those of page 1, are assigned in BindAdapter.instantiateItem, so
	 * they stay null until that page has been built.
	 */
	EditText et_phonenumber, et_code;
	private EditText et_account, et_password;
	private ImageView iv_scroll_bar_1, iv_scroll_bar_2;
	private Button btn_submit, btn_bind;
	private TextView tv_bind;
	TextView send;
	private LayoutInflater inflater;
	/**
	 * oauthId, photo, nickName and bind come from the launching intent; bindtype, mail and pwd are
	 * set by the click listener just before a task runs.
	 */
	private String oauthId, photo, nickName, bind, bindtype, mail, pwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_bind_account, LAYOUT_TYPE_HEADER);
		setHeaderBar("绑定游天下账号");
		inflater = LayoutInflater.from(mContext);
		// initDatas runs before the adapter is set because instantiateItem reads bind to choose
		// the page-1 prompt.
		initDatas();
		initView();
		vp_contents.setAdapter(new BindAdapter());
		vp_contents.setOnPageChangeListener(pageChangeListener);// viewPager监听

		radio_regist.setOnClickListener(listener);
		radio_login.setOnClickListener(listener);
	}

	private void initView() {
		vp_contents = (ViewPager) findViewById(R.id.vp_contents);
		iv_scroll_bar_1 = (ImageView) findViewById(R.id.iv_scroll_bar_1);
		iv_scroll_bar_2 = (ImageView) findViewById(R.id.iv_scroll_bar_2);
		radio_regist = (RadioButton) findViewById(R.id.radio_regist);
		radio_login = (RadioButton) findViewById(R.id.radio_login);
	}

	private void initDatas() {
		oauthId = this.getIntent().getStringExtra("oauthId");
		photo = this.getIntent().getStringExtra("photo");
		nickName = this.getIntent().getStringExtra("nickName");
		bind = this.getIntent().getStringExtra("bind");
	}

	// 监听ViewPager的切换，选中页对应的标签高亮并显示其滚动条，另一标签保持灰色
	ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			// The selected tab is colored with bg_header and shows its scroll bar, while the other
			// is grayed and hides its own.
			if (position == 0) {
				radio_regist.setTextColor(getResources().getColor(R.color.bg_header));
				radio_login.setTextColor(getResources().getColor(R.color.text_color_gray));
				iv_scroll_bar_1.setVisibility(View.VISIBLE);
				iv_scroll_bar_2.setVisibility(View.INVISIBLE);
			} else if (position == 1) {
				radio_regist.setTextColor(getResources().getColor(R.color.text_color_gray));
				radio_login.setTextColor(getResources().getColor(R.color.bg_header));
				iv_scroll_bar_1.setVisibility(View.INVISIBLE);
				iv_scroll_bar_2.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	};
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.radio_regist:
				vp_contents.setCurrentItem(0);
				break;
			case R.id.radio_login:
				vp_contents.setCurrentItem(1);
				break;
			case R.id.btn_submit:

				if (TextUtils.isEmpty(et_phonenumber.getText())) {
					Toast.makeText(BindActivity.this, "请填写手机号", Toast.LENGTH_SHORT).show();
					return;
				}
				if (!Common.isPhoneNumberValid(et_phonenumber.getText().toString())) {
					Toast.makeText(BindActivity.this, "请输入正确手机号", Toast.LENGTH_SHORT).show();
					return;
				}
				if (TextUtils.isEmpty(et_code.getText())) {
					Toast.makeText(BindActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
					return;
				}
				// An empty code has already returned above, so this branch only rejects codes
				// longer than 10 characters, e.g. an 11-character entry.
				if (TextUtils.isEmpty(et_code.getText()) || et_code.getText().length() > 10) {
					Toast.makeText(BindActivity.this, "验证码错误", Toast.LENGTH_SHORT).show();
				} else {
					pwd = "";
					bindtype = "1";
					new nonmemberBindTask().execute();
				}
				break;
			case R.id.btn_bind:
				// Both fields are trimmed, so input made only of spaces counts as empty.
				mail = et_account.getText().toString().trim();
				pwd = et_password.getText().toString().trim();
				bindtype = "2";
				// Checks run in order (name, then empty password, then Common.isLegalPassword),
				// and only the first failure is shown.
				if (Common.isNullOrEmpty(mail)) {
					Common.createCustomToast(mContext, "请您输入用户名");
					et_account.requestFocus();
				} else if (Common.isNullOrEmpty(pwd)) {
					Common.createCustomToast(mContext, "密码不能为空");
				} else if (!Common.isLegalPassword(pwd)) {
					Common.createCustomToast(mContext, "密码由5-18位的数字,字母组成");
				} else {
					new BindTask().execute();
				}
				break;
			case R.id.send:
				// The number is checked again here before the code request is sent.
				if (!Common.isPhoneNumberValid(et_phonenumber.getText().toString())) {
					Toast.makeText(BindActivity.this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
					return;
				}
				new GetCheckCodeTask().execute();
				break;
			default:
				break;
			}

		}
	};

	@Override
	public void onBackPressed() {
		// Back does not leave at once; finish runs only on the positive button of this dialog.
		new AlertDialog.Builder(mContext).setTitle("提示").setMessage("还有一步就完成绑定了，是否放弃绑定？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).show();
	}

	private class BindAdapter extends PagerAdapter {

		@Override
		public int getCount() {

			return pages.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {

			// instantiateItem returns the page view itself, so identity is enough to match them.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removing the view lets a later instantiateItem add a freshly inflated page, which
			// also rebinds the page's fields to the new views.
			container.removeView((View) object);
			super.destroyItem(container, position, object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view;
			if (position == 0) {
				view = inflater.inflate(R.layout.member_bind_regist, null);
				et_phonenumber = (EditText) view.findViewById(R.id.et_phonenumber);
				et_code = (EditText) view.findViewById(R.id.et_code);
				send = (TextView) view.findViewById(R.id.send);
				et_phonenumber.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {

					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {
						// Exactly 11 characters turns send blue and clickable (once no countdown
						// runs), and any other length grays it out.
						if (s.length() == 11) {
							send.setBackgroundResource(R.drawable.bg_blue_rectangle_rounded);
							// While a countdown thread is alive the button stays unclickable, even
							// at 11 characters.
							send.setClickable(countThread == null || !countThread.isAlive());
						} else {
							send.setBackgroundResource(R.drawable.bg_gray_rectangle_rounded);
							send.setClickable(false);
						}
					}
				});
				btn_submit = (Button) view.findViewById(R.id.btn_submit);
				send.setOnClickListener(listener);
				btn_submit.setOnClickListener(listener);
			} else if (position == 1) {
				view = inflater.inflate(R.layout.member_bind_login, null);
				et_account = (EditText) view.findViewById(R.id.et_account);
				et_password = (EditText) view.findViewById(R.id.et_password);
				btn_bind = (Button) view.findViewById(R.id.btn_bind);
				tv_bind = (TextView) view.findViewById(R.id.tv_bind);
				btn_bind.setOnClickListener(listener);
				// For any other value of bind, the layout's own text is left unchanged.
				if ("QQ".equals(bind)) {
					tv_bind.setText("请输入您的游天下账号和密码，与QQ绑定");
				} else if ("sina".equals(bind)) {
					tv_bind.setText("请输入您的游天下账号和密码，与新浪微博绑定");
				}
			} else {
				// Only positions 0 and 1 occur, since getCount returns 2.
				view = new View(mContext);
			}
			container.addView(view);
			return view;
		}
	}

	// 注册发送验证码
	private class GetCheckCodeTask extends AsyncTask<Void, Void, String> {
		private Exception mException;
		private boolean isCancel;

		protected void onPreExecute() {
			Common.showLoading(mContext, "请稍候...", new DialogInterface.OnCancelListener() {

				public void onCancel(DialogInterface dialog) {
					Common.cancelLoading();
					onCancelled();
				}
			});
		};

		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			try {
				// LinkedHashMap keeps the parameters in insertion order.
				Map<String, String> valuePairs = new LinkedHashMap<String, String>();
				valuePairs.put("telephone", et_phonenumber.getText().toString());
				valuePairs.put("verifytype", "3");
				valuePairs.put("telcode", "44_86");
				valuePairs.put("messagename", "sendcode");
				result = HttpApi.getString(valuePairs);
			} catch (Exception e) {
				e.printStackTrace();
				mException = e;
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			Common.cancelLoading();
			// A null or empty result is treated as failure, and the stored exception is used to
			// explain it.
			if (!Common.isNullOrEmpty(result)) {
				// A result field of "1" means the code was sent: send is locked and a 60-second
				// countdown begins, while any other value shows the server's message.
				if ("1".equals(Common.getRegText(result, "result"))) {
					Common.createCustomToast(mContext, "验证码已经发送到您的手机");
					send.setClickable(false);
					countThread = new CountThread(60);
					countThread.start();
				} else {
					Common.createCustomToast(mContext, Common.getRegText(result, "message"));
				}
			} else {
				NotificationUtils.ToastReasonForFailure(mContext, mException);
			}
		}
	}

	/**
	 * Handler() binds to the looper of the thread that builds the activity, so CountThread's
	 * messages update send on that thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// arg1 of 0 or more shows the seconds left, e.g. 59 becomes "59S"; -1 restores the
			// label and makes send clickable again.
			if (msg.arg1 > -1) {
				send.setText(msg.arg1 + "S");
			} else {
				send.setText("获取验证码");
				send.setClickable(true);
			}
		}
	};

	private CountThread countThread;

	@Override
	protected void onDestroy() {
		if (countThread != null) {
			// Interrupting makes CountThread return without posting further messages.
			countThread.interrupt();
		}
		super.onDestroy();
	}

	// 倒计时
	private class CountThread extends Thread {
		int cutdowntime;

		CountThread(int count) {
			cutdowntime = count;
		}

		@Override
		public void run() {

			// Starting from 60, each second posts the decremented value, so 59 down to 0, then -1
			// after the loop; an interrupt returns before -1 is sent.
			while (cutdowntime > 0) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					return;
				}
				cutdowntime--;
				// A new Message is built for each post because a sent Message cannot be sent
				// again.
				Message msg = new Message();
				msg.arg1 = cutdowntime;
				handler.sendMessage(msg);
			}
			Message msg = new Message();
			msg.arg1 = -1;
			handler.sendMessage(msg);
		}
	}

	/**
	 * 第三方账号非会员绑定（手机号加验证码）
	 */
	private class nonmemberBindTask extends AsyncTask<String, Void, Member> {
		private Exception mException;
		private boolean isCancel;

		@Override
		protected void onPreExecute() {
			Common.hideSoftKeyBoard(BindActivity.this);
			Common.showLoading(mContext, "正在绑定账号,请稍候...", new DialogInterface.OnCancelListener() {

				public void onCancel(DialogInterface dialog) {
					Common.cancelLoading();
					// After cancel(true), AsyncTask skips onPostExecute, so no result is applied.
					nonmemberBindTask.this.cancel(true);
				}
			});
		}

		@Override
		protected Member doInBackground(String... values) {

			try {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("cellphonenumber", et_phonenumber.getText().toString());
				params.put("yanzhengma", et_code.getText().toString());
				params.put("oauthid", oauthId);
				params.put("bindtype", "1");
				params.put("photo", photo);
				params.put("nickname", nickName);
				params.put("telcode", "44_86");
				params.put("isforeign", "1");
				params.put("mac", Apn.getMac());
				params.put("ip", NetUtils.getIpAddress());
				params.put("jing", UtilsVar.LOCATION_X);
				params.put("wei", UtilsVar.LOCATION_Y);
				params.put("messagename", "BindNew");

				return HttpApi.getBeanByPullXml(params, Member.class);
			} catch (Exception e) {
				e.printStackTrace();
				mException = e;
				return null;
			}
		}

		@Override
		protected void onPostExecute(Member result) {
			super.onPostExecute(result);
			Common.cancelLoading();
			if (result != null) {
				// "1" means the bind succeeded; the Member is stored with its result field
				// replaced by uid, and icon ends up equal to photo.
				if ("1".equals(result.result)) {
					result.result = result.uid;
					if (TextUtils.isEmpty(result.icon) || !result.icon.equals(photo)) {
						result.icon = photo;
					}
					mApp.setUserInfo(result);

					finish();
				} else {
					Common.createCustomToast(mContext, result.message);
				}
			} else {
				NotificationUtils.ToastReasonForFailure(mContext, mException);
			}
		}

	}

	/**
	 * 绑定已有用户
	 */
	private class BindTask extends AsyncTask<String, Void, Member> {
		private Exception mException;
		private boolean isCancel;

		@Override
		protected void onPreExecute() {
			Common.hideSoftKeyBoard(BindActivity.this);
			Common.showLoading(mContext, "正在绑定账号,请稍候...", new DialogInterface.OnCancelListener() {

				public void onCancel(DialogInterface dialog) {
					Common.cancelLoading();
					onCancelled();// 取消调用onPostExecute
				}
			});
		}

		@Override
		protected Member doInBackground(String... values) {
			// Returns null without a request when onCancelled has already run.
			if (isCancel) {
				return null;
			}
			try {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("oauthid", oauthId);
				params.put("bindtype", bindtype);
				params.put("username", mail);
				params.put("password", pwd);
				params.put("photo", photo);
				params.put("nickname", nickName);
				params.put("mac", Apn.getMac());
				params.put("ip", NetUtils.getIpAddress());
				params.put("jing", UtilsVar.LOCATION_X);
				params.put("wei", UtilsVar.LOCATION_Y);
				params.put("messagename", "OpenIDBind");

				return HttpApi.postBeanByPullXml(params, Member.class);
			} catch (Exception e) {
				e.printStackTrace();
				mException = e;
				return null;
			}
		}

		@Override
		protected void onPostExecute(Member result) {
			super.onPostExecute(result);
			// A cancelled task, or one finishing after the activity began closing, leaves the
			// result unused.
			if (isCancel || isFinishing()) {
				return;
			}
			Common.cancelLoading();
			if (result != null) {
				// "-1" means wrong credentials and "0" carries a server message; any other value
				// is taken as success.
				if ("-1".equals(result.result)) {
					Common.createCustomToast(mContext, "用户名或密码错误！");
				} else if ("0".equals(result.result)) {
					Common.createCustomToast(mContext, result.message);
				} else {
					mApp.setUserInfo(result);

					finish();
				}
			} else {
				NotificationUtils.ToastReasonForFailure(mContext, mException);
			}
		}

		/**
		 * Besides cancelling the task, this sets isCancel, which both doInBackground and
		 * onPostExecute check.
		 */
		protected void onCancelled() {
			super.onCancelled();
			cancel(true);
			isCancel = true;
		};
	}
}
