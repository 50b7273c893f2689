/*
 * Runs one chat conversation, one-to-one or group, identified by chat.user_key. onCreate builds
 * the views and listeners and reads the conversation from the intent. onResume calls switchChat,
 * which clears the list and loads pages from ChatDbManager on worker threads; the results come
 * back to the main thread through handler as message codes. An outgoing message goes from a
 * Command into the local database and the list, then through an HTTP check in MessageSendAsyncTask
 * before the socket send, and a delayed thread marks it failed if the database still reports it
 * so. Incoming messages arrive through an Observer that is registered in onResume and removed in
 * onPause; the activity also handles hold-to-talk recording, voice playback routed by the
 * proximity sensor, quick replies, emoji and a house card.
 */
package com.calderel.zxchat.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.solvivo.chat.comment.R;
import com.calderel.zxchat.adapter.BaseListAdapter;
import com.calderel.zxchat.adapter.ChatContactAdapter;
import com.calderel.zxchat.chatmanager.tools.ChatFileCacheManager;
import com.calderel.zxchat.chatmanager.tools.Tools;
import com.calderel.zxchat.chatmanager.tools.ZxChat;
import com.calderel.zxchat.comment.ChatInit;
import com.calderel.zxchat.comment.manage.ChatManager;
import com.calderel.zxchat.comment.manage.ZxChatUtilsLog;
import com.calderel.zxchat.comment.manage.net.ChatHttp;
import com.calderel.zxchat.entity.ImChatGroup;
import com.calderel.zxchat.entity.ImChatGroupMember;
import com.calderel.zxchat.entity.ImContact;
import com.calderel.zxchat.entity.ParsedURLInfo;
import com.solvivo.travel.entity.ShareInfo;
import com.calderel.zxchat.entity.SolviVoIMTempContact;
import com.calderel.zxchat.entity.ZxChatUserInfo;
import com.solvivo.fileoption.FilePostDown;
import com.calderel.zxchat.manager.ChatDbManager;
import com.calderel.zxchat.manager.ImDbManager;
import com.calderel.zxchat.manager.image.ImageUtils;
import com.calderel.zxchat.utils.AudioSystenClass;
import com.calderel.zxchat.utils.ZxChatStringUtils;
import com.calderel.zxchat.utils.ZxChatUtils;
import com.solvivo.voicerecord.VoiceDecoder;
import com.solvivo.voicerecord.VoiceEncoder;
import com.calderel.zxchat.widget.BottomPopWindow;
import com.calderel.zxchat.widget.EmojiView;
import com.calderel.zxchat.widget.PopWindow;
import com.calderel.zxchat.widget.PopWindow_5s;
import com.calderel.zxchat.widget.SolvivoDialog;
import com.calderel.zxchatz.command.Command;
import com.calderel.zxchatz.command.CommandControl;
import com.calderel.zxchatz.command.basechatgridview.BaseChatGridItemView;
import com.calderel.zxchatz.command.basechatitem.BaseChatItemView;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements OnItemClickListener for the message-type grid gv_message_type_more and
 * SensorEventListener for the proximity sensor that moves voice playback between the speaker and
 * the earpiece.
 */
@SuppressLint("NewApi")
public class ChatActivity extends BaseActivity implements
		OnItemClickListener, SensorEventListener {

	public static final int IV_CHAT_PIC = 1;
	public static final int IV_CHAT_RECORD_VIDEO = 2;

	private ZxChatUserInfo userInfo;
	/**
	 * Request codes for started activities. onActivityResult tests only SELECT_REMIND by name; any
	 * other non-zero code that comes back with RESULT_OK is passed to the grid Command that was
	 * picked last.
	 */
	private final int CAPTURE = 200;
	private final int PICTURE = 201;
	private final int TAKE_VIDEO = 202;
	private final int PICK_VIDEO = 203;
	private final int MAX_VIDEO_SIZE = 5;
	private final int BIG_PORTRAIT = 204;
	private final int SMALL_PORTRAIT = 205;
	private final int PICK_HOUSE = 206;
	private final int SELECT_REMIND = 207;// 群聊@选择一个人时的requestCode

	/**
	 * Fling thresholds checked in GestureListener.onFling: more than 25 px of vertical travel and
	 * more than 90 px/s of vertical speed.
	 */
	private static final int SWIPE_MIN_DISTANCE_Y = 25;
	private static final int SWIPE_THRESHOLD_VELOCITY = 90;

	protected PopWindow_5s mPopWindow_5s;

	/**
	 * Static reference to the voice message that is playing now. onSensorChanged reads it to
	 * restart playback after the audio route changes.
	 */
	public static ZxChat yuyinChat;

	private ImageView iv_header;
	private ImageButton ib_chat_add;

	private View ll_header_left;
	View ll_header_right;

	private ImageButton ib_chat_fastreply;

	private ImageButton ib_chat_emoji;
	private Button btn_sub;

	private Button btn_chat_list_voice_btn_word;// 改变说话方式切换的按钮
	private View fl_chat_list_voice_btn, ll_chatting_word;// 显示说话框的按钮布局

	public EditText et_keywored;
	private ListView lv, lv_chat_fastreply;
	ListView lv_pop_top;
	private LinearLayout ll_chat_fastreply;
	private LinearLayout ll_chat_fastreply_contents;
	public LinearLayout.LayoutParams params;
	private TextView tv_chat_add_fastreply;
	private ChatMsgViewAdapter adapter;
	private RelativeLayout rl_chat;
	private RelativeLayout rl_head;
	private EmojiView emojiview;
	View pop_text_action;
	private MessageTypeMoreAdapter messageTypeMoreAdapter;

	private View pop_top, rl_bottom, customFastreply;
	private PopupWindow mPopViewTop;
	public View pop_pic_action;
	public PopupWindow mPopPicAction;

	public TextView mOpedTextView;
	public PopupWindow mCopyPopTextAction;
	private PopupWindow mPastePopTextAction;
	int mScreenWidth, mScreenHeight;
	public int currentPosition;

	private String mostMsg;
	private PopWindow mPopWindow;

	private int viiceSize;
	private int voiceTime;
	/**
	 * Touch Y at press and at the latest move on the talk button. A slide upward of more than 2.5
	 * button heights moves the recording into state 2, the cancel state.
	 */
	private float Y1;
	private float Y2;
	/**
	 * Handler codes for a failed recording: the file is missing (PERMISSION) or the file has zero
	 * length (SYSTEM). Their values must stay apart from the other codes that share handler.
	 */
	public static final int C_VOICE_RECORD_FAIL_BY_PERMISSION = 0x10000001;
	public static final int C_VOICE_RECORD_FAIL_BY_SYSTEM = 0x10000002;
	boolean isdraft;

	/**
	 * Page counter for C_CHAT_REQ. At 0 the loaded page replaces list; above 0 the page is
	 * inserted at the front. switchChat resets it to 0, and it goes up after each page.
	 */
	public static Integer PAGE_INDEX = 0;

	private boolean have_num;

	/**
	 * Height of lv at the previous layout pass. The global layout listener compares the new height
	 * with it to see whether the list shrank, for example when the keyboard opened, or grew.
	 */
	private int lvheight;

	Command currentSelectedGridCommandEntity;

	// 电话的隐藏和显示
	private boolean ll_start_more = false;
	/**
	 * Set by a fling. The layout listener then only clears the two flags on the next pass, so the
	 * fling's choice for ll_call is not overridden by that pass.
	 */
	private boolean ll_list_more = false;

	private ChatDbManager chatDbManager;
	public ImDbManager imDbManager;
	private String fromNickName, fromwhere;
	public String onLine = "0";

	public String group_id, group_name;
	private ImChatGroupMember member;// 关于此人的信息
	private Boolean isFromNotify = false;
	Timer mTimer;
	Timer mTimerAddView;

	/**
	 * 窗体的文本信息
	 */
	TextView tv_addview, tv_head, tv_new_message;
	public ClipboardManager mTextClipboardManager = null;
	private boolean isAtBottom = true;
	public ArrayList<String> remindName = new ArrayList<String>();
	int state;
	private boolean isMsgSend = false;
	/**
	 * Both stay at -1 until the first idle scroll records the first visible row and its top
	 * offset. Page loads and layout changes use them to restore the position, or fall back to a
	 * fixed row when they are unset.
	 */
	private int scrollPos = -1;
	private int scrollTop = -1;
	private String sendtowhere;
	private String cardMsg;
	private SharedPreferences replysf;

	/**
	 * Id cursor passed to getChatList. It starts at 10000000 and is reset there by switchChat.
	 * Each loaded page sets it to the _id of its first row, so the next page request starts from
	 * there and is prepended.
	 */
	long _id = 10000000L;
	boolean isNextPage = false;
	boolean isFromNotifc = false;
	private GestureDetector mGesture;

	private int flag;
	View num_line;
	protected int stop;
	private String successed;
	private boolean StateWordVoice = false;

	/**
	 * Binds the house card. A tap opens the house-detail activity supplied by ChatManager's
	 * activity style, with the current houseid as the extra.
	 */
	void initHouse() {
		ll_house = (LinearLayout) findViewById(R.id.ll_house);
		ll_house.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(ChatActivity.this,
						ChatManager.getInstance().getActivityStyle()
								.getHouserDetailActivity()).putExtra(
						"houseid", houseid));
			}
		});
		rl_house_no = (RelativeLayout) findViewById(R.id.rl_house_no);
		rl_house_yes = (RelativeLayout) findViewById(R.id.rl_house_yes);
		house_refresh = (ImageView) findViewById(R.id.house_refresh);
		house_refresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				refreshHouse();
			}
		});
		house_pic = (ImageView) findViewById(R.id.house_pic);
		house_title = (TextView) findViewById(R.id.house_title);
		house_address = (TextView) findViewById(R.id.house_address);
		house_price = (TextView) findViewById(R.id.house_price);
		// The card is filled only when the refreshHouse broadcast arrives; refreshHouseReceiver
		// reads the house fields from that intent.
		registerReceiver(new refreshHouseReceiver(), new IntentFilter(
				"com.solvivo.travel.refreshHouse"));
		// With an empty houseid no request is made, and the card stays in its layout state.
		if (!TextUtils.isEmpty(houseid))
			refreshHouse();
	}

	/**
	 * Calls invoke(null, houseid) on the object returned by the activity style's
	 * getHouseDetailInfo. Any exception's message is shown as a long toast rather than thrown.
	 */
	void refreshHouse() {
		try {
			ChatManager.getInstance().getActivityStyle().getHouseDetailInfo().invoke(null,houseid);
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The order of steps matters here: views exist before listeners are attached, the observer is
	 * built before onResume registers it, and getChatFromIntent runs after initViews because it
	 * may write draft text into et_keywored.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zxchat_chat);
		houseid = getIntent().getStringExtra("houseid");

		userInfo = ChatInit.getUserInfo();
		replysf = mContext.getSharedPreferences("fast_reply",
				Context.MODE_PRIVATE);
		if (chatDbManager == null)
			chatDbManager = new ChatDbManager(mContext);
		// initViews also sets header_add_lin, which registerListener uses right after, so the two
		// calls must stay in this order.
		initViews();
		registerListener();
		observer = new Observer() {
			@Override
			public void update(Observable observable, Object data) {
				ZxChat tempChat = (ZxChat) data;
				// The send-error marker is not tied to the open conversation; it only forces the
				// list to redraw through C_NOT_IM_SEND_FAIL.
				if ("NOT_IM_SEND_ERROR_MSG".equals(tempChat.command)) { // 不是商信或非好友发消息失败了
					handler.sendEmptyMessage(C_NOT_IM_SEND_FAIL);
					return;
				}
				// Messages for other conversations are ignored. A match reloads the last stored
				// message for this user_key.
				if (tempChat != null
						&& ZxChatStringUtils.equals(chat.user_key,
								tempChat.user_key)) {
					refresh((ZxChat) data);
				}
			}

		};
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

		// showChatpop runs again in onResume, so quick replies edited in ChatFastReplyEditActivity
		// show up after returning.
		showChatpop();
		Intent intent = getIntent();
		getChatFromIntent(intent);
		if ("com.solvivo.intent.chat.refreshs.youtx".equals(getIntent()
				.getAction()))
			isFromNotifc = true;
		registerBroadcast();
		//使用AudioManager类调节扬声器与听筒
		audioManager.setMode(AudioManager.MODE_NORMAL);
		// Playback starts in normal mode on the speaker; onSensorChanged switches to the earpiece
		// when something is near.
		AudioSystenClass.setSpeakerOn();
		initHouse();
	}

	/**
	 * Playback state shared by switchPicture, mHandler and onSensorChanged. voiceAnimStep is the
	 * next frame index, 0 to 2, sent as Message.what; voiceRemainSeconds and voiceIsComMsg mirror
	 * the arg1 and arg2 of the last tick.
	 */
	boolean isStartVoice = false;
	private int voiceAnimStep = 0;
	private int voiceRemainSeconds = 0;
	private int voiceIsComMsg = 0;
	/** 说话的OBVIEW* */
	ImageView lastImageView;
	Integer lastIsComMsg;
	private String touchId = "";
	private SensorManager mSensorManager;
	private Sensor mSensor;
	private AudioManager audioManager;
	public boolean sensorChangeState = true;
	public VoiceDecoder voiceDecoder;
	/** 发送的语音文件路径 */
	private String cVoiceFilePath = "";
	private VoiceEncoder voiceEncoder;

	View ll_call;

	public BottomPopWindow bottomPopWindow;

	LinearLayout ll_house;

	RelativeLayout rl_house_no, rl_house_yes;
	ImageView house_refresh;
	ImageView house_pic;
	TextView house_title;
	TextView house_address;
	TextView house_price;
	String houseid;

	/**
	 * Reuses this instance for a new conversation. The chat list itself is rebuilt in onResume,
	 * which follows onNewIntent.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		FilePostDown.currentChatActivity = this;
		if ("com.solvivo.intent.chat.refreshs.youtx".equals(intent.getAction())) {
			isFromNotifc = true;
			chat = (ZxChat) intent.getSerializableExtra("message");
		}
		getChatFromIntent(intent);
		refreshHouse();
	}

	protected void onStart() {
		super.onStart();
	}

	/**
	 * Registration here pairs with onPause: the observer and the proximity listener are active
	 * only while the activity is in the foreground. switchChat reloads the whole conversation on
	 * each resume.
	 */
	protected void onResume() {
		super.onResume();
		ChatManager.getInstance().getChatMsgManager().addObserver(observer);
		FilePostDown.currentChatActivity = this;
		ll_header_right.setVisibility(View.VISIBLE);
		ib_chat_add.setBackgroundResource(R.drawable.zxchat_chat_bottom_add);
		switchChat();
		// 底部添加按钮
		initMessageTypeMore();
		mSensorManager.registerListener(this, mSensor,
				SensorManager.SENSOR_DELAY_NORMAL);
		showChatpop();
	}

	/**
	 * Builds the recording popups from the screen width and reloads quick replies off the main
	 * thread. For a width of 1080, PopWindow gets 540 and 486, and PopWindow_5s gets 540 and 108.
	 */
	private void showChatpop() {

		WindowManager wwm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		int w = wwm.getDefaultDisplay().getWidth();
		// New popup objects are created on every call, including each onResume.
		mPopWindow = new PopWindow(this, null, w / 2, w / 2 - w / 20);
		mPopWindow_5s = new PopWindow_5s(this, null, w / 2, w / 10);
		list_bottom.clear();
		new Thread(new Runnable() {
			public void run() {
				String[] mFastreplys = null;
				final List<String> replies = new ArrayList<String>();
				// The stored value is split on '|'. A missing key gives three built-in replies; a
				// key that is present but empty gives an empty list, which hides the panels in
				// C_POP_BOTTOM.
				if (replysf.contains("reply_strings")) {
					String reply_strings = replysf.getString("reply_strings",
							"");
					if (!ZxChatStringUtils.isNullOrEmpty(reply_strings)) {
						mFastreplys = reply_strings.split("\\|");
					}
				} else {
					mFastreplys = "您好，现在方便吗？|这个房子不错哦，最近有空房吗？|不好意思，我现在有事，一会儿回复。"
							.split("\\|");
				}
				if (mFastreplys != null) {
					for (String sc : mFastreplys) {
						replies.add(sc);
					}
				} else {
					replies.clear();
				}
				// The replies are read on a worker thread; the list and its adapter are only
				// updated on the main thread.
				handler.post(new Runnable() {
					public void run() {
						list_bottom.clear();
						list_bottom.addAll(replies);
						handler.sendEmptyMessage(C_POP_BOTTOM);
					}
				});
			}

		}).start();
	}

	/**
	 * Reads the conversation extras. When a chat is passed in, its sender is moved into the
	 * recent-contact table, either inserted new or deleted and inserted again.
	 */
	private void getChatFromIntent(Intent intent) {
		fromNickName = intent.getStringExtra("nickname");
		fromwhere = intent.getStringExtra("fromwhere");
		sendtowhere = intent.getStringExtra("sendtowhere");
		group_id = intent.getStringExtra("group_id");
		group_name = intent.getStringExtra("group_name");
		cardMsg = intent.getStringExtra("card");
		chat = (ZxChat) intent.getSerializableExtra("chat");
		imDbManager = new ImDbManager(mContext);
		if (chat != null) {
			SolviVoIMTempContact recentContact = imDbManager
					.getImRecentContact(chat.form);
			// A new recent contact takes its logo URL from chat.mallName and is owned by the
			// logged-in IM user.
			if (recentContact == null) {
				recentContact = new SolviVoIMTempContact();
				recentContact.userName = chat.form;
				recentContact.logoUrl = chat.mallName;
				recentContact.nickName = chat.nickname;
				recentContact.imuserName = ChatInit.getImusername();
				imDbManager.insertSolviVoIMTempContact(recentContact);
			} else {
				imDbManager.daleteSolviVoIMTempContact(recentContact);
				imDbManager.insertSolviVoIMTempContact(recentContact);
			}
		}

		member = (ImChatGroupMember) intent.getSerializableExtra("member");
		if (!ZxChatStringUtils.isNullOrEmpty(fromwhere)
				&& "notify".equals(fromwhere)) {
			isFromNotify = true;
		}
		// 获取草稿箱
		if ((chat != null) && chat.isdraft.intValue() != 0) {
			// Draft rows are marked by isdraft. The text is restored into the input, and saveDraft
			// later deletes the draft if the user empties the field.
			isdraft = true;
			et_keywored.setText("" + chat.message);
		}

		// Without a chat extra, a new conversation is built from the "form" extra, and a null form
		// becomes "". Example: username "a" and form "b" give user_key "a_bchat_"; with group_id
		// "g" it is "a_gchat_", and houseid is "g".
		if (chat == null) {
			chat = new ZxChat();
			chat.form = intent.getStringExtra("form");
			if (chat.form == null)
				chat.form = "";
			chat.username = ChatInit.getImusername();
			if (ZxChatStringUtils.isNullOrEmpty(group_id))
				chat.user_key = chat.username + "_" + chat.form + "chat_";
			else {
				chat.user_key = ChatInit.getImusername() + "_" + group_id + "chat_";
				chat.houseid = group_id;
			}
			chat.tousername = chat.form;
		} else if (Tools.isGroupChat(chat)) {
			group_id = chat.houseid;
		}
		// This replaces the "houseid" extra read in onCreate. initHouse runs afterwards, so the
		// card follows chat.houseid.
		houseid = chat.houseid;
	}

	private Dialog dialog;
	private boolean dissolvedDialogShown = false;

	/**
	 * A null or empty title falls back to the default prompt title. The dialog is stored in the
	 * dialog field, which switchChat also uses.
	 */
	public void showDialog_1btn(String title, String message) {
		SolvivoDialog.Builder builder = new SolvivoDialog.Builder(this);
		dialog = builder
				.setTitle(
						ZxChatStringUtils.isNullOrEmpty(title) ? "提示" : title)
				.setMessage(message)
				.setNegativeButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create();
		dialog.show();
	}

	/**
	 * For SELECT_REMIND, the chosen user id goes into remindName, which sendMessage turns into the
	 * group atlist, and the nickname is appended to the input.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && requestCode == SELECT_REMIND) // 点@来的聊天，如果选择了@某个人
		{
			String remindresult = data.getStringExtra("remindresult");
			String remindresult_nickname = data
					.getStringExtra("remindresult_nickname");
			remindName.add(remindresult);
			et_keywored.append(remindresult_nickname);
		}

		// Any other successful non-zero result goes to the grid command picked in onItemClick. The
		// reference is cleared after every result, so a later result cannot reach a stale command.
		if (currentSelectedGridCommandEntity != null && resultCode == RESULT_OK
				&& requestCode != 0)
			currentSelectedGridCommandEntity
					.afterChatActivityGridViewOnActivityResult(mContext, chat,
							requestCode, data);
		currentSelectedGridCommandEntity = null;
	};

	private void initViews() {
		rl_chat = (RelativeLayout) findViewById(R.id.rl_chat);
		mScreenWidth = getWindowManager().getDefaultDisplay().getWidth();
		mScreenHeight = getWindowManager().getDefaultDisplay().getWidth();
		rl_head = (RelativeLayout) findViewById(R.id.rl_head);
		ll_header_left = findViewById(R.id.ll_header_left);
		ll_header_right = findViewById(R.id.ll_header_right);
		int color = ChatManager.getInstance().getChatInterFacesByView()
				.getTitleBarBackgroundColor();
		// A title-bar color of -1 keeps the colors from the layout.
		if (color != -1) {
			rl_head.setBackgroundColor(color);
			ll_header_left.setBackgroundColor(color);
		}

		tv_head = (TextView) findViewById(R.id.tv_head);
		tv_new_message = (TextView) findViewById(R.id.tv_new_message);
		rl_bottom = findViewById(R.id.rl_bottom);
		et_keywored = (EditText) findViewById(R.id.et_keywored);
		btn_sub = (Button) findViewById(R.id.btn_sub);
		ib_chat_fastreply = (ImageButton) findViewById(R.id.ib_chat_fastreply);
		lv = (ListView) findViewById(R.id.lv);

		pop_top = LayoutInflater.from(this).inflate(
				R.layout.zxchat_chat_pop_top, null);
		pop_top.setPadding(0, 0, 0, 0);

		lv_pop_top = (ListView) pop_top.findViewById(R.id.lv_pop_top);
		ib_chat_emoji = (ImageButton) findViewById(R.id.ib_chat_emoji);

		ll_chat_fastreply = (LinearLayout) findViewById(R.id.ll_chat_fastreply);
		tv_chat_add_fastreply = (TextView) findViewById(R.id.tv_chat_add_fastreply);
		tv_chat_add_fastreply.setOnClickListener(onClicker);
		ll_chat_fastreply_contents = (LinearLayout) findViewById(R.id.ll_chat_fastreply_contents);
		lv_chat_fastreply = (ListView) findViewById(R.id.lv_chat_fastreply);
		customFastreply = LayoutInflater.from(this).inflate(
				R.layout.zxchat_chat_footer_customreply, null);
		lv_chat_fastreply.addFooterView(customFastreply);

		this.pop_pic_action = LayoutInflater.from(this).inflate(
				R.layout.zxchat_chat_pic_pop, null);
		this.pop_text_action = LayoutInflater.from(this).inflate(
				R.layout.zxchat_chat_text_pop, null);
		this.mOpedTextView = ((TextView) this.pop_text_action
				.findViewById(R.id.zxchat_chat_text_op));
		gv_message_type_more = (GridView) findViewById(R.id.gv_message_type_more);
		gv_message_type_more.setVisibility(View.GONE);
		ib_chat_add = (ImageButton) findViewById(R.id.ib_chat_add);

		// 语音功能
		fl_chat_list_voice_btn = findViewById(R.id.fl_chat_list_voice_btn);
		ll_chatting_word = findViewById(R.id.ll_chatting_word);

		btn_chat_list_voice_btn_word = (Button) findViewById(R.id.btn_chat_list_voice_btn_word);
		mGesture = new GestureDetector(this, new GestureListener());

		iv_header = (ImageView) findViewById(R.id.iv_header);

		tv_online = (TextView) findViewById(R.id.tv_online);

		// 新消息提示条
		RelativeLayout rl_chat = (RelativeLayout) findViewById(R.id.rl_chat);
		LayoutInflater layoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view1 = layoutInflater.inflate(R.layout.zxchat_header_add, null);
		header_add_lin = (LinearLayout) view1.findViewById(R.id.header_add_lin);
		tv_addview = (TextView) view1.findViewById(R.id.tv_addview);

		// The new-message banner is inflated by code, given the id header_add, and placed below
		// rl_head so it overlays the top of the list.
		view1.setId(R.id.header_add);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.BELOW, R.id.rl_head);
		rl_chat.addView(view1, params);
	}

	/**
	 * On each ACTION_DOWN inside the list, the soft keyboard is hidden before the event is
	 * dispatched normally.
	 */
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = lv;
			if (isShouldHideInput(v, ev)) {

				IBinder token = v.getWindowToken();
				hideSoftInput(token);
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * True only when the touch lies strictly inside lv's window rectangle. Example: with lv at
	 * (0,200) and size 1080×1200, a touch at y=300 hides the keyboard and one at y=1500 does not.
	 */
	private boolean isShouldHideInput(View v, MotionEvent event) {
		boolean shouldHide = true;
		if (v != null && (v instanceof ListView)) {
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);
			int left = l[0];
			int top = l[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (!(event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom)) {
				// 点击ListView以外的区域
				shouldHide = false;
			}
		} else
			shouldHide = false;
		return shouldHide;
	}

	private void hideSoftInput(IBinder token) {
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	private void registerListener() {
		et_keywored.addTextChangedListener(new TextListener());
		et_keywored.setOnClickListener(onClicker);
		et_keywored.setOnLongClickListener(mOnLongClickListener);
		ll_header_left.setOnClickListener(onClicker);
		btn_sub.setOnClickListener(onClicker);
		iv_header.setOnClickListener(onClicker);

		ib_chat_add.setOnClickListener(onClicker);
		ib_chat_fastreply.setOnClickListener(onClicker);

		// 表情
		ib_chat_emoji.setOnClickListener(onClicker);
		gv_message_type_more.setOnItemClickListener(this);

		header_add_lin.setOnClickListener(onClicker);

		// Hold-to-talk. Recording starts only if the finger is still down 600 ms after
		// ACTION_DOWN. A release within 900 ms counts as too short, so a press held for about 700
		// ms starts recording and then drops the clip without sending.
		btn_chat_list_voice_btn_word.setOnTouchListener(new View.OnTouchListener() {
			long tdown = 0;
			long tup;

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				trackEvent("语音-按住说话");

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					isMsgSend = false;
					btn_chat_list_voice_btn_word
							.setBackgroundDrawable(getResources().getDrawable(
									R.drawable.zxchat_im_anzhu_y));
					btn_chat_list_voice_btn_word
							.setText("松开发送");
					longTouch = true;
					Y1 = event.getY();
					tdown = System.currentTimeMillis();

					// longTouch is cleared by a quick release, so this delayed start does nothing
					// for presses shorter than 600 ms.
					new Handler(new Handler.Callback() {
						@Override
						public boolean handleMessage(Message msg) {
							if (longTouch) {
								// 开始录音
								closeThreadTouch = true;
								mPopWindow.showAtLocation(getWindow()
										.getDecorView(), Gravity.CENTER, 0, 0);
								state = 1;
								// Each press creates a new countdown. The field assignment also
								// makes any older countdown exit, because its loop checks that it
								// is still updateTimeThreadTouch.
								updateTimeThreadTouch = new UpdateTimeThreadTouch();
								threadTouch = new Thread();
								threadTouch = new Thread(updateTimeThreadTouch);
								threadTouch.start();
								String cVoiceName = ChatFileCacheManager
										.getInstance().createVoiceFile();
								cVoiceFilePath = ChatFileCacheManager
										.getInstance().getVoicePath()
										+ File.separator + cVoiceName;
								voiceEncoder = new VoiceEncoder(cVoiceFilePath);
								try {
									voiceEncoder.startRecord();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							return true;
						}
					}).sendEmptyMessageDelayed(0, 600);

					break;
				// A gesture cancelled by the system ends as one slid up to cancel (state 2).
				case MotionEvent.ACTION_CANCEL:
					state = 2;
				// ACTION_CANCEL falls through to here with state 2, so recording stops without
				// sending.
				case MotionEvent.ACTION_UP:
					btn_chat_list_voice_btn_word
							.setText("按住说话");
					// Clearing closeThreadTouch ends the countdown loop on its next check.
					closeThreadTouch = false;
					threadTouch = null;
					if (voiceEncoder != null) {
						try {
							voiceEncoder.stopRecord();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					Y2 = event.getY();
					tup = System.currentTimeMillis();
					// Shows the "too short" image and sets state 0; the branch below dismisses the
					// popup 800 ms later and restores state 1.
					if ((tup - tdown) < 900) {
						longTouch = false;
						PopWindow.changeImg();
						state = 0;
						if (!mPopWindow.isShowing()) {
							mPopWindow.showAtLocation(getWindow()
									.getDecorView(), Gravity.CENTER, 0, 0);
						}
					}
					// state 0 = too short, 1 = recording and will send, 2 = finger slid up to
					// cancel (set in ACTION_MOVE) or gesture cancelled (ACTION_CANCEL). Only state
					// 1 reaches the send branch.
					if (state == 0) {
						new Handler(new Handler.Callback() {
							@Override
							public boolean handleMessage(Message msg) {
								mPopWindow.dismiss();
								PopWindow.changeImg1();
								state = 1;
								return true;
							}

						}).sendEmptyMessageDelayed(0, 800);

					} else {
						if (state == 1) {

							// The duration is truncated to whole seconds and capped at 60.
							// Example: a hold of 3.7 s gives 3.
							voiceTime = (int) ((tup - tdown) / 1000);
							if (voiceTime > 60) {
								voiceTime = 60;
							}
							// 尚未发送
							if (!isMsgSend) {
								// isMsgSend is set by the countdown's final tick after it has
								// already sent the clip, so releasing after an automatic send does
								// not send a second time.
								File f = new File(cVoiceFilePath);
								viiceSize = (int) (f.length() / 1024);

								// The body is "sizeKB;seconds;X1;Y1", where the last two are the
								// values of the X1 and Y1 HTTP headers. Example: a 12 KB file held
								// 5 s gives "12;5;" followed by the two header values.
								StringBuffer sbuffer = new StringBuffer();
								sbuffer.append(viiceSize);
								sbuffer.append(";");
								sbuffer.append(voiceTime);
								sbuffer.append(";");
								String lan = ChatManager.getInstance()
										.getChatInterFacesBySocketAndHttp()
										.getHttpHeaders().get("X1");
								String lng = ChatManager.getInstance()
										.getChatInterFacesBySocketAndHttp()
										.getHttpHeaders().get("Y1");

								sbuffer.append(lan);
								sbuffer.append(";");
								sbuffer.append(lng);
								// A missing file is reported as a permission failure and an empty
								// file as a system failure; only a file with content is sent.
								if (!f.exists()) {
									handler.sendEmptyMessage(C_VOICE_RECORD_FAIL_BY_PERMISSION);
								} else if (f.length() == 0) {
									handler.sendEmptyMessage(C_VOICE_RECORD_FAIL_BY_SYSTEM);
								} else {
									HashMap<String, String> hashMap = new HashMap<String, String>();
									hashMap.put("command", "voice");
									hashMap.put("dataname", cVoiceFilePath);
									hashMap.put("message", sbuffer.toString());
									sendMessage(chat, hashMap);
								}
							}
						}
						if (mPopWindow_5s != null) {
							mPopWindow_5s.dismiss();
							mPopWindow_5s.tv_last_time.setText("剩余说话时间5s");
						}

						mPopWindow.dismiss();
						PopWindow.changeImg1();
						state = 1;
					}

					btn_chat_list_voice_btn_word
							.setBackgroundDrawable(getResources().getDrawable(
									R.drawable.zxchat_im_anzhu_n));

					break;
				// The cancel threshold is 2.5 button heights above the press point. For a 120 px
				// button, the finger must move up more than 300 px; moving back below restores
				// state 1 and its image.
				case MotionEvent.ACTION_MOVE:
					Y2 = event.getY();
					if (Y1 - Y2 > v.getHeight() * 2.5) {
						PopWindow.changeImg2();
						state = 2;
					} else {
						if (state == 2) {
							PopWindow.changeImg1();
						}
						state = 1;
					}
					break;
				}
				return true;
			}
		});
		// Any touch on the list closes the emoji panel, resets the emoji icon and feeds the
		// gesture detector used for the ll_call fling.
		lv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				removeEmoji();
				Drawable d = getResources().getDrawable(
						R.drawable.zxchat_chat_list_emoji_icon);
				ib_chat_emoji.setBackground(d);
				return mGesture.onTouchEvent(event);
			}
		});
		// Runs on every layout pass of the input's tree and tracks lv's height to show or hide
		// ll_call when have_num is set. After a pass that toggles ll_call, the next pass only
		// clears the flags, so toggles happen at most every other pass.
		et_keywored.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						if (ll_list_more == false && ll_start_more == false) {
							if (lvheight != 0 && lv.getHeight() < lvheight
									&& have_num) {
								ll_call.setVisibility(View.GONE);
								ll_start_more = true;
							} else if (lvheight != 0
									&& lv.getHeight() > lvheight && have_num) {
								ll_call.setVisibility(View.VISIBLE);
								ll_start_more = true;
							} else {
								ll_start_more = false;
								ll_list_more = false;
							}
						} else {
							ll_start_more = false;
							ll_list_more = false;
						}
						// When the list got shorter, for example because the keyboard opened, the
						// saved scroll position is restored or the last row is shown. Example:
						// with 30 messages and no saved position, row 29 is selected.
						if (lv.getHeight() < lvheight) {
							int position = list.size() - 1;

							if (scrollPos != -1 && scrollTop != -1) {
								lv.setSelectionFromTop(scrollPos, scrollTop);
							} else {
								lv.setSelection(position);
							}
						}
						lvheight = lv.getHeight();
					}
				});
	}

	/**
	 * Shows a 200×120 paste popup above the long-pressed view. The y offset is -(view height + 120
	 * + 2) and the x offset is 10 - 100 = -90.
	 */
	protected void showPasteTextActionPop(View view) {
		this.mTextClipboardManager = ((ClipboardManager) getSystemService("clipboard"));
		this.mOpedTextView.setText("粘贴");

		mPastePopTextAction = new PopupWindow(this.pop_text_action, 200, 120,
				true);
		mPastePopTextAction.setBackgroundDrawable(new ColorDrawable(0));
		mPastePopTextAction.setOutsideTouchable(true);

		// The popup's own height (120) is included so that it sits fully above the view instead of
		// covering it.
		int textHeight = view.getHeight()
				+ this.mPastePopTextAction.getHeight() + 2;
		this.mPastePopTextAction.showAsDropDown(view, (10 - this.mPastePopTextAction
				.getWidth() / 2), -textHeight);
		this.mPastePopTextAction.update();

		LinearLayout pasteTextLayout = (LinearLayout) this.pop_text_action
				.findViewById(R.id.zxchat_chat_pop_text_op);

		// The paste appends the first clip item to the existing text, only for plain-text clips,
		// and then moves the cursor to the end. Empty or non-text clipboards show a toast instead.
		pasteTextLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChatActivity.this.mPastePopTextAction.dismiss();
				if (!ChatActivity.this.mTextClipboardManager.hasPrimaryClip()) {
					ZxChatUtils.showToast(ChatActivity.this,
							"剪贴板中无数据");
				} else {
					if (!ChatActivity.this.mTextClipboardManager
							.getPrimaryClipDescription().hasMimeType("text/plain")) {
						ZxChatUtils.showToast(ChatActivity.this,
								"抱歉，您粘贴的不是文本信息");
					} else {
						ClipData.Item clipItem = ChatActivity.this.mTextClipboardManager
								.getPrimaryClip().getItemAt(0);
						if (clipItem.getText() == null) {
							ZxChatUtils.showToast(ChatActivity.this,
									"剪贴板中无内容");
						} else {
							ChatActivity.this.et_keywored.setText(ChatActivity.this.et_keywored
									.getText().toString()
									+ clipItem.getText());
							ChatActivity.this.et_keywored.setSelection(ChatActivity.this.et_keywored
									.getText().length());
						}
					}
				}
			}
		});
	}

	/**
	 * Re-reads the group title only after group-change replies (kick, modify, exit, batch invite).
	 * Any exception is swallowed, so a failed lookup leaves the title as it was.
	 */
	public void refreshQunNameNum() {

		try {
			if (("kick_ret".equals(chat.command))
					|| ("modifygroup_ret".equals(chat.command))
					|| ("exitgroup_ret".equals(chat.command))
					|| ("batchInvite_ret".equals(chat.command)))

				try {
					ImChatGroup imChatGroup = imDbManager
							.getChatGroupByID(group_id);
					if (imChatGroup != null) {
						nickName = imChatGroup.name;
						// Names longer than 5 characters are cut when a count exists. Example:
						// "ABCDEFG" with count "8" gives "ABCDE…(8人)". Without a count the name is
						// cut at 11 characters plus "...".
						if (nickName.length() > 5) {
							if (!ZxChatStringUtils
									.isNullOrEmpty(imChatGroup.count)) {
								nickName = nickName.substring(0, 5);
								nickName = nickName + "…(" + imChatGroup.count
										+ "人)";
								tv_head.setText(nickName);
							} else {
								tv_head.setText(nickName.length() > 11 ? nickName
										.substring(0, 11) + "..." : nickName);
							}
						} else {
							if (!ZxChatStringUtils
									.isNullOrEmpty(imChatGroup.count))
								nickName = nickName + "(" + imChatGroup.count
										+ "人)";
							tv_head.setText(nickName);
						}
					}
					if (ZxChatStringUtils.isNullOrEmpty(nickName))
						nickName = "群聊";
				} catch (Exception e) {

				}
		} catch (Exception e) {

		}

	}

	/**
	 * Called by the observer for this conversation. It calls updateState for the user_key and
	 * appends only the newest stored row, not the passed object.
	 */
	public void refresh(ZxChat chat) {
		this.chat = chat;
		chatDbManager.updateState(chat.user_key);
		refreshQunNameNum();

		// The passed chat replaces this.chat, so later sends use the incoming message's fields.
		ZxChat lastMessageByUserKey = chatDbManager
				.getLastMessageByUserKey(chat);
		if (lastMessageByUserKey != null) {
			list.add(lastMessageByUserKey);
			adapter.update(list);
			// The list auto-scrolls only when the user was at the bottom at the last idle scroll;
			// otherwise the reading position is kept.
			if (isAtBottom)
				lv.setSelection(list.size() - 1);
		}
	}

	public void refresh() {
		adapter.update(list);
	}

	/**
	 * Shows the new-message banner. The sender shown is agentname, or form when agentname is
	 * empty. Media commands show a bracketed label in place of the message text.
	 */
	public void viewNewMessage(ZxChat chat) {
		if (mTimerAddView != null) {
			mTimerAddView.cancel();
			mTimerAddView.purge();
		}
		header_add_lin.setVisibility(View.VISIBLE);
		// Both the plain and the group_ form of each command name are matched.
		if ("img".equals(chat.command) || "group_img".equals(chat.command)) {
			if (!ZxChatStringUtils.isNullOrEmpty(chat.agentname)) {
				tv_addview.setText(chat.agentname + " : [图片]");
			} else {
				tv_addview.setText(chat.form + " : [图片]");
			}
		} else if ("video".equals(chat.command)
				|| "group_video".equals(chat.command)) {
			if (!ZxChatStringUtils.isNullOrEmpty(chat.agentname)) {
				tv_addview.setText(chat.agentname + " : [视频]");
			} else {
				tv_addview.setText(chat.form + " : [视频]");
			}
		} else if ("voice".equals(chat.command)
				|| "group_voice".equals(chat.command)) {
			if (!ZxChatStringUtils.isNullOrEmpty(chat.agentname)) {
				tv_addview.setText(chat.agentname + " : [语音]");
			} else {
				tv_addview.setText(chat.form + " : [语音]");
			}
		} else {
			if (!ZxChatStringUtils.isNullOrEmpty(chat.agentname)) {
				tv_addview.setText(chat.agentname + " : " + chat.message);
			} else {
				tv_addview.setText(chat.form + " : " + chat.message);
			}
		}
		header_add_lin.requestLayout();
		header_add_lin.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// The listener removes itself so the slide-in runs once per call, after
						// layout has a measured height.
						header_add_lin.getViewTreeObserver()
								.removeOnGlobalLayoutListener(this);
						Animation animation = new TranslateAnimation(0,
								0, -header_add_lin.getMeasuredHeight(), 0);
						animation.setDuration(400);
						header_add_lin.startAnimation(animation);
					}
				});

		mTimerAddView = new Timer();
		TimerTask mTimerTask = new TimerTask() {
			public void run() {
				Message msg = new Message();
				msg.what = ADDVIEW_GONE;
				handler.sendMessage(msg);
			}
		};
		// 1500 × 10 ms keeps the banner for 15 s. Any earlier timer is cancelled above, so the
		// time counts from the latest message.
		mTimerAddView.schedule(mTimerTask, 1500 * 10);
	}

	/**
	 * Showing the keyboard also hides both quick-reply panels so they don't compete for space.
	 */
	private void updateKeyboardState(boolean hide) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (hide) {
			imm.hideSoftInputFromWindow(et_keywored.getWindowToken(), 0);
		} else {
			ll_chat_fastreply.setVisibility(View.GONE);
			ll_chat_fastreply_contents.setVisibility(View.GONE);
			imm.showSoftInput(et_keywored, 0);
		}
	}

	/**
	 * Returns false with a toast when offline. An exception during the check is also treated as
	 * offline.
	 */
	public boolean isSend() {
		try {
			if (!ZxChatUtils.isNetConn(mContext)) {
				ZxChatUtils.showToast(mContext,
						"尚未连接网络，请确认网络连接");
				return false;
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	@SuppressLint("DefaultLocale")
	protected boolean isMyDomain() {
		Pattern p = Pattern.compile("(?<=//|)((\\w)+\\.)+\\w+");
		Matcher m;
		String str = et_keywored.getText().toString().trim();
		m = p.matcher(str);
		if (m.find() && !m.group().contains(".alpha.example")
				&& !m.group().contains("beta.example")
				&& !m.group().startsWith("alpha.example"))
			return false;
		return true;
	}

	protected void jumpToCustomReply() {
		Intent intent = new Intent(mContext, ChatFastReplyEditActivity.class);
		startActivity(intent);
	}

	/**
	 * Applies only in a group conversation. The "group_" prefix is added once, so "chat" becomes
	 * "group_chat" and "group_img" stays as it is. The group id goes into houseid, and sendto is
	 * cleared.
	 */
	public void forGroupChat(ZxChat ch) {
		if (!ZxChatStringUtils.isNullOrEmpty(group_id)) {
			if (!ch.command.contains("group_"))
				ch.command = "group_" + ch.command;
			ch.houseid = group_id;
			ch.sendto = "";
		}
	}

	/**
	 * Entry point for every outgoing message. The Command for the map's command builds the ZxChat,
	 * which is stored, appended and scrolled into view before any network step.
	 */
	public void sendMessage(ZxChat chat, HashMap<String, String> map) {
		Command command = CommandControl.getCommandEntityByCommand(ZxChatStringUtils.getChatForMap(map));
		final ZxChat resultChat = command.getChatFromSend(chat, map, group_id);

		// The input is cleared before the send, so a failed send does not leave the text in the
		// field.
		et_keywored.setText("");
		boolean insertChatListTable = command.isInsertChatListTable(chat);
		// The Command decides whether the message also updates the chat-list table.
		chatDbManager.insertToIM(resultChat, insertChatListTable, true);

		list.add(resultChat);
		int position = list.size() - 1;
		if (adapter == null)
			adapter = new ChatMsgViewAdapter(mContext, list);
		adapter.update(list);
		// The scroll is repeated after 200 ms because the new row may not be laid out yet when the
		// first setSelection runs.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				lv.setSelection(list.size() - 1);
				lv.smoothScrollToPosition(list.size() - 1);
			}
		}, 200);
		lv.setSelection(position);
		lv.smoothScrollToPosition(list.size() - 1);
		// A text message that is only a URL gets a link preview first; GetParsedURLInfoTast sends
		// it when the preview returns, with or without a result.
		if (Tools.isOnlyUrl(resultChat.message)
				&& !ZxChatStringUtils.isNullOrEmpty(resultChat.message)
				&& ("chat".equals(resultChat.command) || "group_chat"
						.equals(resultChat.command))) {
			String httpUrl;
			if (resultChat.message.startsWith("www.")
					&& (resultChat.message.endsWith(".com") || resultChat.message
							.contains(".com/")))
				httpUrl = "http://" + resultChat.message;
			else
				httpUrl = resultChat.message;
			GetParsedURLInfoTast getParsedURLInfoTast = new GetParsedURLInfoTast(
					resultChat, position);
			getParsedURLInfoTast.execute(httpUrl);
		} else {
			// Commands that send through their own item view are stored and shown here but not
			// sent.
			if (!command.isSendByView())
				sendMessage(resultChat, position);
		}

	}

	/**
	 * Builds the wire map for a stored message, records the recipient as a contact if needed,
	 * starts the HTTP-then-socket send and arms the 10 s failure check. position is carried along
	 * but not read here.
	 */
	public void sendMessage(final ZxChat c, final int position) {
		forGroupChat(c);

		HashMap<String, String> map;
		if (!Tools.isGroupChat(c)) {
			map = c.getMapFromChat();
		} else {
			map = c.getGroupMapFromChat();
			// Pending mentions override msgContent. Example: remindName [u1, u2] gives
			// {"atlist":"u1,u2,"} with a trailing comma. The send button clears remindName after
			// this call.
			if (remindName.size() > 0) {
				StringBuilder str = new StringBuilder();
				for (int i = 0; i < remindName.size(); i++) {
					str.append(remindName.get(i) + ",");
				}
				map.put("msgContent", "{\"atlist\":\"" + str + "\"}");
			} else {
				if (!ZxChatStringUtils.isNullOrEmpty(c.msgContent))
					map.put("msgContent", c.msgContent);
			}
		}
		// Non-empty recipients other than the current user who lack the IM user-type prefix get a
		// contact row. A missing or nameless contact is stored as a temporary customer.
		if (!ZxChatStringUtils.isNullOrEmpty(c.sendto) && !c.sendto.equals(ChatInit.getImusername())) {
			ImContact imContact = imDbManager.getAllContact(c.sendto);
			if (!c.sendto
					.startsWith(ChatManager.getInstance()
							.getChatInterFacesBySocketAndHttp()
							.imUserTypePref())) {
				if (imContact == null
						|| ZxChatStringUtils.isNullOrEmpty(imContact.name)) {
					imContact = new ImContact(c.sendto, c.sendto, "", "0",
							"", "", "", "", "", "", "1", "临时客户", "");
				}
				if (c.sendto
						.startsWith(ChatManager.getInstance()
								.getChatInterFacesBySocketAndHttp()
								.imUserTypePref()))
					imContact.isdelete = "0";
				imDbManager.insertContact(imContact);
			}
		}
		try {
			// The task runs the HTTP content check in the background and sends over the socket
			// only when the check returns "1".
			new MessageSendAsyncTask(c, map).execute(new ZxChat[0]);
		} catch (Exception e) {

		}

		// After 10 s, the database is checked for this message key. If it is still marked failed,
		// the row with that key is flagged "2" and the list is redrawn.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(10000);
				} catch (Exception e) {

				}
				boolean isFail = chatDbManager.isFail(c.messagekey);
				if (isFail) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							c.falg = "2";
							// The row is looked up by its message key, so a list replaced or
							// extended since the send still updates the right row.
							for (int i = 0; i < list.size(); i++) {
								if (ZxChatStringUtils.equals(list.get(i).messagekey, c.messagekey)) {
									list.set(i, c);
									break;
								}
							}
							handler.sendEmptyMessage(C_SEND_FAIL);
						}
					});
				}

			}
		}).start();
	}

	protected void onStop() {
		super.onStop();
	}

	/**
	 * Popups are dropped so they don't outlive the window. Unregistering the observer and the
	 * sensor here pairs with the registration in onResume.
	 */
	protected void onPause() {
		if ((this.mPopPicAction != null) && (this.mPopPicAction.isShowing())) {
			this.mPopPicAction.dismiss();
			this.mPopPicAction = null;
		}
		if ((this.mCopyPopTextAction != null)
				&& (this.mCopyPopTextAction.isShowing())) {
			this.mCopyPopTextAction.dismiss();
			this.mCopyPopTextAction = null;
		}
		ChatManager.getInstance().getChatMsgManager().deleteObserver(observer);
		mSensorManager.unregisterListener(this);
		super.onPause();
	}

	/**
	 * Stops any playing clip so the decoder does not keep playing after the activity is gone.
	 */
	protected void onDestroy() {
		super.onDestroy();
		unRegisterBroadcast();
		if (voiceDecoder != null) {
			voiceDecoder.stopPlay();
			voiceDecoder = null;
		}
	}

	/**
	 * The receiver closes this activity when that action is broadcast.
	 */
	private void registerBroadcast() {
		changeUserInfoBroadCast = new ChangeUserInfoBroadCast();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter
				.addAction("com.solvivo.agent.activity.chatactivity.finiah");
		registerReceiver(changeUserInfoBroadCast, intentFilter);

	}

	private void unRegisterBroadcast() {
		unregisterReceiver(changeUserInfoBroadCast);
	}

	public void showPop() {
		ZxChatUtils.hideSoftKeyBoard(this);
		int height;
		if (gv_message_type_more.getVisibility() != View.GONE) {
			height = ib_chat_add.getHeight();
		} else {
			height = rl_bottom.getHeight();
		}
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
	}

	/**
	 * Toggles the message-type grid and swaps the add icon. The quick-reply panels and the
	 * keyboard are closed first so only one bottom panel shows.
	 */
	public void showMessageTypeMore() {
		ll_chat_fastreply.setVisibility(View.GONE);
		ll_chat_fastreply_contents.setVisibility(View.GONE);
		ZxChatUtils.hideSoftKeyBoard(this);
		if (gv_message_type_more.getVisibility() == View.VISIBLE) {
			gv_message_type_more.setVisibility(View.GONE);
			ib_chat_add.setBackgroundResource(R.drawable.zxchat_chat_bottom_add);
		} else {
			gv_message_type_more.setVisibility(View.VISIBLE);
			ib_chat_add
					.setBackgroundResource(R.drawable.zxchat_chat_list_word_icon);
		}
	}

	/**
	 * With replies loaded, the reply list is toggled. With none, ll_chat_fastreply, which holds
	 * the add-reply link, is toggled instead. The icon shows the word icon while a panel is open.
	 */
	private void showFastReplyText() {
		ZxChatUtils.hideSoftKeyBoard(this);
		if (list_bottom.size() > 0) {
			if (ll_chat_fastreply_contents.getVisibility() == View.VISIBLE) {
				ll_chat_fastreply_contents.setVisibility(View.GONE);
				ib_chat_fastreply
						.setBackgroundResource(R.drawable.zxchat_chat_bottom_fast);
			} else {
				ll_chat_fastreply_contents.setVisibility(View.VISIBLE);
				ib_chat_fastreply
						.setBackgroundResource(R.drawable.zxchat_chat_list_word_icon);
			}
		} else {
			if (ll_chat_fastreply.getVisibility() == View.VISIBLE) {
				ll_chat_fastreply.setVisibility(View.GONE);
				ib_chat_fastreply
						.setBackgroundResource(R.drawable.zxchat_chat_bottom_fast);
			} else {
				ll_chat_fastreply.setVisibility(View.VISIBLE);
				ib_chat_fastreply
						.setBackgroundResource(R.drawable.zxchat_chat_list_word_icon);
			}
		}
	}

	/**
	 * Three states: no popup creates one that can be closed by an outside touch; a showing popup
	 * is dismissed and dropped; a hidden one is rebuilt without outside-touch dismissal. Calling
	 * it from a row click therefore closes the popup.
	 */
	public void showPopTop() {
		if (mPopViewTop == null) {
			mPopViewTop = new PopupWindow(pop_top,
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, true);
			mPopViewTop.setBackgroundDrawable(new ColorDrawable(0));
			mPopViewTop.setOutsideTouchable(true);
			mPopViewTop.showAsDropDown(ll_header_right, 0, 0);
			mPopViewTop.update();
		} else if (mPopViewTop.isShowing()) {
			mPopViewTop.dismiss();
			mPopViewTop = null;
		} else {
			mPopViewTop = null;
			mPopViewTop = new PopupWindow(pop_top,
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, true);
			mPopViewTop.setBackgroundDrawable(new ColorDrawable(0));
			mPopViewTop.setOutsideTouchable(false);
			mPopViewTop.showAsDropDown(ll_header_right, 0, 0);
			mPopViewTop.update();
		}
	}

	/**
	 * Loads the distinct users for this user_key on a worker thread and returns them as C_POP_TOP,
	 * or as C_POP_TOP_FAIL on an exception.
	 */
	private void getFrient() {
		new Thread(new Runnable() {
			public void run() {
				Message msg = new Message();
				ArrayList<ZxChat> li = new ArrayList<ZxChat>();
				try {
					li = chatDbManager.getDistinctUser(chat.user_key);
					msg.what = C_POP_TOP;
					msg.obj = li;
				} catch (Exception e) {
					msg.what = C_POP_TOP_FAIL;
				}
				handler.sendMessage(msg);
			}
		}).start();

	}

	/**
	 * Sets the header for a group or a single chat, then clears list, builds a new adapter, resets
	 * paging and loads the first page. An exception while setting the header is swallowed, and the
	 * reload still runs.
	 */
	private void switchChat() {
		nickName = "";
		imDbManager = new ImDbManager(mContext);
		try {

			// A group chat opened without a group_name takes its group id from houseid.
			if (chat.command != null && Tools.isGroupChat(chat)
					&& ZxChatStringUtils.isNullOrEmpty(group_name)) {
				group_id = chat.houseid;
			}

			if (!ZxChatStringUtils.isNullOrEmpty(group_id)) {
				tv_online.setVisibility(View.GONE);
				LinearLayout.LayoutParams para;
				para = (LinearLayout.LayoutParams) iv_header.getLayoutParams();
				iv_header.setLayoutParams(para);
				iv_header.setImageDrawable(getResources().getDrawable(
						R.drawable.zxchat_groupsetting));
				ImChatGroup imChatGroup = imDbManager
						.getChatGroupByID(group_id);
				if (imChatGroup != null) {
					nickName = imChatGroup.name;
					if (nickName.length() > 5) {
						if (!ZxChatStringUtils
								.isNullOrEmpty(imChatGroup.count)) {
							nickName = nickName.substring(0, 5);
							nickName = nickName + "…(" + imChatGroup.count + "人)";
							tv_head.setText(ZxChatStringUtils
									.deleteMH(nickName));
						} else {
							String shownName = ZxChatStringUtils.deleteMH(nickName);
							tv_head.setText(shownName.length() > 11 ? shownName
									.substring(0, 11) + "..." : shownName);
						}
					} else {
						if (!ZxChatStringUtils.isNullOrEmpty(imChatGroup.count))
							nickName = nickName + "(" + imChatGroup.count + "人)";
						tv_head.setText(ZxChatStringUtils.deleteMH(nickName));
					}
				} else {
					if (!ZxChatStringUtils.isNullOrEmpty(chat.housetitle)) {
						// Used when the group is not in the local database. The member count is
						// the number of ';' fields in msgContent plus one, so "a;b;c" shows 4人.
						int count = chat.msgContent.split(";").length + 1;
						tv_head.setText(ZxChatStringUtils
								.deleteMH(chat.housetitle)
								+ "("
								+ count
								+ "人)");
					}
				}
				if (ZxChatStringUtils.isNullOrEmpty(nickName))
					nickName = "群聊";
			} else {
				LinearLayout.LayoutParams para;
				para = (LinearLayout.LayoutParams) iv_header.getLayoutParams();
				iv_header.setLayoutParams(para);
				iv_header.setImageDrawable(getResources().getDrawable(
						R.drawable.zxchat_personsetting));
				ImContact imContact;
				// When no group_name was passed, the contact's group name is looked up; the avatar
				// click later uses it to tell friends from others.
				if (ZxChatStringUtils.isNullOrEmpty(group_name)) {
					imContact = imDbManager.getContact(chat.tousername);
					group_name = imDbManager.getGroupName(chat.tousername);
				} else {
					imContact = imDbManager.getContact(chat.tousername);
				}
				// 获取当前对象的昵称
				if (1 == chat.isComMsg) {
					nickName = Tools.getNickName(chat, mContext);
				} else {
					nickName = Tools.getChatNickName(chat, mContext);
				}
				tv_online.setVisibility(View.VISIBLE);
				getOnLine();
				if (imContact != null) {
					if ("1".equals(imContact.isdelete)) {

					}
				}
			}
		} catch (Exception e) {
		}

		// 设置头部的文本
		if (ZxChatStringUtils.isNullOrEmpty(group_id))
			if (!ZxChatStringUtils.isNullOrEmpty(nickName)) {
				// Single-chat titles are cut at 7 characters after deleteMH. The intent's nickname
				// is used only when no name was resolved, and it is cut at 8 characters.
				if (ZxChatStringUtils.deleteMH(nickName).length() > 7) {
					tv_head.setText(ZxChatStringUtils.deleteMH(nickName)
							.substring(0, 7) + "...");
				} else {
					tv_head.setText(ZxChatStringUtils.deleteMH(nickName));
				}
			} else if (!ZxChatStringUtils.isNullOrEmpty(fromNickName)) {
				if (fromNickName.length() > 8) {
					tv_head.setText(fromNickName.substring(0, 8) + "...");
				} else {
					tv_head.setText(fromNickName);
				}
			}

		// A new list and adapter replace the old ones, so rows from a previous conversation cannot
		// remain on screen.
		list = new ArrayList<ZxChat>();
		adapter = new ChatMsgViewAdapter(mContext, list);
		lv.setAdapter(adapter);
		lv.setOnScrollListener(onScrollListener);

		// Together with PAGE_INDEX = 0, the next C_CHAT_REQ replaces the list instead of
		// prepending to it.
		_id = 10000000;
		
		PAGE_INDEX = 0;
		chatTask();
		chatDbManager.updateState(chat.user_key);
		// 判断是否有名片
		if (!ZxChatStringUtils.isNullOrEmpty(cardMsg)) {
			if(dialog!=null && dialog.isShowing())
				dialog.dismiss();
			// cardMsg must have at least three ';' fields. The name shown is field 2, or field 1
			// when field 2 is empty. Choosing "否" clears cardMsg so the prompt does not return on
			// the next resume.
			String[] cardInfo = cardMsg.split(";");
			dialog = new SolvivoDialog.Builder(this)
					.setTitle("提示")
					.setMessage(
							"确认将"
									+ (ZxChatStringUtils.isNullOrEmpty(cardInfo[2]) ? cardInfo[1]
											: cardInfo[2]) + "的名片发送到当前聊天?")
					.setPositiveButton("否", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							cardMsg = null;
						}
					})
					.setNegativeButton("是", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(!isSend())
								return;
						}
					}).show();
		}
	}

	/**
	 * Loads one page for the current user_key and _id cursor on a worker thread and hands it to
	 * handler.
	 */
	private void chatTask() {
		new Thread(new Runnable() {
			public void run() {
				Message msg = new Message();
				ArrayList<ZxChat> li = new ArrayList<ZxChat>();
				try {
					li = chatDbManager.getChatList(chat.user_key, _id);
					// An empty page sends no message, so the list and isNextPage stay as they
					// were.
					if (li == null || li.size() == 0)
						return;
					msg.what = C_CHAT_REQ;
					msg.obj = li;
				} catch (Exception e) {
					// C_CHAT_REQ_FAIL calls chatTask again, so a query that keeps throwing keeps
					// retrying.
					msg.what = C_CHAT_REQ_FAIL;
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Only the first back event is handled, so the draft is saved once; repeats from a held key go
	 * to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b;
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			goBack();
			b = true;
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}

	/**
	 * The draft is saved before finishing. When opened from a notification, the chat or tab
	 * activity is started first so that leaving does not empty the task.
	 */
	private void goBack() {
		saveDraft();
		if (this.isFromNotify) {
			ChatManager.getInstance().getActivityStyle()
					.jumpChatOrTabActivity(mContext);
		}
		finish();
	}

	/**
	 * The dialog cannot be dismissed without its button, which leaves the conversation.
	 */
	private void showDialog(String message) {
		View dialogView = LayoutInflater.from(this).inflate(
				R.layout.zxchat_dialog_chat_alert, null);
		TextView mssageTV = (TextView) dialogView
				.findViewById(R.id.dialog_alert_message);
		TextView okTV = (TextView) dialogView.findViewById(R.id.dialog_alert_ok);
		mssageTV.setText(message);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final AlertDialog dialog = builder.create();
		dialog.setView(dialogView, 0, 0, 0, 0);

		okTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				goBack();

				// In a group, the button also deletes this conversation's stored rows and the
				// local group record.
				if (!ZxChatStringUtils.isNullOrEmpty(group_id)) {
					// 删除数据库里的记录
					ChatDbManager chatDbHelper = new ChatDbManager(mContext);
					chatDbHelper.deleteUserChat(chat.user_key);

					imDbManager.deleteChatGroupMy(group_id);
				}
			}
		});
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * Requests the partner's online state over the socket. The reply is tied to this request by a
	 * fresh UUID messagekey.
	 */
	public void getOnLine() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("command", "getonlinestate");
		map.put("form", ChatInit.getImusername());
		map.put("sendto", "");
		map.put("clienttype", "phone");
		map.put("type", "agent");
		map.put("message", chat.tousername);
		map.put("agentname", ChatInit.getNickname());
		String messagekey = UUID.randomUUID().toString();
		map.put("messagekey", messagekey);

		try {
			// The key is registered with eBus before the send, so the registration exists when a
			// reply arrives.
			ChatManager.getInstance().geteBus()
					.register(mContext, "getonlinestate", messagekey);
			ChatManager.getInstance().sendSocketMessage(Tools.getJsonForMap(map));
		} catch (Exception e) {
		}
	}

	/**
	 * Parses the reply and posts ONLINE_STATE for the label. Only "0" and "1" are written to the
	 * contact table; "-1" is mapped to "0" first.
	 */
	public void getonlinestateStart(String string) {
		ZxChat chat;
		try {
			chat = new ZxChat(string);
			Message message = new Message();
			message.what = ONLINE_STATE;
			message.obj = chat;
			handler.sendMessage(message);
			if ("-1".equals(chat.msgContent))
				chat.msgContent = "0";
			onLine = chat.msgContent;
			if ("0".equals(onLine) || "1".equals(onLine)) {
				imDbManager.updateOnLineState(chat.msgContent, this.chat.tousername);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void getonlinestateEnd(String string) {

	}

	/**
	 * Sends an addbuddy request into the "我的好友" group; getMap puts the partner's username into
	 * msgContent.
	 */
	private void addConmact() {
		HashMap<String, String> map = new HashMap<String, String>();
		String messagekey = UUID.randomUUID().toString();
		map = getMap("addbuddy", "我的好友", messagekey);
		ChatManager.getInstance().geteBus()
				.register(this, "addbuddy", messagekey);
		ChatManager.getInstance().sendSocketMessage(Tools.getJsonForMap(map));
	}

	/**
	 * Builds the common socket map for requests sent from this phone client. sendto is empty and
	 * msgContent is the partner's username.
	 */
	private HashMap<String, String> getMap(String command, String message,
			String messagekey) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("command", command);
		map.put("form", ChatInit.getImusername());
		map.put("sendto", "");
		map.put("clienttype", "phone");
		map.put("type", "agent");
		map.put("message", message);
		map.put("agentname", ChatInit.getNickname());
		map.put("messagekey", messagekey);
		map.put("msgContent", chat.tousername);
		return map;
	}

	/**
	 * The second comma field of the reply holds the result. Example: "x,2" shows the 300-friend
	 * limit dialog and "x,0" shows a failure toast. A reply without that field or with a
	 * non-numeric value throws, and the exception is only printed.
	 */
	public void addbuddyStart(String string) {
		ZxChat reply;
		try {
			reply = new ZxChat(string);
			String messageState = reply.message.split(",")[1];
			switch (Integer.valueOf(messageState)) {
			case 0: { // 存库失败
				Message message = new Message();
				message.what = C_ADD_FRIEND_FAILED;
				handler.sendMessage(message);
				break;
			}
			case 1: { // 成功
				ArrayList<String> arrayList = new ArrayList<String>();
				arrayList.add(chat.tousername);
				HashMap<String, List<String>> hashMap = new HashMap<String, List<String>>();
				hashMap.put("add", arrayList);
				break;
			}
			case 2: { // 已经三百人了。。 无法再加了
				Message message = new Message();
				message.what = C_ADD_FRIEND_BEYOND;
				handler.sendMessage(message);
				break;
			}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Any end-of-request callback is reported as a failed add.
	 */
	public void addbuddyEnd(String string) {
		Message message = new Message();
		message.what = C_ADD_FRIEND_FAILED;
		handler.sendMessage(message);
	}

	public void trackEvent(String Label) {
	}

	/***
	 * 获取ListView单项的高度
	 * 
	 * @param listView
	 */
	public int getListItemHeight(ListView listView) {
		// Measures only row 0 with unconstrained specs and returns its height; -1 means the list
		// has no adapter.
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			// pre-condition
			return -1;
		}
		int totalHeight = 0;
		View listItem = listAdapter.getView(0, null, listView);
		listItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		totalHeight += listItem.getMeasuredHeight();

		return totalHeight;
	}

	/**
	 * The view interface builds the grid entries for this chat before the adapter is created,
	 * because the adapter reads its count from CommandControl.
	 */
	private void initMessageTypeMore() {
		ChatManager.getInstance().getChatInterFacesByView().createChatActivityGridViewItem(chat);
		messageTypeMoreAdapter = new MessageTypeMoreAdapter();
		gv_message_type_more.setAdapter(messageTypeMoreAdapter);
	}

	/**
	 * 保存草稿
	 */
	private void saveDraft() {
		// Non-empty text is saved as a draft row with isdraft = 1 and a new UUID key. Empty text
		// with an earlier draft deletes the stored draft for this user_key.
		if (!ZxChatStringUtils.isNullOrEmpty(et_keywored.getText().toString())
				|| isdraft) {
			if (!ZxChatStringUtils.isNullOrEmpty(et_keywored.getText()
					.toString())) {
				ZxChat c = new ZxChat();
				if (!ZxChatStringUtils.isNullOrEmpty(chat.houseid)
						&& ChatManager.getInstance().getChatInterFaces()
								.getAppName() != "游天下") {
					c.command = "group_chat";
				} else {
					c.command = "chat";
				}
				c.form = chat.username;
				c.sendto = chat.tousername;
				c.username = c.form;
				c.tousername = c.sendto;
				c.type = "agent";
				// A space is appended to the stored text, so "hi" is saved as "hi ".
				c.message = et_keywored.getText().toString() + " ";
				c.clienttype = "phone";
				c.sendtime = Tools.getDate();
				c.messagetime = c.sendtime;
				c.datetime = Tools.getDateTime(c.sendtime);
				c.state = "0";
				c.user_key = chat.user_key;
				c.newcount = 0;
				c.isComMsg = 0;
				c.City = chat.City;
				c.agentname = ChatInit.getNickname();
				c.agentId = ChatInit.getUserInfo().soufunid;
				c.agentcity = ChatInit.getUserInfo().cityname;
				c.agentId = chat.agentId;
				c.msgContent = c.message;
				c.housetitle = chat.housetitle;
				c.houseid = chat.houseid;
				c.purpose = chat.purpose;
				c.messagekey = UUID.randomUUID().toString();
				c.falg = "0";
				c.isdraft = 1;
				isdraft = true;
				chatDbManager.insertToIM(c, true, true);
			} else {
				chatDbManager.deleteDraftByKey(chat.user_key);
			}
		}
	}

	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
	}

	TextView tv_call_yiyuan;

	/**
	 * Creates on demand so callers get a list even before initViews has set it.
	 */
	public ListView getListView() {
		if (lv == null)
			lv = (ListView) findViewById(R.id.lv);
		return lv;
	}

	/**
	 * Creates the adapter on demand over the current list.
	 */
	public ChatMsgViewAdapter getChatMsgViewAdapter() {
		if (adapter == null)
			adapter = new ChatMsgViewAdapter(this, list);
		return adapter;
	}

	/**
	 * Codes read by handler. They share one switch with 10000 to 10003 and the two voice failure
	 * codes, so each value must stay unique.
	 */
	public static final int C_POP_BOTTOM = 0;
	public static final int C_POP_TOP = 1;
	public static final int C_POP_TOP_FAIL = 2;
	public static final int C_CHAT_REQ = 3;
	public static final int C_CHAT_REQ_FAIL = 4;
	public static final int C_GET_NEW_MESSAGE = 5;
	public static final int C_GET_NEW_MESSAGE_FAIL = 6;
	public static final int C_SEND_FAIL = 7;
	public static final int C_ADD_FRIEND_SUCCESS = 8;
	public static final int C_ADD_FRIEND_FAILED = 9;
	/** 添加好友已经达到300个，无法再添加的标识 */
	public static final int C_ADD_FRIEND_BEYOND = 10;
	public static final int C_NOT_IM_SEND_FAIL = 11;
	List<String> list_bottom = new ArrayList<String>();
	public ArrayList<ZxChat> list = new ArrayList<ZxChat>();
	ArrayList<ZxChat> list_top = new ArrayList<ZxChat>();
	ZxChat chat = new ZxChat();

	private String nickName;

	TextView tv_online;
	/**
	 * 新消息提示条隐藏
	 */
	public static final int ADDVIEW_GONE = 10002;
	/**
	 * 录音倒计时
	 */
	public static final int DONGHUA = 10000;
	/**
	 * 声音
	 */
	public static final int SHENGYIN = 10001;
	/**
	 * 在线与离线
	 */
	public static final int ONLINE_STATE = 10003;

	// 自定义Handler对象
	public Handler handler = new Handler() {
		// Runs on the main thread; worker threads and timers post here to touch views.
		@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// "1" clears the label, "0" or "-1" shows offline, and any other value hides the
			// label.
			case ONLINE_STATE: {
				ZxChat chat = (ZxChat) msg.obj;
				if ("1".equals(chat.msgContent)) // 在线
				{
					tv_online.setText("");
				} else if ("0".equals(chat.msgContent)
						|| "-1".equals(chat.msgContent)) // 不在线
				{
					tv_online.setText("(离线)");

				} else // 非本站会员
				{
					tv_online.setVisibility(View.GONE);
				}
				break;
			}
			// The adapter is built over a copy of list_bottom, so later changes to the list need a
			// new C_POP_BOTTOM. An empty list hides both reply panels.
			case C_POP_BOTTOM:
				ArrayAdapter arrayAdapter = null;
				if (arrayAdapter == null) {
					arrayAdapter = new ArrayAdapter(mContext, R.layout.zxchat_simple_list_item_speed,
							list_bottom.toArray());
					lv_chat_fastreply.setAdapter(arrayAdapter);
					if (arrayAdapter.getCount() < 1) {
						ll_chat_fastreply_contents.setVisibility(View.GONE);
						ll_chat_fastreply.setVisibility(View.GONE);
					}
				} else {
					arrayAdapter.notifyDataSetChanged();
				}
				lv_chat_fastreply
						.setOnItemClickListener(new OnItemClickListener() {
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {

								// The custom-reply footer sits at index size. Example: with 3
								// replies, positions 0 to 2 fill the input and position 3 opens
								// the editor.
								if (position == list_bottom.size()) {
									jumpToCustomReply();

								} else {
									ll_chatting_word.setVisibility(View.VISIBLE);
									fl_chat_list_voice_btn
											.setVisibility(View.GONE);
									et_keywored.setText(list_bottom
											.get(position));
									et_keywored.setSelection(et_keywored
											.getText().length());
								}
							}
						});
				break;
			// Choosing a contact closes the popup, switches chat, reloads the contact list and
			// reloads the conversation.
			case C_POP_TOP:

				list_top = (ArrayList<ZxChat>) msg.obj;
				if (list_top != null && list_top.size() != 0) {
					ll_header_right.setVisibility(View.VISIBLE);
					ChatContactAdapter ca = new ChatContactAdapter(mContext,
							list_top);
					lv_pop_top.setAdapter(ca);
					lv_pop_top.setOnItemClickListener(new OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							showPopTop();
							try {
								chat = list_top.get(position);
								getFrient();
								switchChat();
							} catch (Exception e) {
							}
						}
					});
				}
				break;
			case C_POP_TOP_FAIL:

				break;
			// chatTask posts only non-empty pages, so li.get(0) exists here.
			case C_CHAT_REQ:
				ArrayList<ZxChat> li = new ArrayList<ZxChat>();
				li = (ArrayList<ZxChat>) msg.obj;
				if (li.size() == 1) {
					chat.housetype = li.get(0).housetype;
				}
				// The first page replaces list; later pages are inserted at index 0, above what is
				// already shown.
				if (PAGE_INDEX.intValue() == 0) {
					list = li;
				} else {
					list.addAll(0, li);
				}
				// More pages are expected only after a full page of ChatDbManager.PAGE_SIZE rows.
				// A cursor that did not move since the last page also stops paging.
				if (li.size() == ChatDbManager.PAGE_SIZE) {
					isNextPage = true;
				} else if (li.size() != ChatDbManager.PAGE_SIZE) {
					isNextPage = false;
				}
				if (PAGE_INDEX.intValue() > 0) {
					if (_id == li.get(0)._id) {
						isNextPage = false;
					}
				}

				_id = li.get(0)._id;
				if (adapter == null) {
					adapter = new ChatMsgViewAdapter(mContext, list);
					lv.setAdapter(adapter);
				} else {
					adapter.update(list);
				}
				// Without a saved position, the view jumps to row 19; otherwise the saved row and
				// offset are restored.
				if ((scrollPos == -1) || (scrollTop == -1)) {
					lv.setSelection(19);
				} else {
					lv.setSelectionFromTop(scrollPos, scrollTop);
				}
				PAGE_INDEX++;
				break;
			case C_CHAT_REQ_FAIL:

				// Retries the load with the same cursor.
				chatTask();
				break;
			case C_GET_NEW_MESSAGE:
				Integer newCount = (Integer) msg.obj;
				if (newCount == 0) {
					tv_new_message.setVisibility(View.GONE);

				} else {
					ll_header_right.setVisibility(View.VISIBLE);
					tv_new_message.setVisibility(View.VISIBLE);
					// Counts above 99 are shown as "99".
					if (newCount > 99) {
						tv_new_message.setText("99");
					} else {
						tv_new_message.setText(newCount + "");
					}
				}
				break;

			case C_GET_NEW_MESSAGE_FAIL:

				break;
			case C_SEND_FAIL:
				ZxChatUtils.showToast(mContext,
						"消息发送失败，请稍后重试！");
				adapter.update(list);

				break;
			case C_NOT_IM_SEND_FAIL:
				adapter.update(list);
				break;

			case C_ADD_FRIEND_FAILED:
				ZxChatUtils.showToast(mContext,
						"添加失败，请稍后再试");
				break;
			case C_ADD_FRIEND_SUCCESS:
				ZxChatUtils.showToast(mContext, "添加成功");
				break;
			case C_ADD_FRIEND_BEYOND:
				showDialog_1btn("", "添加好友人数已经达到300人上限，不能继续添加");
				break;
			// Countdown ticks from UpdateTimeThreadTouch: "5" opens the 5 s warning, "4" to "1"
			// update its text, and "0" stops and sends at the 60 s limit.
			case DONGHUA:
				String itouch = (String) msg.obj;
				if ("5".equals(itouch)) {
					// The warning's y offset is width/2 - width/20; for 1080 that is 540 - 54 =
					// 486.
					WindowManager wwm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
					int y = wwm.getDefaultDisplay().getWidth();
					if (!isFinishing()) {
						mPopWindow_5s.showAtLocation(getWindow()
								.getDecorView(), Gravity.CENTER, 0, y / 2
								- (y / 20));
						mPopWindow_5s.tv_last_time.setText("剩余说话时间" + itouch
								+ "s");
					}
				} else if ("0".equals(itouch)) {
					// Automatic stop at the limit. The clip is sent with a fixed duration of 60,
					// and isMsgSend is set so the later finger release does not send it again.
					if (mPopWindow_5s != null)
						mPopWindow_5s.dismiss();
					PopWindow.changeImg3();
					chat.callstate = "3";
					if (voiceEncoder != null) {
						try {
							voiceEncoder.stopRecord();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					closeThreadTouch = false;
					threadTouch = null;
					File f = new File(cVoiceFilePath);
					viiceSize = (int) (f.length() / 1024);
					StringBuffer sbuffer = new StringBuffer();
					sbuffer.append(viiceSize);
					sbuffer.append(";");
					sbuffer.append(60);
					sbuffer.append(";");
					String lan = ChatManager.getInstance()
							.getChatInterFacesBySocketAndHttp().getHttpHeaders()
							.get("X1");
					String lng = ChatManager.getInstance()
							.getChatInterFacesBySocketAndHttp().getHttpHeaders()
							.get("Y1");
					sbuffer.append(lan);
					sbuffer.append(";");
					sbuffer.append(lng);
					if (!f.exists()) {
						handler.sendEmptyMessage(C_VOICE_RECORD_FAIL_BY_PERMISSION);
					} else if (f.length() == 0) {
						handler.sendEmptyMessage(C_VOICE_RECORD_FAIL_BY_SYSTEM);
					}

					else {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("command", "voice");
						map.put("messagetype", "voiceMessage");
						map.put("message", sbuffer.toString());
						map.put("dataname", cVoiceFilePath);
						ChatActivity.this.sendMessage(chat, map);
					}
					btn_chat_list_voice_btn_word
							.setBackgroundDrawable(getResources().getDrawable(
									R.drawable.zxchat_im_anzhu_n));
					isMsgSend = true;
				} else {
					mPopWindow_5s.tv_last_time.setText("剩余说话时间" + itouch + "s");
				}
				break;
			// The image index is the countdown value mod 5, so 57 gives 2.
			case SHENGYIN:
				String itouchVoice = (String) msg.obj;
				PopWindow.changVoice((Integer.valueOf(itouchVoice) % 5));
				// 开始动画
				PopWindow.animationDrawable.start();
				break;
			// Hides the new-message banner after its timer.
			case ADDVIEW_GONE:
				header_add_lin.setVisibility(View.GONE);
				break;
			case C_VOICE_RECORD_FAIL_BY_PERMISSION:
				ZxChatUtils.showToast(mContext,
						"录音失败，录音权限被拒绝");
				break;
			case C_VOICE_RECORD_FAIL_BY_SYSTEM:
				ZxChatUtils.showToast(mContext,
						"录音失败，录音时间太短或录音权限被拒\ufffd?");
				break;

			}
		}
	};

	/**
	 * Recording state shared by the talk button, the countdown thread and handler. iTouch counts
	 * down from 60, longTouch tells the delayed start the finger is still down, and
	 * closeThreadTouch keeps the countdown loop running.
	 */
	private Thread threadTouch;
	private UpdateTimeThreadTouch updateTimeThreadTouch;
	int iTouch = 60;
	private boolean longTouch = true;
	boolean closeThreadTouch = true;
	private Observer observer;
	private ChangeUserInfoBroadCast changeUserInfoBroadCast;

	/**
	 * Paging and position tracking run only when scrolling stops, not on every scroll frame.
	 */
	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				// 滚动到顶部时加载上一页
				if (view.getFirstVisiblePosition() == 0 && isNextPage) {
					chatTask();
				}
				// Saves the first visible row and its top offset. When there is no child, the
				// offset is 0.
				scrollPos = lv.getFirstVisiblePosition();
				View firstChild = lv.getChildAt(0);
				scrollTop = firstChild == null ? 0 : firstChild.getTop();
				// isAtBottom decides whether refresh() scrolls to a new incoming message.
				if (view.getLastVisiblePosition() == view.getCount() - 1) {
					isAtBottom = true;
				} else {
					isAtBottom = false;
				}
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	};

	/**
	 * Closes this conversation when its registered action is broadcast.
	 */
	public class ChangeUserInfoBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			ChatActivity.this.finish();
		}
	}

	/**
	 * Closes the keyboard and grid, keeps the chosen Command for onActivityResult, and starts its
	 * action with the grid-relative position from CommandControl.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ZxChatUtils.hideSoftKeyBoard(this);
		gv_message_type_more.setVisibility(View.GONE);
		ib_chat_add.setBackgroundResource(R.drawable.zxchat_chat_bottom_add);

		currentSelectedGridCommandEntity = CommandControl.getCommandEntityByPositonForChatActivityGrid(position);
		currentSelectedGridCommandEntity.beforeChatActivityGridViewOnActivityResult(
				this, chat, CommandControl.getPositonForChatActivityGridByPosition(position));
	}

	/**
	 * Row adapter for messages. View types come from CommandControl so a recycled row is reused
	 * only for a message of the same type.
	 */
	public class ChatMsgViewAdapter extends BaseListAdapter<ZxChat> {

		private ChatMsgViewAdapter(Context context, List<ZxChat> values) {
			super(context, values);
		}

		@Override
		public int getItemViewType(int position) {
			ZxChat chat = mValues.get(position);
			return CommandControl.getChatActivityTypeInt(chat);
		}

		@Override
		public int getViewTypeCount() {
			return CommandControl.getChatActivityTypeCount();
		}

		/**
		 * Every bind also runs dealQunDiaog and records currentPosition, so group state is checked
		 * as rows appear.
		 */
		@Override
		protected View getItemView(View convertView, int position) {
			final ZxChat chat = mValues.get(position);
			currentPosition = position;
			dealQunDiaog(chat, position);
			if (convertView == null)
				try {
					// A new row view is built by reflection from the command's item class, which
					// needs a public constructor that takes a Context.
					Constructor inflatter = CommandControl
							.getCommandEntityByCommand(chat)
							.getChatActivityItem(chat)
							.getConstructor(Context.class);
					BaseChatItemView chatItemView = (BaseChatItemView) inflatter
							.newInstance(mContext);
					chatItemView.initView();
					convertView = chatItemView;
				} catch (Exception e) {
					e.printStackTrace();
				}

			((BaseChatItemView) convertView).initData(chat, position, mValues);

			return convertView;
		}

		/**
		 * A removal is announced only when the first comma field of msgContent is the current
		 * user; an exit is announced only when the current user is the sender.
		 */
		private void dealQunDiaog(ZxChat chat, int position) {
			// A dissolved group shows its dialog once, for any row. Removal or exit is only
			// announced when it is the last row.
			if ("deletegroup_ret".equals(chat.command)) { // 该群被解散
				if (!dissolvedDialogShown) {
					dissolvedDialogShown = true;
					showDialog("该群已被解散");
				}
			} else if ("kick_ret".equals(chat.command)
					&& ChatInit.getImusername().equals(chat.msgContent.split(",")[0])
					&& position == mValues.size() - 1) { // 你已被移出该群
				showDialog("你已被移出该群");
			} else if ("exitgroup_ret".equals(chat.command)
					&& ChatInit.getImusername().equals(chat.form)
					&& position == mValues.size() - 1) { // 你已退出该群
				showDialog("你已退出该群");
			} else {
				// A non-normal last message in a group whose record is missing from the local
				// database is also treated as having left the group.
				if (position == mValues.size() - 1
						&& !Tools.normalChat(chat)
						&& !ZxChatStringUtils.isNullOrEmpty(group_id)) {
					ImChatGroup group = imDbManager
							.getChatGroupByID(group_id);
					if (group == null) { // 你已退出该群
						showDialog("你已退出该群");
					}
				}
			}
		}
	}

	public void initShareView(ShareInfo shareInfo) {

	}

	/**
	 * Blocking HTTP call, run from GetParsedURLInfoTast.doInBackground. The JSON reply is parsed
	 * with Gson, and any failure or null reply returns null.
	 */
	public ParsedURLInfo getParsedURLInfoByURL(String url) {
		ParsedURLInfo parsedURLInfo = null;
		try {
			String result = ChatHttp.doGetParsedURL("parserHtml", url);
			if (result != null) {
				Gson gson = new Gson();
				parsedURLInfo = gson.fromJson(result, ParsedURLInfo.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return parsedURLInfo;
	}

	/**
	 * Holds the chat and its wire map; the vararg parameter of execute is not used.
	 */
	private final class MessageSendAsyncTask extends AsyncTask<ZxChat, Integer, String> {
		ZxChat chat;
		HashMap map;

		public MessageSendAsyncTask(ZxChat chat, HashMap map) {
			this.chat = chat;
			this.map = map;
		}

		/**
		 * The HTTP check runs off the main thread; its result decides in onPostExecute whether the
		 * socket send happens.
		 */
		@Override
		protected String doInBackground(ZxChat...params) {
			return ChatManager.getInstance().getChatInterFacesBySocketAndHttp().chatHttpInterFace(chat);
		}

		@Override
		protected void onPostExecute(String result) {
			// "1" from the HTTP check means the message may go out over the socket. An empty or
			// missing result (the check failed) gets a generic refusal toast, and any other text is
			// shown to the user as is.
			if ("1".equals(result)) {
				ChatManager.getInstance().sendSocketMessage(Tools.getJsonForMap(this.map));
			} else if (result == null || "".equals(result) || result.isEmpty()) {
				ZxChatUtils.showToast(ChatActivity.this.mContext, "发送失败,含有不合理信息!");
			} else {
				ZxChatUtils.showToast(ChatActivity.this.mContext, result);
			}
		}
	}

	/**
	 * Fetches a link preview in the background and then sends the message; only msgContent differs
	 * between the two branches.
	 */
	class GetParsedURLInfoTast extends AsyncTask<String, Void, ParsedURLInfo> {
		private ZxChat urlChat;
		private int position;

		public GetParsedURLInfoTast(ZxChat urlChat, int position) {
			this.urlChat = urlChat;
			this.position = position;
		}

		@Override
		protected ParsedURLInfo doInBackground(String... params) {
			return getParsedURLInfoByURL(params[0]);
		}

		@Override
		protected void onPostExecute(ParsedURLInfo result) {
			super.onPostExecute(result);

			// A preview counts when at least one of title, pic or desc is non-empty; empty fields
			// are stored as "".
			if (result != null
					&& (!ZxChatStringUtils.isNullOrEmpty(result.title)
					|| !ZxChatStringUtils.isNullOrEmpty(result.pic) || !ZxChatStringUtils
					.isNullOrEmpty(result.desc))) {

				String dealedTitle, dealedPic, dealedDesc;
				if (!ZxChatStringUtils.isNullOrEmpty(result.title)) {
					dealedTitle = Tools.dealSpecialCharToJson(result.title);
				} else {
					dealedTitle = "";
				}

				if (!ZxChatStringUtils.isNullOrEmpty(result.pic)) {
					dealedPic = Tools.dealSpecialCharToJson(result.pic);
				} else {
					dealedPic = "";
				}

				if (!ZxChatStringUtils.isNullOrEmpty(result.desc)) {
					dealedDesc = Tools.dealSpecialCharToJson(result.desc);
				} else {
					dealedDesc = "";
				}

				// The preview is stored as a small JSON object. title, pic and desc are escaped by
				// Tools.dealSpecialCharToJson.
				urlChat.msgContent = "{\"title\":\"" + dealedTitle + "\",\"pic\":\"" + dealedPic
						+ "\",\"desc\":\"" + dealedDesc + "\"}";

				chatDbManager.updateMsgContent(urlChat, "{\"title\":\"" + dealedTitle + "\",\"pic\":\""
						+ dealedPic + "\",\"desc\":\"" + dealedDesc + "\"}");

				// The updated msgContent travels with the send, and the adapter is notified so the
				// row shows the preview.
				sendMessage(urlChat, position);

				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else {

				sendMessage(urlChat, position);
			}
		}
	}

	/**
	 * Timer ticks for the playing clip. msg.what is the current frame, and each case sets the next
	 * one. When arg1 reaches 0, the timer and decoder are stopped and the final frame is shown.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			voiceRemainSeconds = msg.arg1;
			voiceIsComMsg = msg.arg2;
			ImageView v = (ImageView) msg.obj;
			switch (msg.what) {
			case 0:
				voiceAnimStep = 1;
				if (voiceIsComMsg == 0) {
					v.setImageResource(R.drawable.zxchat_yuyindright_01);
				} else {
					v.setImageResource(R.drawable.zxchat_yuyind01);
				}
				// At the last tick the state is reset so the next tap starts playback instead of
				// toggling it off.
				if (voiceRemainSeconds == 0) {
					touchId = "";
					mTimer.cancel();
					mTimer.purge();
					mTimer = null;
					isStartVoice = false;
					if (voiceDecoder != null)
						voiceDecoder.stopPlay();
					voiceDecoder = null;
					if (voiceIsComMsg == 0) {
						v.setImageResource(R.drawable.zxchat_yuyindright_03);
					} else {
						v.setImageResource(R.drawable.zxchat_yuyind03);
					}
				}
				break;
			case 1:
				voiceAnimStep = 2;
				if (voiceIsComMsg == 0) {
					v.setImageResource(R.drawable.zxchat_yuyindright_02);
				} else {
					v.setImageResource(R.drawable.zxchat_yuyind02);
				}
				if (voiceRemainSeconds == 0) {
					touchId = "";
					mTimer.cancel();
					mTimer.purge();
					mTimer = null;
					isStartVoice = false;
					if (voiceDecoder != null)
						voiceDecoder.stopPlay();
					voiceDecoder = null;
					if (voiceIsComMsg == 0) {
						v.setImageResource(R.drawable.zxchat_yuyindright_03);
					} else {
						v.setImageResource(R.drawable.zxchat_yuyind03);
					}
				}
				break;
			case 2:
				voiceAnimStep = 0;
				if (voiceIsComMsg == 0) {
					v.setImageResource(R.drawable.zxchat_yuyindright_03);
				} else {
					v.setImageResource(R.drawable.zxchat_yuyind03);
				}
				if (voiceRemainSeconds == 0) {
					touchId = "";
					mTimer.cancel();
					mTimer.purge();
					mTimer = null;
					isStartVoice = false;
					if (voiceDecoder != null)
						voiceDecoder.stopPlay();
					voiceDecoder = null;
					if (voiceIsComMsg == 0) {
						v.setImageResource(R.drawable.zxchat_yuyindright_03);
					} else {
						v.setImageResource(R.drawable.zxchat_yuyind03);
					}
				}
				break;
			}
		}
	};

	/**
	 * A reading equal to the sensor's maximum range means nothing is near, and audio goes to
	 * normal mode; any smaller reading routes playback to the voice-call stream with the speaker
	 * off.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		float range = event.values[0];
		// The check is exact equality with getMaximumRange, so a reading just below the maximum
		// counts as near.
		if (range == mSensor.getMaximumRange()) {
			// 外放
			audioManager.setMode(AudioManager.MODE_NORMAL);
		} else {
			// 听筒播放
			setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
			audioManager.setSpeakerphoneOn(false);
			audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
		}

		// While a clip is playing, a sensor change restarts it through switchPicture so playback
		// continues on the new output. The duration used is the second ';' field of
		// yuyinChat.msgContent.
		if (isStartVoice && yuyinChat != null) {
			// Clearing sensorChangeState makes switchPicture take its restart path instead of
			// treating the call as a second tap that stops playback.
			sensorChangeState = false;
			if (yuyinChat.msgContent != null && yuyinChat.msgContent.split(";").length > 1) {
				switchPicture(lastImageView,
						Integer.valueOf(yuyinChat.msgContent.split(";")[1]),
						String.valueOf(yuyinChat._id), yuyinChat.dataname,
						lastIsComMsg, yuyinChat);
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * Tap handler for a voice row, also used by onSensorChanged. It starts playback when idle,
	 * stops it on a second tap of the same clip, and switches clips when another one is tapped.
	 */
	@SuppressLint("HandlerLeak")
	public void switchPicture(final ImageView mImageView, final int time,
			String touchid, String data, final int iscom, ZxChat chat) {
		yuyinChat = chat;
		if (voiceDecoder == null) {
			voiceDecoder = new VoiceDecoder(data);
			voiceDecoder.startPlay();
		}
		// The counter starts at time + 2 and is decremented before each tick. For time 3 the ticks
		// carry 4, 3, 2, 1, 0, one second apart, and playback stops at 0.
		if (!isStartVoice) {
			lastImageView = mImageView;
			lastIsComMsg = iscom;
			this.touchId = touchid;
			this.isStartVoice = true;
			sensorChangeState = true;
			mTimer = new Timer();
			TimerTask mTimerTask = new TimerTask() {
				int i = time + 2;

				public void run() {
					i--;
					Message msg = new Message();
					msg.what = voiceAnimStep;
					msg.arg1 = i;
					msg.arg2 = iscom;
					msg.obj = mImageView;
					mHandler.sendMessage(msg);
				}
			};
			mTimer.schedule(mTimerTask, 0, 1000);
		} else {
			// Any second call cancels the running animation timer first.
			mTimer.cancel();
			mTimer.purge();
			this.isStartVoice = false;
			// Same clip with sensorChangeState set: a user tap that stops playback and shows the
			// idle frame.
			if (this.touchId.equals(touchid) && sensorChangeState) {
				sensorChangeState = false;
				touchId = "";
				this.isStartVoice = false;
				if (voiceDecoder != null)
					voiceDecoder.stopPlay();
				voiceDecoder = null;
				if (iscom == 1) {
					mImageView.setImageResource(R.drawable.zxchat_yuyind03);
				} else {
					mImageView
							.setImageResource(R.drawable.zxchat_yuyindright_03);
				}
			} else {
				// Another clip, or a sensor restart: the old row's icon is reset, the decoder is
				// dropped, and the recursive call starts fresh because isStartVoice is now false.
				sensorChangeState = true;
				if (lastIsComMsg == 0) {
					if (lastImageView != null) {
						lastImageView
								.setImageResource(R.drawable.zxchat_yuyindright_03);
					}
				} else if (lastIsComMsg == 1) {
					if (lastImageView != null) {
						lastImageView
								.setImageResource(R.drawable.zxchat_yuyind03);
					}
				}
				touchId = touchid;
				if (voiceDecoder != null)
					voiceDecoder.stopPlay();
				voiceDecoder = null;
				switchPicture(mImageView, time, touchid, data, iscom, chat);
			}
		}
	}

	/**
	 * Keeps the send and add buttons in sync with the input, opens the mention picker in groups,
	 * and caps the input at 1000 characters.
	 */
	private class TextListener implements TextWatcher {
		public TextListener() {
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		/**
		 * Non-blank text shows the send button and hides the add button; blank text does the
		 * reverse.
		 */
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (!"".equals(et_keywored.getText().toString().trim())) {
				ib_chat_add.setVisibility(View.GONE);
				btn_sub.setVisibility(View.VISIBLE);
			} else {
				ib_chat_add.setVisibility(View.VISIBLE);
				btn_sub.setVisibility(View.GONE);
			}
		}

		public void afterTextChanged(Editable s) {
			final String msg = s.toString().trim();
			// In a group, the mention picker opens whenever Tools.getNumChar returns false for the
			// current text.
			if (!Tools.getNumChar(s.toString())
					&& !ZxChatStringUtils.isNullOrEmpty(group_id)) {
				Intent intent = new Intent(ChatActivity.this,
						ChatSelectRemindList.class);
				intent.putExtra("serverid", group_id);
				startActivityForResult(intent, SELECT_REMIND);
			}
			// Exactly 1000 characters are remembered. Longer text goes back to that saved text, or
			// to the first 999 characters when nothing was saved. Example: pasting 1001 characters
			// into an empty field leaves 999.
			if (msg.length() == 1000) {
				mostMsg = msg;
			} else if (msg.length() > 1000) {
				if (mostMsg != null) {
					et_keywored.setText(mostMsg);
				} else {
					mostMsg = msg.substring(0, 999);
					et_keywored.setText(mostMsg);
				}
				et_keywored.setSelection(mostMsg.length());
				ZxChatUtils.showToast(mContext, "你最多可输入1000字");
			}
		}
	}

	/**
	 * True only when an active network exists and reports itself available; its type name is
	 * logged. Any exception returns false.
	 */
	public static boolean isNetConn(Context context) {
		boolean NetConn = false;
		try {
			ConnectivityManager manager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo aNetworkInfo = manager.getActiveNetworkInfo();

			if ((aNetworkInfo != null) && (aNetworkInfo.isAvailable())) {
				// connected to the internet
				String str = aNetworkInfo.getTypeName();
				NetConn = true;
				ZxChatUtilsLog.e("NetUtils", "联网方式" + str);
			} else {
				ZxChatUtilsLog.e("NetUtils", "断网");
			}
		} catch (Exception e) {
		}
		return NetConn;
	}

	@SuppressLint("HandlerLeak")
	private class UpdateTimeThreadTouch implements Runnable {
		/**
		 * Counts down from 60 once per second while closeThreadTouch is true and this is the
		 * latest countdown. Values 59 to 6 drive
		 * the volume animation (SHENGYIN), 5 to 1 drive the countdown text, and 0 ends the loop
		 * after asking the UI to stop and send.
		 */
		public void run() {
			iTouch = 60;
			// Each loop pass is one second; the countdown reaches 0 about 60 s after recording
			// starts.
			while (closeThreadTouch && updateTimeThreadTouch == this) {
				iTouch--;
				Message newMessage = new Message();
				newMessage.what = DONGHUA;
				if (iTouch == 5) {
					newMessage.obj = String.valueOf(iTouch);
					handler.sendMessage(newMessage);
				} else if (iTouch == 4) {
					newMessage.obj = String.valueOf(iTouch);
					handler.sendMessage(newMessage);
				} else if (iTouch == 3) {
					newMessage.obj = String.valueOf(iTouch);
					handler.sendMessage(newMessage);
				} else if (iTouch == 2) {
					newMessage.obj = String.valueOf(iTouch);
					handler.sendMessage(newMessage);
				} else if (iTouch == 1) {
					newMessage.obj = String.valueOf(iTouch);
					handler.sendMessage(newMessage);
				} else if (iTouch == 0) {
					newMessage.obj = String.valueOf(iTouch);
					handler.sendMessage(newMessage);
					closeThreadTouch = false;
				} else {
					newMessage.what = SHENGYIN;
					newMessage.obj = String.valueOf(iTouch);
					handler.sendMessage(newMessage);
				}
				try {
					// The sleep sets the one-second tick; an interrupt only prints the stack trace
					// and the loop goes on.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returning true consumes the long press, so only the paste popup appears for et_keywored.
	 */
	View.OnLongClickListener mOnLongClickListener = new View.OnLongClickListener() {
		public boolean onLongClick(View v) {
			ChatActivity.this.showPasteTextActionPop(v);
			return true;
		}
	};

	int SPEED_REPLY = 2;
	int PIC = 3;
	int VIDEO = 4;

	int STUDIO = 5;
	int SECOND_HAND_HOUSE = 6;
	int RENT_HOUSE = 7;
	private int CASE = 8;

	/**
	 * An upward fling shows ll_call and a downward fling hides it, only when have_num is set.
	 * ll_list_more keeps the next layout pass from reversing the change.
	 */
	private class GestureListener extends GestureDetector.SimpleOnGestureListener {
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		/**
		 * Returns false so the fling is not reported as handled to the caller.
		 */
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			try {

				if ((e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE_Y)
						&& Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY
						&& have_num) {
					ll_list_more = true;
					ll_call.setVisibility(View.VISIBLE);
				}
				if ((e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE_Y)
						&& Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY
						&& have_num) {
					ll_list_more = true;
					ll_call.setVisibility(View.GONE);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			return false;
		}
	}

	LinearLayout header_add_lin;

	/**
	 * Adapter for the message-type grid. Its count and entries come from CommandControl.
	 */
	class MessageTypeMoreAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return CommandControl.getChatActivityGridViewCount();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Each position is its own view type, so a recycled view comes back only to the same
		 * position and keeps the data it was built with.
		 */
		@Override
		public int getItemViewType(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return CommandControl.getChatActivityGridViewCount();
		}

		/**
		 * Views are built once by reflection from the command's grid item class through its
		 * Context constructor and bound to the current chat at creation.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				Command command = CommandControl
						.getCommandEntityByPositonForChatActivityGrid(position);
				try {
					Constructor inflatter = command
							.getChatActivityGridViewItem(
									CommandControl
											.getPositonForChatActivityGridByPosition(position))
							.getConstructor(Context.class);
					BaseChatGridItemView chatItemView = (BaseChatGridItemView) inflatter
							.newInstance(mContext);
					chatItemView.initView();
					chatItemView.initData(chat, position);
					convertView = chatItemView;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return convertView;
		}

	}

	class MessageTypeMore {
		int type;
		String title;
		int imageResId;

		public MessageTypeMore(int type, String title, int imageResId) {
			this.type = type;
			this.title = title;
			this.imageResId = imageResId;
		}
	}

	/**
	 * Shared click handler for the header, input and bottom buttons. Each click first closes the
	 * panels that do not belong to the clicked control, so at most one bottom panel stays open.
	 */
	View.OnClickListener onClicker = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// wordBtnPressed(false) below closes the emoji panel without raising the keyboard.
			if (v.getId()!=R.id.ib_chat_add) {
				gv_message_type_more.setVisibility(GridView.GONE);
				ib_chat_add
						.setBackgroundResource(R.drawable.zxchat_chat_bottom_add);
			}
			if (v.getId() != R.id.ib_chat_fastreply) {
				ll_chat_fastreply.setVisibility(LinearLayout.GONE);
				ll_chat_fastreply_contents.setVisibility(LinearLayout.GONE);
				ib_chat_fastreply
						.setBackgroundResource(R.drawable.zxchat_chat_bottom_fast);
			}
			if (v.getId() != R.id.ib_chat_emoji) {
				wordBtnPressed(false);
			}

			if (v.getId() == R.id.header_add_lin) {
			} else if (v.getId() == R.id.iv_header) {
				Intent intent = new Intent();
				if (ZxChatStringUtils.isNullOrEmpty(group_id)
						&& ZxChatStringUtils.isNullOrEmpty(group_name)) {
					group_name = imDbManager
							.getGroupName(chat.tousername);
				}
				// 点击的是我的好友的用户头像
				if ("我的好友".equals(group_name)) {
					// A friend opens the chat settings with the friend's name, sender, recipient
					// and online state. The intent's values are used where the chat's fields are
					// empty.
					intent.setClass(mContext, ChatSettingActivity.class);
					intent.putExtra("agentName", chat.tousername);
					intent.putExtra("form", chat.tousername);
					intent.putExtra("formwhere", chat.form);
					if (ZxChatStringUtils.isNullOrEmpty(chat.form))
						intent.putExtra("formwhere", fromwhere);
					intent.putExtra("sendtowhere", chat.sendto);
					if (ZxChatStringUtils.isNullOrEmpty(chat.sendto))
						intent.putExtra("sendtowhere", sendtowhere);
					intent.putExtra("group_name", group_name);
					intent.putExtra("onLine", onLine);
					intent.putExtra("photourl",
									imDbManager
									.getphotourlforchat(chat));
					if (member != null)
						intent.putExtra("member", member);
				} else {
					// A group opens the group detail screen; any other contact opens the chat
					// settings with the chat's own fields.
					if (!ZxChatStringUtils.isNullOrEmpty(group_id)) {
						intent.setClass(mContext, ChatGroupDetailActivity.class);
						intent.putExtra("serverid", group_id);
					}
					else {
						intent.setClass(mContext, ChatSettingActivity.class);
						intent.putExtra("formwhere", chat.form);
						intent.putExtra("sendtowhere", chat.sendto);
						intent.putExtra("nickname", chat.nickname);
						intent.putExtra("photourl", chat.mallName);
						if (ZxChatStringUtils.isNullOrEmpty(chat.sendto))
							intent.putExtra("sendtowhere", sendtowhere);
						if (member != null)
							intent.putExtra("member", member);
					}
				}
				trackEvent("导航头像");

				// Playback is stopped before leaving so the clip does not keep playing in the
				// background.
				if (voiceDecoder != null) {
					voiceDecoder.stopPlay();
					voiceDecoder = null;
				}

				startActivity(intent);

			} else if (v.getId() == R.id.ll_header_left) {
				goBack();
			} else if (v.getId() == R.id.btn_sub) {
				// Checks in order: network, non-empty text, and then whether a URL-only message
				// passes isMyDomain.
				if (!isSend()) {
					return;
				}
				isdraft = false;
				String keyWord = et_keywored.getText().toString().trim();
				if (ZxChatStringUtils.isNullOrEmpty(keyWord)) {
					ZxChatUtils.showToast(mContext,
							"不能发送空消息！");
				} else if (Tools.isOnlyUrl(keyWord) && !isMyDomain()) {
					ZxChatUtils.showToast(mContext,
							"不能发送非示例网域名的链接！");
				} else {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("command", "chat");
					map.put("message", keyWord);
					sendMessage(chat, map);
					// The mentions are cleared only after sendMessage has put them into the map.
					remindName.clear();
					if (emojiview != null) {
						emojiview.str = "";
					}
				}
			} else if (v.getId() == R.id.ib_chat_add) {
				showMessageTypeMore();
			} else if (v.getId() == R.id.ib_chat_fastreply) {
				showFastReplyText();
			} else if (v.getId() == R.id.ib_chat_emoji) {
				// The tag holds the emoji button state: "addEmoji" means the next press opens the
				// panel, and "rmEmoji" means it closes the panel and shows the keyboard.
				if (ib_chat_emoji.getTag() == null) {
					ib_chat_emoji.setTag("addEmoji");
				}
				Object o = ib_chat_emoji.getTag();
				if (o instanceof String) {
					String tag = (String) o;
					if ("addEmoji".equals(tag))// 添加表情icon
					{
						emojiBtnPressed(true);
					} else// 切换为文字icon
					{
						wordBtnPressed(true);
					}
				}

			} else if (v.getId() == R.id.et_keywored) {
				wordBtnPressed(true);
			} else if (v.getId() == R.id.tv_chat_add_fastreply) {
				Intent intent = new Intent(mContext, ChatFastReplyEditActivity.class);
				startActivity(intent);
			}
		}
	};
	public GridView gv_message_type_more;

	/**
	 * EMOJI表情被点击了
	 *
	 * @param isHideKeyBoard
	 */
	private void emojiBtnPressed(boolean isHideKeyBoard) {
		// Opens an emoji panel seeded with the current text, switches the tag to "rmEmoji", and
		// hides the keyboard when asked.
		addEmoji();
		ib_chat_emoji.setTag("rmEmoji");
		ib_chat_emoji
				.setBackgroundResource(R.drawable.zxchat_chat_list_word_icon);
		if (isHideKeyBoard) {
			updateKeyboardState(true);
		}
	}

	/**
	 * 文字按钮被点击了
	 *
	 * @param isShowKeyBoard
	 */
	private void wordBtnPressed(boolean isShowKeyBoard) {
		// Closes the emoji panel, resets all three bottom icons and the tag to "addEmoji", and
		// shows the keyboard when asked.
		removeEmoji();
		ib_chat_add.setBackgroundResource(R.drawable.zxchat_chat_bottom_add);
		ib_chat_fastreply
				.setBackgroundResource(R.drawable.zxchat_chat_bottom_fast);
		ib_chat_emoji.setTag("addEmoji");
		ib_chat_emoji
				.setBackgroundResource(R.drawable.zxchat_chat_list_emoji_icon);
		if (isShowKeyBoard) {
			updateKeyboardState(false);
		}
	}

	// emoji 表情添加
	private void addEmoji() {
		// Each call appends a new EmojiView to rl_bottom. Its callback replaces the whole input
		// text with the view's string and moves the cursor to the end.
		emojiview = new EmojiView(mContext, null,
				et_keywored.getText().toString());
		emojiview.setonCallBack(new EmojiView.ICoallBack() {
			public void onCallBack(String s) {
				et_keywored.setText(s);
				et_keywored.setSelection(s.length());
			}
		});
		((LinearLayout) rl_bottom).addView(emojiview);
	}

	// emoji 表情移除
	private void removeEmoji() {
		// Removes EmojiView children that addEmoji appended. rl_bottom must be a LinearLayout for
		// these casts.
		int count = ((LinearLayout) rl_bottom).getChildCount();
		for (int i = 0; i < count; i++) {
			View view = ((LinearLayout) rl_bottom).getChildAt(i);
			if (view instanceof EmojiView) {
				((LinearLayout) rl_bottom).removeView(view);
			}
		}
	}

	/**
	 * A "result" of true fills the card with the title, address, price prefixed with "￥" and the
	 * picture, which falls back to the default avatar. false shows the empty-card panel and its
	 * refresh button.
	 */
	class refreshHouseReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getBooleanExtra("result", false)) {
				house_title.setText(intent.getStringExtra("houseTitle"));
				house_address.setText(intent.getStringExtra("houseAddress"));
				house_price.setText("￥" + intent.getStringExtra("housePrice"));
				ImageUtils.setImage(intent.getStringExtra("housePic"),
						R.drawable.zxchat_user_avater_default, house_pic, 0);
				rl_house_no.setVisibility(View.GONE);
			} else {
				rl_house_no.setVisibility(View.VISIBLE);
				house_refresh.setVisibility(View.VISIBLE);
			}
		}
	}

}
