/*
 * Signs a user in with an email and password, or hands off to the Sina Weibo or QQ login helpers.
 * On success it stores the returned member in application-wide statics and shared preferences,
 * then closes. The login button checks both fields, picks the server base URL from a prefix on the
 * name, and starts LoginTask. LoginTask hides the keyboard, shows a cancellable loading dialog,
 * sends the password in the POST body and the name in the URL, and parses the XML reply into a
 * Member. onPause saves the typed name so that onResume can restore it ahead of the last stored
 * login name.
 */
package com.solvivo.travel;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;

import com.solvivo.travel.base.BaseActivity;
import com.solvivo.travel.base.TravelApplication;
import com.solvivo.travel.service.ChatService;
import com.solvivo.travel.service.NotificationService;
import com.solvivo.util.common.Common;
import com.solvivo.util.common.DataUtils;
import com.solvivo.util.common.NetManager;
import com.solvivo.util.common.NotificationUtils;
import com.solvivo.util.common.ShareUtils;
import com.solvivo.util.common.analytics.Analytics;
import com.solvivo.util.entity.Member;
import com.solvivo.weibo.qqweibo.QqOauth;
import com.solvivo.weibo.sinaweibo.SinaOauth2;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.util.HashMap;

public class LoginActivity extends BaseActivity {
    Button login_button;
    String email;
    String passWord;
    /**
     * Filled in onCreate; being public static, the value outlives this activity instance and is
     * replaced on every creation.
     */
    public static String imei = "";
    Button btn_register;
    private Button btn_sina;
    private Button btn_qq;

    /**
     * Set only when the QQ button is clicked and null until then, which is why onDestroy checks it
     * before releasing.
     */
    QqOauth QqOauth;
    private Context mContext;
    private EditText emailText, passwordText;
    private View passwordPair;
    public String mOpenId;
    public String mAccessToken;
    /**
     * Trimmed name typed before the last pause; when non-null it takes priority over the stored
     * login name in onResume.
     */
    private String temporaryUserName = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setView(R.layout.login);
        setTitleBar(1, "返回", "登录", "注册");
        mContext = this;
        emailText = (EditText) findViewById(R.id.EditName);
        passwordText = (EditText) findViewById(R.id.EditPassword);
        login_button = (Button) findViewById(R.id.ButtonLogin);
        btn_register = (Button) findViewById(R.id.btn_register);
        passwordPair = findViewById(R.id.PasswordPair);
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        imei = tm.getDeviceId();
        btn_qq = (Button) findViewById(R.id.btn_qq);
        // Both third-party buttons share the ClickListener class, which switches on the view id.
        btn_qq.setOnClickListener(new ClickListener());
        btn_sina = (Button) findViewById(R.id.btn_sina);
        btn_sina.setOnClickListener(new ClickListener());
        login_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                email = emailText.getText().toString();
                // 以"#$test"开头的用户名切换到测试服务器
                if (email.startsWith("#$test")) {
                    // replace removes every occurrence of the prefix and trim drops the spaces, so
                    // "#$test bob" becomes "bob".
                    email = email.replace("#$test", "").trim();
                    NetManager.URL_HEAD = "http://test.travel.example/";
                } else {
                    // URL_HEAD is a shared static, so each normal login resets any earlier switch
                    // to the test server.
                    NetManager.URL_HEAD = "http://travel.example/";
                }
                passWord = passwordText.getText().toString();
                // The check runs on untrimmed text; the values are trimmed only when put into the
                // map.
                if (Common.isNullOrEmpty(email) || Common.isNullOrEmpty(passWord)) {
                    Common.createCustomToast(mContext, "请输入用户名和密码！");
                    Animation shake = AnimationUtils.loadAnimation(LoginActivity.this, R.anim.shake);
                    passwordPair.startAnimation(shake);
                } else {
                    Analytics.trackEvent("游天下-1.4.0-登录页", "点击", "登录,1");
                    // LoginTask moves "pw" out of this map into the POST body, so only "mail"
                    // reaches the query URL.
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("mail", email.trim());
                    map.put("pw", passWord.trim());
                    new LoginTask().execute(map);
                }
            }
        });
        btn_register.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Analytics.trackEvent("游天下-1.4.0-登录页", "点击", "注册,1");
                startActivity(new Intent(LoginActivity.this, RegisterChoiceActivity.class));
                // Finishing here means the registration screen replaces this one instead of
                // stacking on top of it.
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.showPageView("登录");
        // 预填上次输入或登录过的用户名
        try {
            SharedPreferences preferences = mContext.getSharedPreferences("user_name", Context.MODE_PRIVATE);
            // A name typed before a pause is restored as-is, and focus moves to the password only
            // for a stored name. "-1" is the default that means no name has been stored. The catch
            // leaves the fields untouched on any failure.
            if (temporaryUserName != null) {
                emailText.setText(temporaryUserName);
            } else {
                String name = preferences.getString("user_name", "-1");
                if (!name.equals("-1")) {
                    emailText.setText(name);
                    passwordText.requestFocus();
                }
            }
        } catch (Exception e) {
        }
        // umeng分析
        MobclickAgent.onResume(this);
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    protected void handlerTitleBarEvent(int type) {
        // Type 1 closes the screen and type 0 opens registration, the same as the register button;
        // other values do nothing.
        if (type == 1) {
            finish();
        }
        if (type == 0) {
            Analytics.trackEvent("游天下-1.4.0-登录页", "点击", "注册,1");
            startActivity(new Intent(LoginActivity.this, RegisterChoiceActivity.class));
            finish();
        }
    }

    // 友盟分析；
    @Override
    protected void onPause() {
        super.onPause();
        // Only a non-blank name overwrites temporaryUserName, so clearing the field keeps the
        // previous value for onResume.
        if (!Common.isNullOrEmpty(emailText.getText().toString().trim())) {
            temporaryUserName = emailText.getText().toString().trim();
        }
        // umeng分析
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (QqOauth != null) {
            QqOauth.onDestroy();
        }
    }

    private class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // NetManager.isNet is a shared flag read here, not a fresh connectivity check; both
            // providers are blocked while it is false.
            if (!NetManager.isNet) {
                Common.createCustomToast(mContext, "请您先检查网络连接！");
                return;
            }
            switch (v.getId()) {
                case R.id.btn_sina:
                    Analytics.trackEvent("游天下-1.4.0-登录页", "点击", "新浪微博登录,1");
                    // The Sina helper is not kept, while the QQ helper is stored so that onDestroy
                    // can release it.
                    new SinaOauth2(LoginActivity.this);
                    break;
                case R.id.btn_qq:
                    Analytics.trackEvent("游天下-1.4.0-登录页", "点击", "QQ登录,1");
                    QqOauth = new QqOauth(LoginActivity.this);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Takes the mail/pw map and yields a Member, or null with mException set when the request or
     * parsing threw.
     */
    private class LoginTask extends AsyncTask<HashMap<String, String>, Void, Member> {
        private Exception mException;
        /**
         * Set by onCancelled; checked at the start of doInBackground and of onPostExecute, so a
         * late result is dropped.
         */
        private boolean isCancel;

        @Override
        protected void onPreExecute() {
            Common.hideSoftKeyBoard(LoginActivity.this);
            Common.showLoading(LoginActivity.this.mContext, "正在进行登录,请稍候...", new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    Common.cancelLoading();
                    // Dismissing the loading dialog calls onCancelled directly, which marks the
                    // task cancelled.
                    onCancelled();
                }
            });
        }

        @Override
        protected Member doInBackground(HashMap<String, String>... params) {
            if (isCancel) {
                return null;
            }
            HashMap<String, Object> body = new HashMap<String, Object>();
            // remove also strips the password from params[0] before buildUrl. For example,
            // {mail=a, pw=b} gives a URL carrying mail=a and a body of {pw=b}.
            body.put("pw", params[0].remove("pw"));
            String url = NetManager.buildUrl("yl.ashx", params[0]);
            Member member = null;
            try {
                InputStream is = NetManager.uploadPostFileStream(url, body);
                member = DataUtils.getBeanByPullXml(is, "login", Member.class);
            } catch (Exception e) {
                e.printStackTrace();
                mException = e;
                return null;
            }
            return member;
        }

        @Override
        protected void onPostExecute(final Member result) {
            super.onPostExecute(result);
            // No UI work happens once the task is cancelled or the activity is finishing.
            if (isCancel || isFinishing()) {
                return;
            }
            Common.cancelLoading();
            if (result != null) {
                // "-1" and "0" both produce the wrong-credentials toast; any other value is taken
                // as the user id and stored as UID.
                if ("-1".equals(result.result)) {
                    Common.createCustomToast(mContext, "用户名或密码错误！");
                } else if (!"0".equals(result.result)) {
                    TravelApplication.UID = result.result;
                    TravelApplication.PRE_EAMIL = result.mail;
                    TravelApplication.member = result;
                    TravelApplication.VERIFYCODE = result.verify;
                    ShareUtils shareUtils = new ShareUtils(mContext);
                    shareUtils.setShareForLoginInEntry("user_info", result);
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("user_name", emailText.getText().toString().trim());
                    shareUtils.setShareForMap("user_name", map);
                    // 检查uid是否改变，决定是否启动通知服务
                    SharedPreferences notification_setting = mContext.getSharedPreferences("notifi",
                            MODE_PRIVATE);
                    // The notification service starts for a different user no matter what isOpen
                    // holds, and for the same user only when isOpen is true. Example: prev "42",
                    // UID "42", isOpen false gives no start; UID "7", or prev null, gives a start.
                    String prev = notification_setting.getString("uid", null);
                    boolean isOpen = mContext.getSharedPreferences("notifi", MODE_PRIVATE).getBoolean("isOpen", false);
                    if (TravelApplication.UID.equals(prev)) {
                        if (isOpen) {
                            Intent intentservice = new Intent(mContext, NotificationService.class);
                            startService(intentservice);
                        }
                    } else {
                        Intent intentservice = new Intent(mContext, NotificationService.class);
                        startService(intentservice);
                    }
                    // 未连接时重启聊天服务，然后离开本页面
                    try {
                        // Stopping before starting makes the chat service begin fresh; any
                        // exception is ignored so that finish still runs.
                        if (!ChatService.isConnect) {
                            ChatService.isConnect = false;
                            stopService(new Intent(mContext, ChatService.class));
                            startService(new Intent(mContext, ChatService.class));
                        }
                    } catch (Exception e) {
                    }
                    // The screen closes only on a successful login; the error branches leave it
                    // open for another try.
                    finish();
                } else {
                    Common.createCustomToast(mContext, "用户名或密码错误！");
                }
            } else {
                // A null result means the request threw or the parser returned null; in the second
                // case mException is null.
                NotificationUtils.ToastReasonForFailure(mContext, mException);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Besides asking AsyncTask to cancel, the flag lets doInBackground and onPostExecute
            // bail out.
            this.cancel(true);
            isCancel = true;
        }
    }
}
