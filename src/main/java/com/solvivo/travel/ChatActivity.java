/*
 * Shows one chat conversation between the signed-in user and one other user about one house, and
 * handles sending text, voice, image, video and house recommendations. Rows live in a local
 * database reached through ChatDbManager and keyed by user_key. switchChat, which runs on every
 * onResume, resets the list and starts chatTask. chatTask reads a page on a background thread and
 * posts it to handler, which fills ChatMsgViewAdapter; pulling down loads older pages. Outgoing
 * text is inserted, shown and posted by MessageSendAsyncTask, while voice, image and video rows
 * are first uploaded from the adapter's row views and then sent with the upload result. Static
 * ChatService fields point at this activity while it is in front and are cleared in onStop,
 * onDestroy and goBack.
 */
package com.solvivo.travel;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvivo.fileoption.FilePostDown;
import com.solvivo.fileoption.FilePostUpload;
import com.solvivo.interfaces.FileBackDataI;
import com.solvivo.travel.adapter.BaseListAdapter;
import com.solvivo.travel.base.BaseActivity;
import com.solvivo.travel.base.TravelApplication;
import com.solvivo.travel.chatManager.tools.Chat;
import com.solvivo.travel.chatManager.tools.ChatDbManager;
import com.solvivo.travel.chatManager.tools.ChatFileCacheManager;
import com.solvivo.travel.chatManager.tools.Tools;
import com.solvivo.travel.net.Apn;
import com.solvivo.travel.service.ChatService;
import com.solvivo.util.common.Common;
import com.solvivo.util.common.Distance;
import com.solvivo.util.common.HttpResult;
import com.solvivo.util.common.NotificationUtils;
import com.solvivo.util.common.UtilLog;
import com.solvivo.util.common.UtilsVar;
import com.solvivo.util.common.analytics.Analytics;
import com.solvivo.util.entity.MessageList;
import com.solvivo.util.entity.Prompt;
import com.solvivo.util.entity.QueryResult;
import com.solvivo.util.view.MM_ImageView;
import com.solvivo.util.view.MM_VideoImageView;
import com.solvivo.util.view.PopWin;
import com.solvivo.util.view.PopWin_10s;
import com.solvivo.util.view.PullToRefreshListView;
import com.solvivo.voicerecord.VoiceDecoder;
import com.solvivo.voicerecord.VoiceEncoder;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class ChatActivity extends BaseActivity {
	public static final String TAGS = "ChatActivity";

	ChatMsgViewAdapter adapter;
	Button btn_back;
	Button btn_right1;
	private Button btn_sub;
	View rl_bottom;
	View rootView;
	/**
	 * Rows shown by the adapter, oldest first. The first page and switchChat replace this
	 * reference, so the adapter is handed the new list through update or is rebuilt.
	 */
	ArrayList<Chat> list = new ArrayList<Chat>();

	ArrayList<Chat> list_top = new ArrayList<Chat>();

	PullToRefreshListView lv;

	View pop_top;
	View pop_bottom;

	ListView lv_pop_top;

	/**
	 * Number of pages loaded since the last switchChat. It is static, so every ChatActivity
	 * instance shares it; 0 makes the next C_CHAT_REQ replace list instead of prepending to it.
	 */
	public static Integer PAGE_INDEX = 0;
	/**
	 * Charset used to URL-decode the query parameters of a starting link in onCreate.
	 */
	private static String DECODE = "gbk";

	/**
	 * A page holding exactly this many rows is taken as a sign that older rows may remain, and it
	 * is also the row handler scrolls to after a page arrives.
	 */
	public static Integer PAGE_SIZE = 20;

	private PopupWindow mPopView;
	private PopupWindow mPopViewTop;

	protected View more;
	private TextView tv_more_text;
	private ProgressBar pb_loading;

	private ChatDbManager chatDbManager;

	private ImageButton ib_chat_add;
	private View fl_chat_detail_zhezhao;
	private ImageView iv_chat_detail_zhezhao_cancel;
	private ImageView iv_chat_pic;
	private ImageView iv_chat_record_video;
	private ImageView iv_chat_studio;
	private ImageView iv_chat_recommend;

	private ImageView iv_chat_list_word_voice;
	private View fl_chat_list_voice_btn;
	private View ll_chatting_word; // 文字部分
	private Button btn_chat_list_voice_btn_word;
	private PopWin mPopWindow;
	protected PopWin_10s mPopWindow_5s;

	private EditText et_keywored;

	int mScreenWidth;
	int mScreenHeight;
	/**
	 * Gesture state of the voice button: 0 means the press was too short, 1 means release sends, 2
	 * means dragged up or cancelled so release drops the clip, and 3 is set after SEND_VOICE has
	 * already sent the clip.
	 */
	private int state;
	/**
	 * Y1 is the touch height at ACTION_DOWN and Y2 the latest height; ACTION_MOVE compares them to
	 * detect a drag up to cancel.
	 */
	private float Y1, Y2;

	private String userid;
	private String touficon;
	String touserid_name;
	String username = "";
	String agentname = "";
	/**
	 * Conversation key in the form userid_agentId_houseid_chat. It selects rows in the database,
	 * is stamped on every new Chat and is published as ChatService.toUserName.
	 */
	String user_key = "";
	String houseid = "";
	String agentId = "";
	String agentcity = "";

	/**
	 * Id of the first row of the most recently loaded page, passed to getChatList to fetch the
	 * next older page. switchChat resets it to 10000000 before the first load.
	 */
	long _id = 10000000;
	/**
	 * Set by handler when a page came back full, and read by the pull-to-refresh listener to
	 * decide whether to load more.
	 */
	boolean isNextPage = false;
	/**
	 * True when the activity was started from a data Uri; initViews then keeps the houseid and
	 * touserid_name parsed from that link instead of reading extras.
	 */
	private boolean isFromWap = false;
	// 判断从那个界面传输过来的
	private int chatClass = 0;

	// 是否正在输入语音
	private boolean StateWordVoice = false;
	/**
	 * Encoder for the clip being recorded; created on each long press and stopped on release or by
	 * SEND_VOICE.
	 */
	private VoiceEncoder voiceEncoder;
	/**
	 * File of the clip being recorded, read on release or by SEND_VOICE to compute the size and to
	 * send the path.
	 */
	private String cVoiceFilePath = "";
	/**
	 * Decoder of the clip currently playing, null when none plays. handle creates it only when it
	 * is null, and switchPicture or mHandler stop and clear it.
	 */
	private VoiceDecoder voiceDecoder;
	/**
	 * Once-a-second timer that drives the speaker animation and the end of playback.
	 */
	private Timer mTimer;
	// 是否已语音播放
	private boolean isStartVoice = false;
	/**
	 * Id of the row whose clip is playing, or "" when none; switchPicture compares it to tell a
	 * second tap on the same row from a tap on another row.
	 */
	private String touchId = "";
	// 语音文件Size
	private int viiceSize = 0;
	// 语音记录的时长
	private int voiceTime = 0;

	private RelativeLayout ll_lessor;// 头部

	private TextView tv_title, tv_address;// 标题
	private ImageView iv_houseimage;// 图片
	private String house_pic;// 图片连接
	private String housetitle;// 标题
	private String house_addr;// 地址
	private int type;

	/**
	 * Seconds of recording left, counted down from 60 by UpdateTimeThreadTouch.
	 */
	private int iTouch = 60;

	/**
	 * Next speaker frame. mHandler moves it 0 to 1 to 2 and back to 0, and each timer tick sends
	 * the current value as msg.what.
	 */
	private int voiceImageState = 0;
	private int remainingSeconds = 0;
	private int comFlag = 0;

	// 按住录音时间
	private boolean longTouch = true;
	/**
	 * Loop flag of the countdown thread; release and SEND_VOICE set it false.
	 */
	private boolean closeThreadTouch = true;

	/**
	 * Current countdown thread. The thread keeps looping only while it is still the one referenced
	 * here, so clearing or replacing this field stops an older thread.
	 */
	private Thread threadTouch;
	private UpdateTimeThreadTouch updateTimeThreadTouch;

	// 声音
	public static final int DONGHUA = 10000;
	/**
	 * Message codes for handler. They are kept apart from the C_ codes 0 to 7 that share the same
	 * switch.
	 */
	public static final int SHENGYIN = 10001;
	public static final int SEND_VOICE = 10002;
	/**
	 * Request codes for startActivityForResult, matched in onActivityResult.
	 */
	private final static int CAPTURE = 200;
	private final static int PICTURE = 201;
	private final static int TAKE_VIDEO = 202;
	private final static int PICK_VIDEO = 203;
	// 视频文件最大的大小
	private final static int MAX_VIDEO_SIZE = 5;
	private final static int RECOMMEND = 204;

	private FilePostUpload filePostUpload;
	/**
	 * Row ids whose voice upload is running. handle adds the id before starting an upload and
	 * returns when the id is already present, so redrawing a row while scrolling does not start a
	 * second upload; the upload callback removes the id.
	 */
	private final HashSet<Long> uploadingIds = new HashSet<Long>();

	@Override
	protected void onNewIntent(Intent intent) {
		// Runs when the activity is already on top and is started again. Non-refresh intents
		// change nothing but the ChatService pointer.
		ChatService.CurrentChatActivity = this;
		// A refresh intent replaces the one that started the activity, so the extras below come
		// from the new chat and message.
		if ("com.solvivo.intent.chat.refresh".equals(intent.getAction())) {
			setIntent(intent);
			userid = TravelApplication.UID;
			if (!Common.isNullOrEmpty(TravelApplication.member.firstname)
					&& !Common.isNullOrEmpty(TravelApplication.member.lastname))
				username = TravelApplication.member.firstname + TravelApplication.member.lastname;
			touserid_name = getIntent().getStringExtra("Id");
			houseid = getIntent().getStringExtra("houseid");
			agentname = getIntent().getStringExtra("lessor_name");
			agentId = getIntent().getStringExtra("Id");
			agentcity = getIntent().getStringExtra("agentcity");
			// Rebuilt here because onResume, which follows onNewIntent, calls switchChat, and that
			// reloads the list for the new key.
			user_key = userid + "_" + agentId + "_" + houseid + "_chat";
			boolean isSend = getIntent().getBooleanExtra("send", false);
			if (isSend) {
				sendMessage(getIntent().getStringExtra("message"), null, null);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Claims the service's current-screen slot and clears the two other screen slots.
		ChatService.CurrentChatActivity = this;
		ChatService.CurrentChatListActivity = null;
		ChatService.CurrentChatHomeActivity = null;

		// Reloads the conversation from the database on every resume. This also shows the image,
		// video and recommendation rows that onActivityResult inserted without adding them to
		// list, because onActivityResult runs before onResume.
		switchChat();
	}

	/**
	 * what codes for handler; the background loaders post C_CHAT_REQ and C_GET_NEW_MESSAGE, and a
	 * failed send posts C_SEND_FAIL.
	 */
	public static final int C_POP_BOTTOM = 0;
	public static final int C_POP_TOP = 1;
	public static final int C_POP_TOP_FAIL = 2;
	public static final int C_CHAT_REQ = 3;
	public static final int C_CHAT_REQ_FAIL = 4;
	public static final int C_GET_NEW_MESSAGE = 5;
	public static final int C_GET_NEW_MESSAGE_FAIL = 6;
	public static final int C_SEND_FAIL = 7;

	TextView tv_head;
	TextView tv_new_message;

	/**
	 * Runs on the main thread and is the single point where background threads hand over page
	 * results, send failures and recording ticks.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// A page of rows from chatTask. The first load (PAGE_INDEX 0) replaces the list. Later
			// loads are older rows and go in front, so the newest message stays last. An empty or
			// null page returns at once: the list, _id and PAGE_INDEX stay as they were, and the
			// refresh spinner is closed.
			case C_CHAT_REQ:
				ArrayList<Chat> li = new ArrayList<Chat>();
				li = (ArrayList<Chat>) msg.obj;
				if (li == null || li.size() == 0) {
					lv.onRefreshComplete();
					return;
				}
				if (PAGE_INDEX.intValue() == 0) {
					list = li;
				} else {
					list.addAll(0, li);
				}
				// Only a full page keeps paging on. For example, a page of 20 sets isNextPage and
				// a page of 7 clears it.
				if (li.size() == PAGE_SIZE) {
					isNextPage = true;
				} else {
					isNextPage = false;
				}
				// When a later page starts with the same row as the previous page, the read
				// brought back rows that are already loaded, so paging stops.
				if (PAGE_INDEX.intValue() > 0 && _id == li.get(0)._id) {
					isNextPage = false;
				}
				// The first row of this page becomes the cursor for the next, older page.
				_id = li.get(0)._id;
				if (adapter == null) {
					adapter = new ChatMsgViewAdapter(mContext, list);
					lv.setAdapter(adapter);
				} else {
					adapter.update(list);
				}

				// Index 19 is the last row of a newly prepended 20-row page, so the view stays
				// near the boundary with the rows already shown; on the first full page it is the
				// newest row.
				lv.setSelection(PAGE_SIZE - 1);
				PAGE_INDEX++;

				lv.onRefreshComplete();
				break;
			// A read that threw is retried at once by starting another chatTask.
			case C_CHAT_REQ_FAIL:
				chatTask();
				break;
			case C_GET_NEW_MESSAGE:
				Integer obj = (Integer) msg.obj;
				break;
			// Counts the new messages again on a background thread.
			case C_GET_NEW_MESSAGE_FAIL:
				viewNewMessage();
				break;
			// Posted by the countdown thread once the 60 seconds run out while the button is still
			// held. It runs the same stop-and-send steps as ACTION_UP, with the length fixed at
			// 60.
			case SEND_VOICE:
				closeThreadTouch = false;
				threadTouch = null;
				btn_chat_list_voice_btn_word.setText("按住说话");
				btn_chat_list_voice_btn_word.setBackgroundDrawable(getResources().getDrawable(R.drawable.chat_list_voice_btn_s));
				if (voiceEncoder != null) {
					try {
						voiceEncoder.stopRecord();
					} catch (Exception e) {
						Common.createCustomToast(mContext, "播放音频停止失败，请检查自己的设备是否工作正常");
					}
				}
				if (state == 1) {
					voiceTime = 60;
					// The size is sent in whole kilobytes: a 2600-byte file gives 2.
					File f = new File(cVoiceFilePath);
					// 除以 1024得到KB数
					viiceSize = (int) (f.length() / 1024);
					// 发送自己，语音文件的大小；时长；经纬度；
					StringBuffer sbuffer = new StringBuffer();
					// Payload layout is sizeKB;seconds;LOCATION_X;LOCATION_Y, for example
					// "2;60;x;y". sendMessage stores it as videoInfo, and the row's time label
					// later reads field 1.
					sbuffer.append(viiceSize);
					sbuffer.append(";");
					sbuffer.append(voiceTime);
					sbuffer.append(";");
					String lan = UtilsVar.LOCATION_X;
					String lng = UtilsVar.LOCATION_Y;
					sbuffer.append(lan);
					sbuffer.append(";");
					sbuffer.append(lng);
					sendMessage(sbuffer.toString(), "voice", cVoiceFilePath);
				}

				if (mPopWindow_5s != null) {
					mPopWindow_5s.dismiss();
					mPopWindow_5s.tv_last_time.setText("剩余说话时间10s");
				}
				mPopWindow.dismiss();
				PopWin.changeImg1();
				// State 3 makes the coming ACTION_UP fall through both the short-press branch and
				// the send branch, so the clip is not sent twice; ACTION_MOVE also leaves state 3
				// alone.
				state = 3;
				break;
			case C_SEND_FAIL:
				Common.createCustomToast(mContext, "消息发送失败，请稍后重试！");
				adapter.update(list);
				break;
			// "10" opens the countdown popup, "0" closes both popups, and any other value only
			// updates the remaining-seconds text.
			case DONGHUA:// 判断是否显示倒计时说话时间
				String itouch = (String) msg.obj;
				if ("10".equals(itouch)) {
					// The display width is used as the vertical offset: for a width of 720 the
					// popup sits 360 - 36 = 324 px below center.
					int y = ((WindowManager) ChatActivity.this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
					mPopWindow_5s.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, y / 2 - y / 20);
					mPopWindow_5s.tv_last_time.setText("剩余说话时间" + itouch + "s");
				} else if ("0".equals(itouch)) {
					if (mPopWindow_5s != null) {
						mPopWindow_5s.dismiss();
					}
					if (mPopWindow != null) {
						mPopWindow.dismiss();
					}
				} else {
					mPopWindow_5s.tv_last_time.setText("剩余说话时间" + itouch + "s");
				}
				break;
			case SHENGYIN:// 录音时的音量动画
				String itouchVoice = (String) msg.obj;
				// The image index comes from the remaining seconds modulo 5, not from the sound
				// level: 59 gives 4, 58 gives 3, and 55 gives 0.
				PopWin.changVoice(Integer.valueOf(itouchVoice) % 5);
				PopWin.animationDrawable.start();
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Shared by the bottom bar controls and the icons of the attachment popup.
	 */
	View.OnClickListener onClicker = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				goBack();
				break;
			case R.id.iv_chat_list_word_voice:
				// Voice input needs external storage, because recordings are written through
				// ChatFileCacheManager; without it only a toast appears.
				if (UtilsVar.hasSDcard) {
					Analytics.trackEvent("游天下-2.0.1-a-信息详情页", "点击", "发送语音,1");
					if (!StateWordVoice) {
						StateWordVoice = true;
						iv_chat_list_word_voice.setImageResource(R.drawable.chat_list_word_icon);
						ll_chatting_word.setVisibility(View.GONE);
						fl_chat_list_voice_btn.setVisibility(View.VISIBLE);
					} else {
						StateWordVoice = false;
						iv_chat_list_word_voice.setImageResource(R.drawable.chat_list_voice_icon);
						ll_chatting_word.setVisibility(View.VISIBLE);
						fl_chat_list_voice_btn.setVisibility(View.GONE);
					}
				} else {
					Common.createCustomToast(mContext, "手机无SD卡,该功能无法使用");
				}
				break;
			case R.id.ib_chat_add:
				Analytics.trackEvent("游天下-2.0.1-a-信息详情页", "点击", "更多按钮");
				showPop();
				break;
			case R.id.btn_sub:
				// isSend checks the network and may restart ChatService; nothing is sent when it
				// returns false.
				if (isSend()) {
					String keyWord = et_keywored.getText().toString().trim();
					if (Common.isNullOrEmpty(keyWord)) {
						Common.createCustomToast(mContext, "不能发送空消息！");
					} else {
						Common.hideSoftKeyBoard(ChatActivity.this);
						sendMessage(keyWord, null, null);
					}
				}
				break;
			case R.id.iv_chat_detail_zhezhao_cancel:
				fl_chat_detail_zhezhao.setVisibility(View.GONE);
				break;
			case R.id.iv_chat_pic: {
				// Images and videos need both the chat feature switch and external storage. Each
				// failing check shows its own toast.
				if (UtilsVar.chatFunctionSWitcher) {
					if (UtilsVar.hasSDcard) {
						Analytics.trackEvent("游天下-2.0.1-a-信息详情页", "点击", "发送图片,1");
						AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
						builder.setTitle("请选择");
						builder.setItems(new String[] { "拍照", "从相册选择" }, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
								case 0:
									// A camera intent without an output Uri returns only a small
									// bitmap in the "data" extra, which the CAPTURE branch
									// enlarges.
									Intent camera = new Intent("android.media.action.IMAGE_CAPTURE");
									startActivityForResult(camera, CAPTURE);
									break;
								case 1:
									Intent intent = new Intent("android.intent.action.GET_CONTENT");
									intent.setType("image/*");
									Intent wrapperIntent = Intent.createChooser(intent, null);
									startActivityForResult(wrapperIntent, PICTURE);
									break;
								default:
									break;
								}
							}
						});
						AlertDialog dialog = builder.create();
						dialog.show();
					} else {
						Common.createCustomToast(mContext, "手机无SD卡,该功能无法使用");
					}
				} else {
					Common.createCustomToast(mContext, "对方暂不支持接收图片/视频");
				}
				// These icons live in pop_bottom, so mPopView is the window showing them and is
				// closed whatever was chosen.
				mPopView.dismiss();
				break;
			}
			case R.id.iv_chat_record_video: {
				if (UtilsVar.chatFunctionSWitcher) {
					if (UtilsVar.hasSDcard) {
						Analytics.trackEvent("游天下-2.0.1-a-信息详情页", "点击", "发送视频,1");
						AlertDialog.Builder videoBuilder = new AlertDialog.Builder(mContext);
						videoBuilder.setTitle("请选择");
						videoBuilder.setItems(new String[] { "录制视频", "从相册选择" }, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
								case 0:
									Intent videoIntent = new Intent(ChatActivity.this, ChatRecordVideoActivity_new.class);
									startActivityForResult(videoIntent, TAKE_VIDEO);
									break;
								case 1:
									Intent intent = new Intent("android.intent.action.GET_CONTENT");
									intent.setType("video/*");
									Intent wrapperIntent = Intent.createChooser(intent, null);
									startActivityForResult(wrapperIntent, PICK_VIDEO);
									break;
								default:
									break;
								}
							}
						});
						AlertDialog videoDialog = videoBuilder.create();
						videoDialog.show();
					} else {
						Common.createCustomToast(mContext, "手机无SD卡,该功能无法使用");
					}
				} else {
					Common.createCustomToast(mContext, "对方暂不支持接收图片/视频");
				}
				mPopView.dismiss();
				break;
			}
			case R.id.iv_chat_studio:
				Analytics.trackEvent("游天下-2.0.1-a-信息详情页", "点击", "直播看房");
				fl_chat_detail_zhezhao.setBackgroundResource(R.drawable.chat_list_statio_cancel_bg);
				fl_chat_detail_zhezhao.setVisibility(View.VISIBLE);
				mPopView.dismiss();
				break;
			case R.id.iv_chat_recommend: {
				Analytics.trackEvent("游天下-2.0.1-a-信息详情页", "点击", "推荐房源,1");
				// The house list runs in chat mode, type 6, and returns houseid and houseTitle,
				// which onActivityResult handles under RECOMMEND.
				Intent publishIntent = new Intent(ChatActivity.this, HouseListActivity.class);
				publishIntent.putExtra("Id", userid);
				publishIntent.putExtra("type", 6);
				publishIntent.putExtra("account", "chat");
				mPopView.dismiss();
				startActivityForResult(publishIntent, RECOMMEND);
				break;
			}
			default:
				break;
			}
		}
	};

	PullToRefreshListView.OnRefreshListener onRefreshListener = new PullToRefreshListView.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// Without a further page, the pull gesture only closes the spinner.
			if (isNextPage) {
				chatTask();
			} else {
				lv.onRefreshComplete();
			}
		}
	};

	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	};

	// 语音播放时切换喇叭图片，剩余秒数为0时停止播放
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// arg1 is the remaining seconds, arg2 chooses between the "yuyindleft_" images (0) and
			// the "yuyind" images (any other value), and obj is the speaker view of the tapped
			// row.
			remainingSeconds = msg.arg1;
			comFlag = msg.arg2;
			ImageView v = (ImageView) msg.obj;
			switch (msg.what) {
			case 0:
				voiceImageState = 1;
				if (comFlag == 0) {
					v.setImageResource(R.drawable.yuyindleft_01);
				} else {
					v.setImageResource(R.drawable.yuyind01);
				}
				// Reaching 0 seconds is how playback ends on its own: the timer and decoder are
				// stopped and cleared, and the last frame is left showing. The same block repeats
				// in each of the three frame cases.
				if (remainingSeconds == 0) {
					touchId = "";
					mTimer.cancel();
					mTimer.purge();
					mTimer = null;
					isStartVoice = false;
					if (voiceDecoder != null) {
						voiceDecoder.stopPlay();
					}
					voiceDecoder = null;
					if (comFlag == 0) {
						v.setImageResource(R.drawable.yuyindleft_03);
					} else {
						v.setImageResource(R.drawable.yuyind03);
					}
				}
				break;
			case 1:
				voiceImageState = 2;
				if (comFlag == 0) {
					v.setImageResource(R.drawable.yuyindleft_02);
				} else {
					v.setImageResource(R.drawable.yuyind02);
				}
				if (remainingSeconds == 0) {
					touchId = "";
					mTimer.cancel();
					mTimer.purge();
					mTimer = null;
					isStartVoice = false;
					if (voiceDecoder != null) {
						voiceDecoder.stopPlay();
					}
					voiceDecoder = null;
					if (comFlag == 0) {
						v.setImageResource(R.drawable.yuyindleft_03);
					} else {
						v.setImageResource(R.drawable.yuyind03);
					}
				}
				break;
			case 2:
				voiceImageState = 0;
				if (comFlag == 0) {
					v.setImageResource(R.drawable.yuyindleft_03);
				} else {
					v.setImageResource(R.drawable.yuyind03);
				}
				if (remainingSeconds == 0) {
					touchId = "";
					mTimer.cancel();
					mTimer.purge();
					mTimer = null;
					isStartVoice = false;
					if (voiceDecoder != null) {
						voiceDecoder.stopPlay();
					}
					voiceDecoder = null;
					if (comFlag == 0) {
						v.setImageResource(R.drawable.yuyindleft_03);
					} else {
						v.setImageResource(R.drawable.yuyind03);
					}
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;

		setView(R.layout.chat);
		rootView = getWindow().getDecorView();
		// The database helper is created before anything else that reads or writes rows, including
		// the sends triggered by the "send" extra below.
		if (chatDbManager == null) {
			chatDbManager = new ChatDbManager(mContext);
		}

		userid = TravelApplication.UID;
		if (!Common.isNullOrEmpty(TravelApplication.member.firstname) && !Common.isNullOrEmpty(TravelApplication.member.lastname))
			username = TravelApplication.member.firstname + TravelApplication.member.lastname;

		Intent startInent = getIntent();
		// A data Uri means a start from a link; every other start reads intent extras instead.
		if (startInent.getData() != null) {
			String info = startInent.getData().toString();
			try {
				// Parameters are read by position, not by name: index 1 gives houseid and
				// agentcity, 2 the display id, 3 the agent name and 4 agentId. With fewer than
				// five parameters these fields keep their defaults, yet isFromWap is still set.
				String[] allInfo = info.split("\\?")[1].split("&");
				if (allInfo != null && allInfo.length >= 5) {
					touserid_name = URLDecoder.decode(allInfo[2].split("=")[1], DECODE);
					agentname = URLDecoder.decode(allInfo[3].split("=")[1], DECODE);
					houseid = allInfo[1].split("=")[1];
					agentId = allInfo[4].split("=")[1];
					agentcity = URLDecoder.decode(allInfo[1].split("=")[1], DECODE);
				}
				// Any exception in the parsing, such as a Uri without "?", finishes the activity,
				// and isFromWap is then left false.
				isFromWap = true;
			} catch (Exception e) {
				finish();
			}
		} else {
			chatClass = getIntent().getIntExtra("chatClass", 0);
			touserid_name = getIntent().getStringExtra("Id");
			agentname = getIntent().getStringExtra("lessor_name");
			agentId = getIntent().getStringExtra("Id");
			agentcity = getIntent().getStringExtra("agentcity");
			touficon = getIntent().getStringExtra("lessor_icon");
		}
		// initViews reads houseid and touserid_name from the extras again, except for link starts,
		// which keep the parsed values. user_key is built only after this call, so that it uses
		// that houseid.
		initViews();
		registerListener();
		ChatService.CurrentChatActivity = this;
		// The switch has only a default branch, so its body runs for every chatClass value.
		switch (chatClass) {
		default:
			user_key = userid + "_" + agentId + "_" + houseid + "_chat";
			UtilLog.e(TAGS, "***touserid=" + agentId + "***userid=" + userid);
			// With the "send" extra the text is sent at once, and an optional voice extra becomes
			// a local voice row through createChat. Both are inserted into the database, so the
			// switchChat run by onResume shows them again after it replaces list.
			boolean isSend = getIntent().getBooleanExtra("send", false);
			if (isSend) {
				sendMessage(getIntent().getStringExtra("message"), null, null);
				String voice = getIntent().getStringExtra("voice");
				if (!Common.isNullOrEmpty(voice)) {
					// createChat has just appended the row, so list.size() - 1 is its own index.
					sendMessage(createChat(voice, "voice", getIntent().getStringExtra("dataname")), list.size() - 1);
				}
			}
			setTitleBar(1, "返回", agentname, "刷新");
			Analytics.showPageView("游天下-2.0.1-a-信息详情页");
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored and only passed on to the superclass.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// 拍照上传照片
			case CAPTURE:
				Bundle bundle = data.getExtras();
				Bitmap cbitmap = (Bitmap) bundle.get("data");
				// The camera thumbnail is scaled up 2x with filtering, so a 160x120 thumbnail
				// becomes 320x240 before it is saved.
				Matrix cMatrix = new Matrix();
				cMatrix.setScale(2.0f, 2.0f);
				cbitmap = Bitmap.createBitmap(cbitmap, 0, 0, cbitmap.getWidth(), cbitmap.getHeight(), cMatrix, true);

				// 获取创建的图片的绝对路径
				String cImgName = ChatFileCacheManager.getInstance().createImgFile();
				// An empty name from createImgFile skips saving and only logs, so nothing is sent.
				String cImgFilePath = ChatFileCacheManager.getInstance().getSmallImgPath() + File.separator + cImgName;

				if (!Common.isNullOrEmpty(cImgName)) {
					try {
						FileOutputStream fos = new FileOutputStream(cImgFilePath);
						if (cbitmap != null)
						{

							cbitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
							// sendMessage for "img" only inserts the row. The adapter's image
							// callback sends the message once the row's image view reports a
							// result.
							sendMessage("", "img", cImgFilePath);
						}
						fos.flush();
						fos.close();
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}
				} else {
					UtilLog.d("lihua", "chatactivity——————》创建图片文件出现问题");
				}
				break;
			// 从相册选择照片
			case PICTURE:
				// Column 1 of the first returned row is taken as the file path. A missing file, or
				// one shorter than 10 bytes, is deleted and the pick is dropped.
				Uri uri = data.getData();
				Cursor cursor = getContentResolver().query(uri, null, null, null, null);
				cursor.moveToFirst();
				String imgPath;
				try {
					imgPath = cursor.getString(1);
					// 选择图片的路径
					File f = new File(imgPath);
					if (!f.exists() || f.length() < 10) {
						f.delete();
						cursor.close();
						return;
					}
					UtilLog.e(TAGS, "选择的图片路径为" + imgPath);
				} catch (Exception e) {
					cursor.close();
					UtilLog.e(TAGS, "相册图片选择异常退出");
					return;
				}

				// 确定该文件的方向，并创建一个旋转矩阵
				Matrix matrix = null;
				// Only orientation value "6" is handled, by turning the image 90 degrees; every
				// other value leaves it as stored.
				try {
					ExifInterface exifInterface = new ExifInterface(imgPath);
					String imgOrientation = exifInterface.getAttribute(ExifInterface.TAG_ORIENTATION);
					if ("6".equals(imgOrientation)) {
						matrix = new Matrix();
						matrix.setRotate(90f);
					}
				} catch (IOException e1) {
					e1.printStackTrace();
				}

				// 从指定路径下读取图片，并获取其BitMap
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// The first decode reads only the bounds, so ChatFileCacheManager can choose a
				// sample size against a limit of 300 * 1024 = 307200 before the full decode loads
				// any pixels.
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(imgPath, opts);
				opts.inSampleSize = ChatFileCacheManager.getInstance().computeSampleSize(opts, -1, 300 * 1024);
				opts.inJustDecodeBounds = false;
				Bitmap bitmap1 = BitmapFactory.decodeFile(imgPath, opts);
				// 旋转该图片
				if (matrix != null && bitmap1 != null) {
					Bitmap newBitmap = Bitmap.createBitmap(bitmap1, 0, 0, bitmap1.getWidth(), bitmap1.getHeight(), matrix, true);
					// createBitmap can return its source unchanged, so the original is recycled
					// only when a new bitmap was made.
					if (bitmap1 != newBitmap) {
						bitmap1.recycle();
						bitmap1 = newBitmap;
					}
				}

				// 获取创建的图片的绝对路径
				String imgName = ChatFileCacheManager.getInstance().createImgFile();
				String imgFilePath = ChatFileCacheManager.getInstance().getSmallImgPath() + File.separator + imgName;

				if (!Common.isNullOrEmpty(imgName)) {
					try {
						FileOutputStream fos = new FileOutputStream(imgFilePath);
						if (bitmap1 != null)
						{

							bitmap1.compress(Bitmap.CompressFormat.JPEG, 90, fos);
						}
						fos.flush();
						fos.close();
					} catch (Exception e) {
						e.printStackTrace();
						cursor.close();
						return;
					}
					// The row is sent only after the stream is flushed and closed; a write
					// exception closes the cursor and drops the pick.
					sendMessage("", "img", imgFilePath);
				} else {
					UtilLog.d("lihua", "chatactivity——————》创建图片文件出现问题");
				}
				// The cursor is closed on each path through this case.
				cursor.close();

				break;
			case TAKE_VIDEO:
				UtilLog.e(TAGS, "从创建视频文件跳回");
				Bundle extras = data.getExtras();
				// These extras come back from ChatRecordVideoActivity_new. The payload is
				// size;time;lat;lng;positionInfo, and size and time are left out when either of
				// them is 0.
				String videoFile = extras.getString("videoFile");
				StringBuffer sbuffer = new StringBuffer();
				int videoSize = extras.getInt("videoSize");
				int videoTime = extras.getInt("videoTime");
				if (videoSize == 0 || videoTime == 0) {
					UtilLog.e(TAGS, "录制视频，返回数据出现问题");
				} else {
					sbuffer.append(videoSize);
					sbuffer.append(";");
					sbuffer.append(videoTime);
					sbuffer.append(";");
				}
				// Missing coordinates default to -1, which the adapter later treats as no
				// location. For example, size 800, time 12 and no extras give
				// "800;12;-1.0;-1.0;null".
				double lan = extras.getDouble("lan", -1);
				double lng = extras.getDouble("lng", -1);
				String positionInfo = extras.getString("positionInfo");
				sbuffer.append(lan);
				sbuffer.append(";");
				sbuffer.append(lng);
				sbuffer.append(";");
				sbuffer.append(positionInfo);
				UtilLog.e(TAGS, "录制视频返回的数据位：" + sbuffer.toString());
				if (!Common.isNullOrEmpty(videoFile)) {
					sendMessage(sbuffer.toString(), "video", videoFile);
				}
				break;
			case PICK_VIDEO:
				Log.e(TAGS, "从相册中返回视频的信息~~~~~~~~~~~~~~~~~~~~");
				Uri videoUri = data.getData();
				Cursor videoCursor = getContentResolver().query(videoUri, null, null, null, null);
				videoCursor.moveToFirst();
				try {
					UtilLog.e(TAGS, "视频信息为：" + videoCursor.getString(8));
				} catch (Exception e) {
					videoCursor.close();
					return;
				}
				UtilLog.e(TAGS, "从创建视频文件跳回");
				// Columns 1, 3 and 8 are used as the path, the byte size and the duration in
				// milliseconds. Only names containing ".mp4" are accepted.
				String videoPickFile = videoCursor.getString(1);
				if (!videoPickFile.contains(".mp4")) {
					Common.createCustomToast(mContext, "不支持这种视频格式，您可以去录制一段");
					break;
				}
				StringBuffer pickSbuffer = new StringBuffer();
				// Bytes are turned into whole KB here and into whole MB in the check below. For
				// example, 6,500,000 bytes gives 6347 KB and 6 MB, which is rejected, while
				// 6,100,000 bytes gives 5957 KB and 5 MB, which is accepted.
				int videoPickSize = (int) (Integer.valueOf(videoCursor.getString(3)) / 1024);
				if (videoPickSize / 1024 > MAX_VIDEO_SIZE) {
					Common.createCustomToast(mContext, "该视频过大，仅支持" + MAX_VIDEO_SIZE + "M以内的视频，您可以去录制一段");
				} else {
					int videoPickTime = Integer.valueOf(videoCursor.getString(8));
					videoPickTime = Integer.valueOf(videoCursor.getString(8));
					// The duration is rounded up to whole seconds: 12,300 ms gives 13 and 12,000
					// ms gives 12.
					if (videoPickTime % 1000 > 0) {
						videoPickTime = videoPickTime / 1000 + 1;
					} else {
						videoPickTime = videoPickTime / 1000;
					}
					if (videoPickSize == 0 || videoPickTime == 0) {
						UtilLog.e(TAGS, "选择视频出现问题！");
					} else {
						pickSbuffer.append(videoPickSize);
						pickSbuffer.append(";");
						pickSbuffer.append(videoPickTime);
						pickSbuffer.append(";");
					}
					// Picked videos carry no location, so the fields are fixed at -1;-1; followed
					// by an empty position text.
					pickSbuffer.append("-1");
					pickSbuffer.append(";");
					pickSbuffer.append("-1");
					pickSbuffer.append(";");
					pickSbuffer.append("");
					UtilLog.e(TAGS, "录制视频返回的数据位：" + pickSbuffer.toString());
					if (!Common.isNullOrEmpty(videoPickFile)) {
						sendMessage(pickSbuffer.toString(), "video", videoPickFile);
					}
				}
				videoCursor.close();
				break;
			case RECOMMEND:
				// This local houseid hides the field, so the conversation's own house is
				// unchanged.
				String houseid = data.getStringExtra("houseid");
				String housetitle = data.getStringExtra("houseTitle");
				StringBuffer sbuffer2 = new StringBuffer();
				sbuffer2.append(houseid);
				sbuffer2.append("^^^");
				sbuffer2.append(housetitle);
				// The "^^^" separator is the one the adapter splits on to show the recommended
				// title as a link.
				sendMessage(sbuffer2.toString(), "houseinfo", "");
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		// The title back button finishes the activity; every click then goes on to the base class
		// handler.
		if (v.getId() == R.id.titleBack) {
			finish();
		}
		super.onClick(v);
	}

	protected void setMoreView() {
		// Inflates the "more" footer layout and keeps its text and progress views.
		more = LayoutInflater.from(mContext).inflate(R.layout.more, null);
		tv_more_text = (TextView) more.findViewById(R.id.tv_more_text);
		pb_loading = (ProgressBar) more.findViewById(R.id.pb_loading);
	}

	private void initViews() {
		mScreenWidth = getWindowManager().getDefaultDisplay().getWidth();
		mScreenHeight = getWindowManager().getDefaultDisplay().getHeight();
		rl_bottom = (View) findViewById(R.id.rl_bottom);
		et_keywored = (EditText) findViewById(R.id.et_keywored);
		btn_sub = (Button) findViewById(R.id.btn_sub);
		lv = (PullToRefreshListView) findViewById(R.id.lv);

		pop_top = LayoutInflater.from(this).inflate(R.layout.chat_pop_top, null);
		pop_top.setPadding(0, 0, 0, 0);
		lv_pop_top = (ListView) pop_top.findViewById(R.id.lv_pop_top);

		pop_bottom = LayoutInflater.from(this).inflate(R.layout.chat_pop_bottom_new, null);
		iv_chat_pic = (ImageView) pop_bottom.findViewById(R.id.iv_chat_pic);
		iv_chat_record_video = (ImageView) pop_bottom.findViewById(R.id.iv_chat_record_video);
		iv_chat_studio = (ImageView) pop_bottom.findViewById(R.id.iv_chat_studio);
		iv_chat_recommend = (ImageView) pop_bottom.findViewById(R.id.iv_chat_recommend);
		pop_bottom.setPadding(0, 0, 0, 0);

		ib_chat_add = (ImageButton) findViewById(R.id.ib_chat_add);

		fl_chat_detail_zhezhao = (View) findViewById(R.id.fl_chat_detail_zhezhao);

		iv_chat_detail_zhezhao_cancel = (ImageView) findViewById(R.id.iv_chat_detail_zhezhao_cancel);

		fl_chat_list_voice_btn = (View) findViewById(R.id.fl_chat_list_voice_btn);
		iv_chat_list_word_voice = (ImageView) findViewById(R.id.iv_chat_list_word_voice);

		ll_chatting_word = (View) findViewById(R.id.ll_chatting_word);
		btn_chat_list_voice_btn_word = (Button) findViewById(R.id.btn_chat_list_voice_btn_word);
		// Both popups are sized from TravelApplication.WIDTH, half the width across.
		mPopWindow = new PopWin(this, null, TravelApplication.WIDTH / 2, TravelApplication.WIDTH / 2 - TravelApplication.WIDTH / 20);
		mPopWindow_5s = new PopWin_10s(this, null, TravelApplication.WIDTH / 2, TravelApplication.WIDTH / 10);

		ll_lessor = (RelativeLayout) this.findViewById(R.id.ll_lessor);
		tv_title = (TextView) this.findViewById(R.id.tv_title);
		tv_address = (TextView) this.findViewById(R.id.tv_address);
		iv_houseimage = (ImageView) this.findViewById(R.id.iv_houseimage);
		ll_lessor.setVisibility(View.VISIBLE);
		// The click handler reads the houseid field only when tapped, so it follows a later
		// onNewIntent.
		ll_lessor.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(mContext, HouseDetailActivity.class);
				intent.putExtra("houseid", houseid);
				startActivity(intent);
			}
		});
		ll_lessor.setBackgroundResource(R.drawable.a_list_item_normal);

		// type 1 means the caller passed the house header details as extras.
		type = this.getIntent().getIntExtra("type", 0);
		// A link start keeps the values parsed in onCreate; every other start takes them from
		// extras here.
		if (!isFromWap) {
			houseid = this.getIntent().getStringExtra("houseid");
			touserid_name = this.getIntent().getStringExtra("Id");
		}
		if (type == 1) {
			house_pic = this.getIntent().getStringExtra("houseToppic");
			housetitle = this.getIntent().getStringExtra("houseTitle");
			house_addr = this.getIntent().getStringExtra("houseAddress");
			TravelApplication.dcm.setImageViewDrawable(iv_houseimage, Common.getImgPath(house_pic, 128, 128), R.drawable.a_image_loding);
			tv_title.setText(housetitle);
			tv_address.setText(house_addr);
		} else {
			// housetitle and house_addr are set only in the type 1 branch, so every other type
			// fetches the header from the server.
			if (Common.isNullOrEmpty(housetitle) || Common.isNullOrEmpty(house_addr)) {
				MessageListAsyncTask mListAsyncTask = new MessageListAsyncTask();
				mListAsyncTask.execute(touserid_name, houseid);
			}
		}
	}

	private void registerListener() {
		ib_chat_add.setOnClickListener(onClicker);
		iv_chat_pic.setOnClickListener(onClicker);
		iv_chat_record_video.setOnClickListener(onClicker);
		iv_chat_studio.setOnClickListener(onClicker);
		iv_chat_recommend.setOnClickListener(onClicker);
		fl_chat_detail_zhezhao.setOnClickListener(onClicker);
		btn_sub.setOnClickListener(onClicker);
		iv_chat_detail_zhezhao_cancel.setOnClickListener(onClicker);
		iv_chat_list_word_voice.setOnClickListener(onClicker);
		// The voice button needs a hold of at least 600 ms: ACTION_DOWN posts a delayed check, and
		// only when no release came first does recording start.
		btn_chat_list_voice_btn_word.setOnTouchListener(new OnTouchListener() {
			long tdown = 0;
			long tup;

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
				// 按下
				case MotionEvent.ACTION_DOWN:
					longTouch = true;
					Y1 = event.getY();
					tdown = System.currentTimeMillis();
					// longTouch is cleared by a release shorter than 600 ms, which turns this
					// delayed check into a no-op.
					new Handler(new Handler.Callback() {

						public boolean handleMessage(Message msg) {

							// Recording creates a fresh file, starts the encoder and starts a new
							// countdown thread that replaces any earlier one.
							if (longTouch) {
								closeThreadTouch = true;
								mPopWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
								state = 1;

								updateTimeThreadTouch = new UpdateTimeThreadTouch();
								threadTouch= new Thread(updateTimeThreadTouch);
								threadTouch.start();
								String cVoiceName = ChatFileCacheManager.getInstance().createVoiceFile();
								cVoiceFilePath = ChatFileCacheManager.getInstance().getVoicePath() + File.separator + cVoiceName;
								voiceEncoder = new VoiceEncoder(cVoiceFilePath);
								try {
									voiceEncoder.startRecord();
									btn_chat_list_voice_btn_word.setText("松开发送");
									btn_chat_list_voice_btn_word.setBackgroundDrawable(getResources().getDrawable(R.drawable.chat_list_voice_btn_n));
								} catch (Exception e) {
									Common.createCustomToast(mContext, "录制视频失败，请检查自己的设备是否工作正常");
								}
							}
							return false;
						}
					}).sendEmptyMessageDelayed(0, 600);
					break;
				case MotionEvent.ACTION_MOVE:
					Y2 = event.getY();
					// Dragging up more than 2.5 button heights arms the cancel: for an 80 px
					// button that is more than 200 px.
					if (Y1 - Y2 > v.getHeight() * 2.5) {
						PopWin.changeImg2();
						state = 2;
					} else {
						if (state == 2) {
							PopWin.changeImg1();
						}
						// Moving back down re-arms sending, unless SEND_VOICE already sent the
						// clip (state 3).
						if (state != 3) {
							state = 1;
						}
					}
					break;
				// A gesture cancelled by the system ends as one dragged up to cancel (state 2).
				case MotionEvent.ACTION_CANCEL:
					state = 2;
				case MotionEvent.ACTION_UP:
					// Clearing both the flag and the reference stops the countdown thread before
					// the clip is judged.
					closeThreadTouch = false;
					threadTouch = null;
					btn_chat_list_voice_btn_word.setText("按住说话");
					btn_chat_list_voice_btn_word.setBackgroundDrawable(getResources().getDrawable(R.drawable.chat_list_voice_btn_s));
					if (voiceEncoder != null) {
						try {
							voiceEncoder.stopRecord();
						} catch (Exception e) {
							Common.createCustomToast(mContext, "播放音频停止失败，请检查自己的设备是否工作正常");
						}
					}
					Y2 = event.getY();
					// The hold time is measured from ACTION_DOWN, so it includes the 600 ms before
					// recording began.
					tup = System.currentTimeMillis();
					// 按下时间过短，不录音
					if (tup - tdown < 600) {
						longTouch = false;
						PopWin.changeImg();
						state = 0;
						// A short press shows the popup with the too-short image for 800 ms; the
						// delayed callback then closes it and restores state 1.
						if (!mPopWindow.isShowing()) {
							mPopWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
						}
					}

					if (state == 0) {
						new Handler(new Handler.Callback() {
							public boolean handleMessage(Message msg) {
								mPopWindow.dismiss();
								PopWin.changeImg1();
								state = 1;
								return true;
							}
						}).sendEmptyMessageDelayed(0, 800);
						break;
					} else if (state == 1) {
						// The length is in whole seconds, rounded down: a 4700 ms hold gives 4.
						voiceTime = (int) ((tup - tdown) / 1000);
						File f = new File(cVoiceFilePath);
						// 除以 1024得到KB数
						viiceSize = (int) (f.length() / 1024);
						// 发送自己，语音文件的大小；时长；经纬度；
						StringBuffer sbuffer = new StringBuffer();
						sbuffer.append(viiceSize);
						sbuffer.append(";");
						sbuffer.append(voiceTime);
						sbuffer.append(";");
						String lan = UtilsVar.LOCATION_X;
						String lng = UtilsVar.LOCATION_Y;
						sbuffer.append(lan);
						sbuffer.append(";");
						sbuffer.append(lng);
						sendMessage(sbuffer.toString(), "voice", cVoiceFilePath);
					}

					// The countdown popup is reset to its 10 s text so that the next hold starts
					// clean.
					if (mPopWindow_5s != null) {
						mPopWindow_5s.dismiss();
						mPopWindow_5s.tv_last_time.setText("剩余说话时间10s");
					}
					mPopWindow.dismiss();
					PopWin.changeImg1();
					// Restores the default state for the next press.
					state = 1;
					break;
				}
				return true;
			}
		});
	}

	public void refresh(Chat chat) {
		UtilLog.d("lihua", "~~~~~~~~~~~~~refresh方法");
		// Marks the conversation's rows through updateState before the row is appended and shown
		// at the bottom. adapter must already exist, which switchChat ensures.
		chatDbManager.updateState(chat.user_key);
		list.add(chat);
		adapter.update(list);
		lv.setSelection(list.size() - 1);
	};

	private void sendMessage(String message, String command, String dataname) {
		// Builds the outgoing row: IMVT_COM_MSG selects the right-hand layout, and state, newcount
		// and falg start unsent.
		Chat c = new Chat();
		if (!Common.isNullOrEmpty(command)) {
			c.command = command;
		} else {
			c.command = "chat";
		}
		c.form = userid;
		c.sendto = agentId;
		c.username = username;
		c.tousername = agentname;
		c.agentname = agentname;
		c.message = message;
		c.type = "client";
		c.clienttype = "phone";
		c.sendtime = Tools.getDate();
		c.messagetime = c.sendtime;
		c.datetime = Tools.getDateTime(c.sendtime);
		c.state = "0";
		c.user_key = user_key;
		c.newcount = 0;
		c.isComMsg = IMsgViewType.IMVT_COM_MSG;
		c.houseid = houseid;
		c.agentId = agentId;
		c.agentcity = agentcity;
		// A random key names this message, so later send results can find its database row through
		// updateSendSecess or updateSendFail.
		c.messagekey = UUID.randomUUID().toString();
		// 进行消息的发送 0没有发送 1，已发送 2，发送失败
		c.falg = "0";
		c.ficon = touficon;
		// Text goes out at once. Voice is shown and left to handle for upload, image and video are
		// only inserted, and house recommendations are inserted and sent.
		if ("chat".equals(c.command)) {
			et_keywored.setText("");
			chatDbManager.insert(c);
			list.add(c);
			if (adapter == null) {
				adapter = new ChatMsgViewAdapter(mContext, list);
			}
			// Passing this index lets the send task write the result into this list slot.
			int position = list.size() - 1;
			adapter.update(list);
			lv.setSelection(position);
			sendMessage(c, position);
		} else if ("voice".equals(c.command)) { // 语音命令的处理
			// Voice keeps its payload in videoInfo, and the adapter reads the length from field 1
			// of it.
			c.messagetype = "voiceMessage";
			c.dataname = dataname;
			// 用于存储音频信息
			c.videoInfo = message;
			chatDbManager.insert(c);
			list.add(c);
			if (adapter == null) {
				adapter = new ChatMsgViewAdapter(mContext, list);
			}
			// 值显示，暂不发送
			int position = list.size() - 1;
			adapter.update(list);
			lv.setSelection(position);
		} else if ("img".equals(c.command)) { // 图片命令的处理
			// falg null is the state the retry path also restores for images and videos; the row
			// reaches the screen on the next reload.
			c.messagetype = "imgMessage";
			c.dataname = dataname;
			c.falg = null;
			chatDbManager.insert(c);
		} else if ("video".equals(c.command)) { // 视频命令的处理
			c.messagetype = "videoMessage";
			c.dataname = dataname;
			c.videoInfo = message;
			c.message = "";
			c.falg = null;
			chatDbManager.insert(c);
		} else if ("checkMultimedia".equals(c.command)) { // 多媒体判断的命令
			// This command is posted without being stored or shown, with index -1 so no list slot
			// is written.
			sendMessage(c, -1);
		} else if ("handupvideo".equals(c.command)) {
			chatDbManager.insert(c);
		} else if ("houseinfo".equals(c.command)) {
			c.messagetype = "recMessage";
			chatDbManager.insert(c);
			sendMessage(c, -1);
		}
	}

	private void sendMessage(Chat c, int position) {
		// A new task is started for every call, so a resend runs in parallel with any earlier
		// attempt.
		MessageSendAsyncTask mSendAsyncTask = new MessageSendAsyncTask(c, position);
		mSendAsyncTask.execute(c);
		if (position >= 0) {
			UtilLog.e("chat", "发送");
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Releasing the pointer in onStop means the service no longer sees this screen as current
		// while it is hidden; playback is stopped as well.
		ChatService.CurrentChatActivity = null;
		if (voiceDecoder != null && voiceDecoder.isPlaying()) {
			voiceDecoder.stopPlay();
		}
	}

	public void onDestroy() {
		super.onDestroy();
		UtilLog.e(TAGS, "ChatService运行到onDestroy方法中，马上结束服务");

		ChatService.CurrentChatActivity = null;
		// The database update runs on its own thread, after the ChatService pointer has been
		// cleared.
		new Thread(new Runnable() {
			@Override
			public void run() {
				chatDbManager.updateColum("falg", "2", "falg", "100", 0);
			}
		}).start();

	};

	public void showPop() {
		Common.hideSoftKeyBoard(ChatActivity.this);
		// Toggles the attachment popup: the first tap shows it, a tap while it shows closes and
		// drops it, and a tap after it closed another way builds a new one.
		if (mPopView == null) {
			mPopView = new PopupWindow(pop_bottom, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
			mPopView.setBackgroundDrawable(new ColorDrawable(0));
			mPopView.setOutsideTouchable(true);
			// The offsets put the popup just right of the add button and above the bottom bar.
			mPopView.showAtLocation(ib_chat_add, Gravity.BOTTOM | Gravity.LEFT, ib_chat_add.getWidth() + 10, rl_bottom.getHeight());
			mPopView.update();
		} else if (mPopView.isShowing()) {
			mPopView.dismiss();
			mPopView = null;
		} else {
			mPopView = null;
			mPopView = new PopupWindow(pop_bottom, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
			mPopView.setBackgroundDrawable(new ColorDrawable(0));
			mPopView.setOutsideTouchable(false);
			mPopView.showAtLocation(ib_chat_add, Gravity.BOTTOM | Gravity.LEFT, ib_chat_add.getWidth() + 10, rl_bottom.getHeight());
			mPopView.update();
		}
	}

	private void switchChat() {

		// Order matters: the cursor and page count are reset before chatTask, so the page it loads
		// is treated as the first and replaces list.
		ChatService.toUserName = user_key;
		list = new ArrayList<Chat>();
		adapter = new ChatMsgViewAdapter(mContext, list);
		lv.setAdapter(adapter);
		lv.setonRefreshListener(onRefreshListener);
		_id = 10000000;
		PAGE_INDEX = 0;
		chatTask();
		chatDbManager.updateState(user_key);
		viewNewMessage();
	}

	public interface IMsgViewType {
		/**
		 * IMVT_COM_MSG (0) is what rows created in this activity carry, and the adapter draws them
		 * with the right-hand layout and a retry icon; 1 uses the left-hand layout.
		 */
		int IMVT_COM_MSG = 0;
		int IMVT_TO_MSG = 1;
	}

	public class ChatMsgViewAdapter extends BaseListAdapter<Chat> {
		ViewHolder viewHolder;

		public ChatMsgViewAdapter(Context context, List<Chat> values) {
			super(context, values);
		}

		/**
		 * With two view types, a recycled view always has the layout of its own side, so iv_fail
		 * exists in the holder only for type 0 rows.
		 */
		@Override
		public int getItemViewType(int position) {
			Chat chat = mValues.get(position);
			return chat.isComMsg == 0 ? 0 : 1;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		protected View getItemView(View convertView, final int position) {
			final Chat chat = mValues.get(position);
			boolean isComMsg = true;
			if (chat.isComMsg == 1) {
				isComMsg = false;
			}
			viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				// Only the right-hand layout has the send-failed icon; for left-hand rows that
				// holder field stays null.
				if (isComMsg) {
					convertView = mInflater.inflate(R.layout.chatting_item_msg_text_right, null);
					viewHolder.iv_fail = (ImageView) convertView.findViewById(R.id.iv_fail);
				} else {
					convertView = mInflater.inflate(R.layout.chatting_item_msg_text_left, null);
				}

				viewHolder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
				viewHolder.tv_sendtime = (TextView) convertView.findViewById(R.id.tv_sendtime);
				viewHolder.tv_chatcontent = (TextView) convertView.findViewById(R.id.tv_chatcontent);

				viewHolder.mmiv_img = (MM_ImageView) convertView.findViewById(R.id.mmiv_img);

				// 图片的进度
				viewHolder.ll_chat_img_pb = convertView.findViewById(R.id.ll_chat_img_pb);

				viewHolder.mm_viv_video = (MM_VideoImageView) convertView.findViewById(R.id.mm_viv_video);
				viewHolder.ll_chat_video_pb = convertView.findViewById(R.id.ll_chat_video_pb);
				viewHolder.tv_video_desrinfo = (TextView) convertView.findViewById(R.id.tv_video_desrinfo);
				viewHolder.tv_video_time = (TextView) convertView.findViewById(R.id.tv_video_time);

				viewHolder.rl_mm_img = convertView.findViewById(R.id.rl_mm_img);
				viewHolder.rl_mm_video = convertView.findViewById(R.id.rl_mm_video);
				viewHolder.ll_list_chat_studio = convertView.findViewById(R.id.ll_list_chat_studio);
				// 已结束，取消，超时，
				viewHolder.iv_chat_list_studio_icon = (ImageView) convertView.findViewById(R.id.iv_chat_list_studio_icon);
				viewHolder.tv_chat_list_studio_wordinfo = (TextView) convertView.findViewById(R.id.tv_chat_list_studio_wordinfo);

				// 录制声音播放
				viewHolder.ll_chat_list_voice = convertView.findViewById(R.id.ll_chat_list_voice);
				viewHolder.tv_chat_list_voice_time = (TextView) convertView.findViewById(R.id.tv_chat_list_voice_time);
				/** 语音上传时的进度条 */
				viewHolder.pb_chat_list_voice = (ProgressBar) convertView.findViewById(R.id.pb_chat_list_voice);
				viewHolder.iv_chat_list_voice = (ImageView) convertView.findViewById(R.id.iv_chat_list_voice);

				viewHolder.isComMsg = isComMsg;

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// 显示每个msg的消息，
			UtilLog.i("msg", "time:" + chat.messagetime + " message:" + chat.message);

			viewHolder.tv_sendtime.setVisibility(View.GONE);
			// The time label shows on the first row and wherever a row is more than 60 s after the
			// previous one. For example, 10:00:00 followed by 10:01:30 is 90 s and shows the
			// label.
			if (position == 0) {
				viewHolder.tv_sendtime.setText(Tools.getDate(chat.messagetime));
				viewHolder.tv_sendtime.setVisibility(View.VISIBLE);
			} else {
				int i = position - 1;
				if (i >= 0 && i < mValues.size()) {
					Chat c = mValues.get(i);
					if (c != null) {
						SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						Date dateTime = new Date(System.currentTimeMillis());
						Date yesTime = new Date(System.currentTimeMillis());
						try {
							dateTime = f.parse(c.messagetime);
							yesTime = f.parse(chat.messagetime);
						} catch (ParseException e1) {
							e1.printStackTrace();
						}

						UtilLog.i("msg", "position:" + position + " " + chat.messagetime + " index:" + i + " " + c.messagetime + "time ddd:" + dateTime.getTime() + " ddd:" + yesTime.getTime());
						UtilLog.i("msg", "time ddd:" + Math.abs(dateTime.getTime() - yesTime.getTime()));
						// When parsing fails, the unparsed date stays close to the current time.
						if (Math.abs(dateTime.getTime() - yesTime.getTime()) > 60 * 1000) {
							viewHolder.tv_sendtime.setText(Tools.getDate(chat.messagetime));
							viewHolder.tv_sendtime.setVisibility(View.VISIBLE);
						}
					}
				}
			}

			// messagetype picks the media kinds; rows without one fall back to command for
			// live-viewing, text and recommendations.
			if ("imgMessage".equals(chat.messagetype)) {
				viewHolder.rl_mm_img.setVisibility(View.VISIBLE);
				viewHolder.tv_chatcontent.setVisibility(View.GONE);
				viewHolder.rl_mm_video.setVisibility(View.GONE);
				viewHolder.ll_list_chat_studio.setVisibility(View.GONE);
				viewHolder.ll_chat_list_voice.setVisibility(View.GONE);
				viewHolder.mmiv_img.setImage(chat, isComMsg, viewHolder, new FileBackDataI() {
					@Override
					public void onPostBack(String data, boolean isSuccess, Object object) {
						// The callback's isComMsg picks the action: own rows send the returned
						// data as the message, and incoming rows save and show the returned file.
						switch (chat.isComMsg) {
						case 0:
							if (!isSuccess) {
								chat.falg = "2";
								handler.sendEmptyMessage(C_SEND_FAIL);
								chatDbManager.updateColum(chat._id, "falg", chat.falg);
								chat.message = "fail";
							} else {
								chat.message = data;
								sendMessage(chat, position);
							}
							chatDbManager.updateColum(chat._id, "message", chat.message);

							break;
						case 1:
							// For incoming images, object is the holder that asked, so the bitmap
							// goes into that holder's view even if the variable has moved on.
							ViewHolder myViewHolder = (ViewHolder) object;
							if (!isSuccess) {
								chat.dataname = "fail";
							} else {
								Bitmap bitmap = BitmapFactory.decodeFile(data);
								myViewHolder.mmiv_img.setImageBitmap(bitmap);
								chat.dataname = data;
							}

							chatDbManager.updateColum(chat._id, "dataname", chat.dataname);
							break;
						}
					}
				});

				// The album opens only for rows that have a file name, and it gets the row id and
				// the Chat itself.
				viewHolder.mmiv_img.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						UtilLog.e("lihua", "你点击的图片路径为：" + chat.command);
						if (UtilsVar.hasSDcard) {
							Intent picIntent = new Intent(mContext, ChatPicAlbumActivity.class);
							if (!Common.isNullOrEmpty(chat.dataname)) {
								picIntent.putExtra("_id", chat._id);
								picIntent.putExtra("chat", chat);
								startActivity(picIntent);
							}
						} else {
							Common.createCustomToast(mContext, "手机无SD卡,该功能无法使用");
						}
					}
				});

			} else if ("videoMessage".equals(chat.messagetype)) {
				viewHolder.rl_mm_video.setVisibility(View.VISIBLE);
				viewHolder.rl_mm_img.setVisibility(View.GONE);
				viewHolder.tv_chatcontent.setVisibility(View.GONE);
				viewHolder.ll_list_chat_studio.setVisibility(View.GONE);
				viewHolder.ll_chat_list_voice.setVisibility(View.GONE);
				viewHolder.mm_viv_video.setImage(chat, isComMsg, viewHolder, new FileBackDataI() {
					@Override
					public void onPostBack(String data, boolean isSuccess, Object object) {
						String[] tempVideoInfo;
						switch (chat.isComMsg) {
						case 0:
							if (!isSuccess) {
								chat.falg = "2";
								handler.sendEmptyMessage(C_SEND_FAIL);
								chatDbManager.updateColum(chat._id, "falg", chat.falg);
								chat.message = "fail";
								chatDbManager.updateColum(chat._id, "message", chat.message);
							} else {
								// The database keeps only the returned data, while the message
								// that is sent is data;videoInfo.
								chatDbManager.updateColum(chat._id, "message", data);
								chat.message = data + ";" + chat.videoInfo;
								sendMessage(chat, position);
							}
							break;
						case 1:
							ViewHolder myViewHolder = (ViewHolder) object;
							if (!isSuccess) {
								((View) myViewHolder.tv_video_desrinfo.getParent()).setVisibility(View.GONE);
								chat.dataname = "fail";
							} else {
								chat.dataname = data;
								Bitmap thumbnailImg = ThumbnailUtils.createVideoThumbnail(data, MediaStore.Images.Thumbnails.MINI_KIND);
								if (thumbnailImg != null) {
									myViewHolder.mm_viv_video.setImageBitmap(thumbnailImg);
								} else {
									myViewHolder.mm_viv_video.setImageResource(R.drawable.detail_loading_bg);
								}
								// 设置房源的距离和视频的时长
								if (!Common.isNullOrEmpty(chat.videoInfo) && chat.videoInfo.contains(";")) {
									// Fields of videoInfo are read by position: [1] seconds, [2]
									// and [3] the coordinates. Seven seconds shows as "00:07" and
									// twelve as "00:12".
									tempVideoInfo = chat.videoInfo.split(";");
									if (tempVideoInfo.length > 3) {
										int videoTime = Integer.valueOf(tempVideoInfo[1]);
										if (videoTime >= 10) {
											myViewHolder.tv_video_time.setText("00:" + videoTime);
										} else {
											myViewHolder.tv_video_time.setText("00:0" + videoTime);
										}
										// A missing or negative coordinate hides the distance;
										// otherwise Distance.distance gets field 3 first and then
										// field 2.
										if (Common.isNullOrEmpty(tempVideoInfo[3]) || Common.isNullOrEmpty(tempVideoInfo[2]) || Double.valueOf(tempVideoInfo[3]) < 0
												|| Double.valueOf(tempVideoInfo[2]) < 0) {
											myViewHolder.tv_video_desrinfo.setVisibility(View.GONE);
										} else {
											myViewHolder.tv_video_desrinfo.setText(Distance.distance(tempVideoInfo[3], tempVideoInfo[2]));

										}
									}
								}
							}
							chatDbManager.updateColum(chat._id, "dataname", chat.dataname);

							break;
						}
					}
				});

				viewHolder.mm_viv_video.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						UtilLog.e("lihua", "你点击的图片路径为：" + chat.command);
						if (UtilsVar.hasSDcard) {
							Intent videoIntent = new Intent(mContext, ChatVideoPlayActivity.class);
							if (!Common.isNullOrEmpty(chat.dataname) && !"fail".equals(chat.dataname)) {
								videoIntent.putExtra("videoFileName", chat.dataname);
								videoIntent.putExtra("videoInfo", chat.videoInfo);
								startActivity(videoIntent);
							}
						} else {
							Common.createCustomToast(mContext, "手机无SD卡,该功能无法使用");
						}
					}
				});

			} else if ("voiceMessage".equals(chat.messagetype)) {
				viewHolder.ll_chat_list_voice.setVisibility(View.VISIBLE);
				viewHolder.rl_mm_video.setVisibility(View.GONE);
				viewHolder.rl_mm_img.setVisibility(View.GONE);
				viewHolder.tv_chatcontent.setVisibility(View.GONE);
				viewHolder.ll_list_chat_studio.setVisibility(View.GONE);
				// The length comes from videoInfo. Own local clips use field 1, as in "3;5;x;y"
				// which shows 5''. Incoming clips and clips with an http address use field 2; a
				// missing field leaves the label empty.
				chat.msgContent = chat.videoInfo;
				try {
					if (chat.isComMsg == 1) {
						viewHolder.tv_chat_list_voice_time.setText(" " + chat.msgContent.split(";")[2] + "\'\'");
					} else {
						if (chat.msgContent.contains("http")) {
							viewHolder.tv_chat_list_voice_time.setText(chat.msgContent.split(";")[2] + "\'\' ");
						} else {
							viewHolder.tv_chat_list_voice_time.setText(chat.msgContent.split(";")[1] + "\'\' ");
						}
					}
				} catch (Exception e) {
					viewHolder.tv_chat_list_voice_time.setText("");
				}
				// handle binds the play click and, for own rows with falg "0", starts the upload.
				handle(position, viewHolder.pb_chat_list_voice, viewHolder.iv_fail, chat, viewHolder.ll_chat_list_voice, viewHolder.iv_chat_list_voice);
			} else if ("handupvideo".equals(chat.command)) {
				viewHolder.ll_chat_list_voice.setVisibility(View.GONE);
				viewHolder.ll_list_chat_studio.setVisibility(View.VISIBLE);
				viewHolder.rl_mm_video.setVisibility(View.GONE);
				viewHolder.rl_mm_img.setVisibility(View.GONE);
				viewHolder.tv_chatcontent.setVisibility(View.GONE);
				// Rows with an empty message keep whatever the recycled view showed before; a
				// message containing 取消 or 超时 is shown as cancelled, and any other message as
				// sent.
				if (!Common.isNullOrEmpty(chat.message)) {
					// 如果带有取消，就显示已取消
					viewHolder.iv_chat_list_studio_icon.setImageResource(R.drawable.chat_list_studio_over);
					if (chat.message.contains("取消")) {
						if (isComMsg) {
							viewHolder.tv_chat_list_studio_wordinfo.setText("已取消");
						} else {
							viewHolder.tv_chat_list_studio_wordinfo.setText("对方已取消");
						}
					} else if (chat.message.contains("超时")) {
						viewHolder.tv_chat_list_studio_wordinfo.setText("已取消");
					} else {
						viewHolder.iv_chat_list_studio_icon.setImageResource(R.drawable.chat_list_studio_over);
						viewHolder.tv_chat_list_studio_wordinfo.setText(chat.message);
					}
				}
			} else if ("chat".equals(chat.command)) {
				// 文字的显示
				viewHolder.tv_chatcontent.setVisibility(View.VISIBLE);
				viewHolder.rl_mm_img.setVisibility(View.GONE);
				viewHolder.rl_mm_video.setVisibility(View.GONE);
				viewHolder.ll_chat_list_voice.setVisibility(View.GONE);
				viewHolder.ll_list_chat_studio.setVisibility(View.GONE);
				viewHolder.tv_chatcontent.setText(chat.message);
			} else if ("houseinfo".equals(chat.command)) {
				viewHolder.tv_chatcontent.setVisibility(View.VISIBLE);
				viewHolder.rl_mm_img.setVisibility(View.GONE);
				viewHolder.rl_mm_video.setVisibility(View.GONE);
				viewHolder.ll_chat_list_voice.setVisibility(View.GONE);
				viewHolder.ll_list_chat_studio.setVisibility(View.GONE);
				// Only a message of exactly two "^^^" parts is shown as a red title that links to
				// that house.
				final String[] house_info = chat.message.split("\\^\\^\\^");
				if (house_info != null && house_info.length == 2) {
					String message = "为您推荐我的另一套房源<br><font color='red'>[" + house_info[1] + "]</font>";
					viewHolder.tv_chatcontent.setText(Html.fromHtml(message));
					viewHolder.tv_chatcontent.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							Intent houseIntent = new Intent(mContext, HouseDetailActivity.class);
							houseIntent.putExtra("houseid", house_info[0]);
							startActivity(houseIntent);
						}
					});
				}
			}
			// Own rows show a retry icon when falg is "2" and use the member's avatar; other rows
			// use the sender icon stored on the Chat.
			if (isComMsg) {
				// 消息发送的状态设置
				if ("2".equals(chat.falg)) {
					viewHolder.iv_fail.setVisibility(View.VISIBLE);
					viewHolder.iv_fail.setOnClickListener(new listenerFailed(viewHolder.iv_fail, position, chat));
				} else {
					viewHolder.iv_fail.setVisibility(View.GONE);
				}
				TravelApplication.dcm.setImageViewDrawable(viewHolder.iv_icon, Common.getImgPath(TravelApplication.member.icon, 50, 50), R.drawable.a_avatar);
			} else {
				TravelApplication.dcm.setImageViewDrawable(viewHolder.iv_icon, Common.getImgPath(chat.ficon, 50, 50), R.drawable.a_avatar);
			}
			return convertView;
		}

		/**
		 * Holds the looked-up child views of one row. isComMsg records which layout the row was
		 * inflated from.
		 */
		public class ViewHolder {
			public boolean isComMsg = true;

			public TextView tv_sendtime;
			public TextView tv_chatcontent;
			public ImageView iv_icon;
			public View ll_list_chat_studio;
			public ImageView iv_chat_list_studio_icon;
			public ImageView iv_chat_list_voice;
			public TextView tv_chat_list_studio_wordinfo;
			public View ll_chat_list_voice;
			public TextView tv_chat_list_voice_time;
			public ProgressBar pb_chat_list_voice;

			public MM_ImageView mmiv_img;
			public View ll_chat_img_pb;

			public MM_VideoImageView mm_viv_video;
			public View ll_chat_video_pb;
			public TextView tv_video_desrinfo;
			public TextView tv_video_time;

			public ImageView iv_fail;
			public View rl_mm_img;
			public View rl_mm_video;
		}

		/**
		 * Retries one failed row in place. The icon is hidden first, and nothing more happens when
		 * isSend reports no network.
		 */
		private class listenerFailed implements View.OnClickListener {
			private ImageView iv_fail;
			private int position;
			private Chat c;

			public listenerFailed(ImageView iv_fail, int position, Chat c) {
				this.iv_fail = iv_fail;
				this.position = position;
				this.c = c;
			}

			@Override
			public void onClick(View v) {
				iv_fail.setVisibility(View.GONE);
				if (isSend()) {
					c.falg = "0";
					// Images and videos go back to falg null with an empty message, the state they
					// had when first inserted, and the redraw from adapter.update lets the row's
					// view handle them again.
					if ("img".equals(c.command)) {
						Common.createCustomToast(mContext, "重新发送图片");
						c.falg = null;
						c.message = "";
						chatDbManager.updateColum(c._id, "message", "", 1);
						chatDbManager.updateColum(c._id, "falg", "", 1);
					} else if ("video".equals(c.command)) {
						Common.createCustomToast(mContext, "重新发送视频");
						c.falg = null;
						c.message = "";
						chatDbManager.updateColum(c._id, "message", c.message, 1);
						chatDbManager.updateColum(c._id, "falg", "", 1);
					} else if ("voice".equals(c.command)) {
						Common.createCustomToast(mContext, "重新发送语音");
						c.falg = "0";
						c.message = "";
						chatDbManager.updateColum(c._id, "message", c.message, 1);
						chatDbManager.updateColum(c._id, "falg", c.falg, 1);
					} else {
						Common.createCustomToast(mContext, "重新发送：" + c.message);
						chatDbManager.upddateSendState(c.messagekey, "0");
						sendMessage(c, position);
					}
					// Writes the changed row back into its slot and redraws.
					list.set(position, c);
					adapter.update(list);
				} else {
					return;
				}
			}
		}
	}

	/**
	 * Plays or stops the speaker animation of one clip. time is the clip length in seconds,
	 * touchid names the row, and iscom chooses the image set.
	 */
	public void switchPicture(final ImageView mImageView, final int time, final String touchid, final String data, final int iscom) {
		if (!isStartVoice) {
			touchId = touchid;
			isStartVoice = true;
			mTimer = new Timer();
			TimerTask mTimerTask = new TimerTask() {
				// i starts one above time, so the first tick, at delay 0, posts time itself. With
				// time 3 the ticks post 3, 2, 1 and 0, and mHandler stops playback at 0.
				int i = time + 1;

				@Override
				public void run() {
					i--;
					Message msg = new Message();
					msg.what = voiceImageState;
					msg.arg1 = i;
					msg.arg2 = iscom;
					msg.obj = mImageView;
					mHandler.sendMessage(msg);
				}
			};
			mTimer.schedule(mTimerTask, 0, 1000);
		} else {
			// A second tap on the clip that is playing stops it and shows the resting image.
			if (touchId.equals(touchid)) {
				touchId = "";
				isStartVoice = false;
				if (voiceDecoder != null) {
					voiceDecoder.stopPlay();
				}
				voiceDecoder = null;
				mTimer.cancel();
				mTimer.purge();
				if (iscom == 1) {
					mImageView.setImageResource(R.drawable.res_yuyin01);
				} else {
					mImageView.setImageResource(R.drawable.yuyindleft_03);
				}
			} else {
				// A tap on another clip stops the current one and starts the new decoder.
				// isStartVoice is reset so the recursive call takes the start branch and makes a
				// new timer.
				isStartVoice = false;
				touchId = touchid;
				if (voiceDecoder != null) {
					voiceDecoder.stopPlay();
				}
				voiceDecoder = null;
				mTimer.cancel();
				mTimer.purge();
				if (voiceDecoder == null) {
					voiceDecoder = new VoiceDecoder(data);
					voiceDecoder.startPlay();
				}
				switchPicture(mImageView, time, touchid, data, iscom);
			}
		}
	}

	/**
	 * Binds the play click of a voice row and, for own rows, runs the upload once. bar is the
	 * progress bar, fail the retry icon and im the speaker image.
	 */
	private void handle(final int position, final View bar, final View fail, final Chat chat, View ll_chat_list_voice, final ImageView im) {
		OnClickListener l = new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Own clips play the local file with the length from field 1. Incoming clips are
				// downloaded once from field 0, then marked falg "1" with the local path saved,
				// and later taps play the saved file.
				chat.msgContent = chat.videoInfo;
				UtilLog.e(TAGS, "运行在声音方法中，chat.msgContent" + chat.msgContent);
				if (UtilsVar.hasSDcard) {
					if (chat.isComMsg == 0) {
						if (voiceDecoder == null) {
							voiceDecoder = new VoiceDecoder(chat.dataname);
							voiceDecoder.startPlay();
						}
						switchPicture(im, Integer.valueOf(chat.msgContent.split(";")[1]), String.valueOf(chat._id), chat.dataname, 0);
					} else {
						// 把从别人那获取来的声音也存入到数据库中
						// 1，存在http路径，下载下来，再设置
						if (!"1".equals(chat.falg)) {
							// The download goes to a newly created voice file. On failure the row
							// is marked "2" and a toast reports that playback failed.
							FilePostDown filePostDown = new FilePostDown(new FileBackDataI() {
								@Override
								public void onPostBack(String data, boolean isSuccess, Object object) {
									if (isSuccess) {
										chat.dataname = data;
										chat.falg = "1";
										chatDbManager.updateColum(chat._id, "falg", chat.falg);
										chatDbManager.updateColum(chat._id, "dataname", chat.dataname);
										if (voiceDecoder == null) {
											voiceDecoder = new VoiceDecoder(chat.dataname);
											voiceDecoder.startPlay();
										}
										int s = 0;
										try {
											s = Integer.valueOf(chat.msgContent.split(";")[2]);
										} catch (Exception e) {
										}
										// Every incoming clip passes the same id "2", so a tap on
										// any incoming clip while one is playing is handled as a
										// tap on the same row.
										switchPicture(im, s, "2", chat.dataname, 1);
									} else {
										chat.falg = "2";
										chatDbManager.updateColum(chat._id, "falg", chat.falg);
										Toast.makeText(ChatActivity.this, "播放失败", 2000).show();
									}
								}
							});

							String cVoiceName = ChatFileCacheManager.getInstance().createVoiceFile();
							String cVoiceFilePath = ChatFileCacheManager.getInstance().getVoicePath() + File.separator + cVoiceName;
							filePostDown.execute(chat.msgContent.split(";")[0], cVoiceFilePath);
						} else {
							if (voiceDecoder == null) {
								voiceDecoder = new VoiceDecoder(chat.dataname);
								voiceDecoder.startPlay();
							}
							int s = 0;
							try {
								s = Integer.valueOf(chat.msgContent.split(";")[2]);
							} catch (Exception e) {
							}
							switchPicture(im, s, "2", chat.dataname, 1);
						}
					}
				} else {
					Common.createCustomToast(mContext, "手机无SD卡,该功能无法使用");
				}
			}

		};
		ll_chat_list_voice.setOnClickListener(l);
		// Upload state: "0" uploads, "1" is done, "2" shows the retry icon, and any other value,
		// such as createChat's "3", only hides the bar.
		if (chat.isComMsg == 0) {
			if ("0".equals(chat.falg)) {
				bar.setVisibility(View.VISIBLE);
				// The add returns false when this id is already uploading, so a rebind leaves the
				// running upload alone.
				if (!uploadingIds.add(Long.valueOf(chat._id))) {
					return;
				}

				filePostUpload = new FilePostUpload(new FileBackDataI() {
					@Override
					public void onPostBack(String data, boolean isSuccess, Object object) {
						bar.setVisibility(View.GONE);
						uploadingIds.remove(Long.valueOf(chat._id));
						if (isSuccess) {
							chat.falg = "1";
							// With returned data U and videoInfo "3;5;x;y", message becomes
							// "U;3;5;x;y;;". The send task then adds ";" plus videoInfo to that
							// for the content.
							chat.message = data + ";" + chat.videoInfo;
							chatDbManager.updateColum(chat._id, "falg", chat.falg);
							chat.message += ";;";
							sendMessage(chat, position);
						} else {
							// On failure the row is marked "2" in memory and in the database,
							// handler redraws the list, and the retry icon is shown.
							chat.falg = "2";
							handler.sendEmptyMessage(C_SEND_FAIL);
							chat.message = "fail";
							chatDbManager.updateColum(chat._id, "falg", chat.falg);
							chatDbManager.updateColum(chat._id, "message", chat.message);
							fail.setVisibility(View.VISIBLE);
						}
					}
				}, Apn.getHeadsNoZip());

				// The upload goes to UPLOAD_URL plus "ChatVideo" with the local clip path and the
				// headers from Apn.getHeadsNoZip.
				filePostUpload.execute(UtilLog.UPLOAD_URL + "ChatVideo", chat.dataname);

			} else if ("1".equals(chat.falg)) {
				bar.setVisibility(View.GONE);
			} else if ("2".equals(chat.falg)) {
				bar.setVisibility(View.GONE);
				fail.setVisibility(View.VISIBLE);
			} else {
				bar.setVisibility(View.GONE);
			}

		} else {
			bar.setVisibility(View.GONE);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back key event is taken, so that holding the key does not run goBack
		// again.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			goBack();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/*设置标题返回*/
	private void goBack() {
		// Clears the service pointer before finishing, then plays the slide-out animation.
		ChatService.CurrentChatActivity = null;
		if (isFromWap) {
			isFromWap = false;
		}
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	};

	/**
	 * Like refresh, but the conversation's rows are not marked.
	 */
	public void refreshMy(Chat chat) {

		list.add(chat);
		adapter.update(list);
		lv.setSelection(list.size() - 1);
	}

	/**
	 * Counts new messages off the main thread. An exception still posts C_GET_NEW_MESSAGE, with a
	 * null count.
	 */
	public void viewNewMessage() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message msg = new Message();
				Integer obj = 0;

				try {
					Integer count = chatDbManager.getAllNewCount();
					msg.what = C_GET_NEW_MESSAGE;
					if (count == null) {
						count = 0;
					}
					msg.obj = count;
				} catch (Exception e) {
					msg.what = C_GET_NEW_MESSAGE;
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Loads the page of rows before _id for user_key on a background thread and posts it to
	 * handler. An exception posts C_CHAT_REQ_FAIL, which handler answers by starting this method
	 * again.
	 */
	private void chatTask() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				ArrayList<Chat> li = new ArrayList<Chat>();
				try {
					li = chatDbManager.getChatList(user_key, _id);

					msg.what = C_CHAT_REQ;
					msg.obj = li;
				} catch (Exception e) {
					msg.what = C_CHAT_REQ_FAIL;
				}
				handler.sendMessage(msg);
			}
		}).start();

	}

	/**
	 * Returns true only when a network connection exists. With no network, ChatService is stopped
	 * and marked disconnected; with a network but the service marked disconnected, the service is
	 * restarted and true is still returned.
	 */
	private boolean isSend() {
		boolean canSend = false;
		try {
			if (!Common.isNetConn(mContext)) {
				Common.createCustomToast(mContext, "尚未连接网络，请确认网络连接");
				ChatService.isConnect = false;
				stopService(new Intent(mContext, ChatService.class));
			} else {
				canSend = true;
				if (ChatService.isConnect == false) {
					// 检测重连，并返回发送过去的标志
					ChatService.isConnect = false;
					stopService(new Intent(mContext, ChatService.class));
					startService(new Intent(mContext, ChatService.class));
				}
			}
		} catch (Exception e) {
		}
		return canSend;
	}

	/**
	 * 创建一条本地消息，语音消息同时入库并显示
	 */
	private Chat createChat(String message, String command, String dataname) {

		// Unlike sendMessage, the sender and recipient fields are taken from username and
		// touserid_name, and the row is never sent from here.
		Chat c = new Chat();
		if (!Common.isNullOrEmpty(command)) {
			c.command = command;
		} else {
			c.command = "chat";
		}
		c.form = username;
		c.sendto = touserid_name;
		c.username = c.form;
		c.tousername = c.sendto;
		c.agentname = agentname;
		c.message = message;
		c.type = "client";
		c.clienttype = "phone";
		c.sendtime = Tools.getDate();
		c.messagetime = c.sendtime;
		c.datetime = Tools.getDateTime(c.sendtime);
		c.state = "0";
		c.user_key = user_key;
		c.newcount = 0;
		c.isComMsg = IMsgViewType.IMVT_COM_MSG;
		c.houseid = houseid;
		c.agentId = agentId;
		c.agentcity = agentcity;
		c.messagekey = UUID.randomUUID().toString();
		// 进行消息的发送 0没有发送 1，已发送 2，发送失败
		c.falg = "0";
		if ("voice".equals(c.command)) { // 语音命令的处理
			c.messagetype = "voiceMessage";
			// Voice rows made here get ";;" appended to the message and falg "3", a value handle
			// never uploads.
			c.message = c.message + ";;";
			c.dataname = dataname;
			// 用于存储音频信息
			c.videoInfo = message;
			c.falg = "3";
			chatDbManager.insert(c);
			list.add(c);
			if (adapter == null) {
				adapter = new ChatMsgViewAdapter(mContext, list);
			}
			// 值显示，暂不发送
			int position = list.size() - 1;
			adapter.update(list);
			lv.setSelection(position);
		}
		return c;
	}

	@Override
	protected void handlerTitleBarEvent(int mode) {
		try {
			// Mode 0 restarts ChatService when it is marked disconnected; any exception is
			// ignored.
			if (mode == 0 && ChatService.isConnect == false) {
				// 检测重连
				stopService(new Intent(mContext, ChatService.class));
				startService(new Intent(mContext, ChatService.class));
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Fetches the house header for the conversation. params are the other user's id and the
	 * houseid.
	 */
	private final class MessageListAsyncTask extends AsyncTask<String, Void, Object> {
		Exception exception;

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected QueryResult<MessageList> doInBackground(String... params) {
			QueryResult<MessageList> mQuseResult = null;
			try {
				HashMap<String, String> hashMap = new HashMap<String, String>();
				hashMap.put("uid", TravelApplication.UID);
				hashMap.put("fromuid", params[0]);
				hashMap.put("houseid", params[1]);
				// Posts uid, fromuid and houseid to ml.ashx and reads the "messageinfo" items; any
				// exception is kept for the failure toast.
				mQuseResult = HttpResult.getQueryResultByPullXml("ml.ashx", hashMap, "messageinfo", MessageList.class);
			} catch (Exception e) {
				exception = e;
				return null;
			}
			return mQuseResult;
		}

		@Override
		protected void onPostExecute(Object result) {
			if (result != null) {
				QueryResult<MessageList> qr = (QueryResult<MessageList>) result;
				// "-1" sends the user to login, "1" fills the header unless type 1 already filled
				// it from extras, and any other result shows the server's message.
				if ("-1".equals(qr.result)) {
					Common.login(mContext);
				} else if ("1".equals(qr.result)) {
					if (type != 1) {
						house_pic = qr.housepic;
						TravelApplication.dcm.setImageViewDrawable(iv_houseimage, Common.getImgPath(house_pic, 128, 128), R.drawable.a_image_loding);
						tv_title.setText(qr.housetitle3);
						tv_address.setText(qr.housearea);
					}
				} else {
					Common.createCustomToast(mContext, qr.message);
				}
			} else {
				NotificationUtils.ToastReasonForFailure(mContext, exception);
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			cancel(true);
		}

	}

	private final class MessageSendAsyncTask extends AsyncTask<Chat, Void, Prompt> {
		Exception exception;
		int position;
		Chat c;

		/**
		 * position is the message's index in list, given by the caller; onPostExecute writes the
		 * new falg back into that slot. A message that is not in list has -1, and no slot is
		 * written.
		 */
		public MessageSendAsyncTask(Chat chat, int position) {
			c = chat;
			this.position = position;
		}

		@Override
		protected Prompt doInBackground(Chat... params) {
			// Posts one message to lf.ashx with the house, recipient, sender, a messagetype code
			// and the content; any exception leads to a null result.
			Prompt mPrompt = null;
			try {
				HashMap<String, String> hashMap = new HashMap<String, String>();
				hashMap.put("houseid", houseid);
				hashMap.put("touid", agentId);
				hashMap.put("fromuid", TravelApplication.UID);
				if ("voice".equals(params[0].command)) {
					// 3聊天提交文字，4聊天提交录音，5聊天提交视频，6聊天提交图片，7推荐房源
					hashMap.put("messagetype", "4");
					// Voice and video send their message followed by videoInfo, while the other
					// kinds send the message alone.
					hashMap.put("content", params[0].message + ";" + params[0].videoInfo);
				} else if ("img".equals(params[0].command)) {
					hashMap.put("messagetype", "6");
					hashMap.put("content", params[0].message);
				} else if ("video".equals(params[0].command)) {
					hashMap.put("messagetype", "5");
					hashMap.put("content", params[0].message + ";" + params[0].videoInfo);
				} else if ("houseinfo".equals(params[0].command)) {
					hashMap.put("messagetype", "7");
					hashMap.put("content", params[0].message);
				} else {
					hashMap.put("messagetype", "3");
					hashMap.put("content", params[0].message);
				}
				mPrompt = HttpResult.getBeanByPullXml("lf.ashx", hashMap, Prompt.class);
			} catch (Exception e) {
				exception = e;
				return null;
			}
			return mPrompt;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(Prompt result) {
			// "-1" sends the user to login, "1" marks the row sent, and any other result marks it
			// failed.
			if (result != null) {
				if ("-1".equals(result.result)) {
					Common.login(mContext);
				} else if ("1".equals(result.result)) {
					// 重置
					et_keywored.setText("");
					// For position -1, list.set throws inside this try after the database row has
					// already been marked sent, and the exception is dropped.
					try {
						Common.hideSoftKeyBoard(ChatActivity.this);
						chatDbManager.updateSendSecess(c.messagekey);
						c.falg = "1";
						list.set(position, c);
					} catch (Exception e) {

					}
				} else {
					UtilLog.e("chat", "发送失败");
					Common.createCustomToast(mContext, result.message);
					// The row is marked failed by messagekey, and C_SEND_FAIL redraws the list so
					// that the retry icon appears.
					chatDbManager.updateSendFail(c.messagekey);
					c.falg = "2";
					if (position >= 0)
						list.set(position, c);
					handler.sendEmptyMessage(C_SEND_FAIL);
				}
			} else {
				UtilLog.e("chat", "发送失败");
				chatDbManager.updateSendFail(c.messagekey);
				c.falg = "2";
				if (position >= 0)
					list.set(position, c);
				handler.sendEmptyMessage(C_SEND_FAIL);
			}
		}

		@Override
		protected void onCancelled() {
		}
	}

	/**
	 * Recording countdown for one hold of the voice button. It runs once a second until
	 * closeThreadTouch goes false or a newer hold starts another thread. iTouch starts at 60 and
	 * is decremented before each post. Values 59 to 11 post SHENGYIN (volume animation), 10 to 0
	 * post DONGHUA (the countdown popup), and -1 posts SEND_VOICE. So a hold that lasts the full
	 * minute is ended and sent by this thread instead of by ACTION_UP.
	 */
	private class UpdateTimeThreadTouch implements Runnable {

		public void run() {
			// iTouch is a shared field, so each new hold restarts the countdown at 60.
			iTouch = 60;
			// The identity check stops an older thread as soon as a newer hold replaces
			// threadTouch or a release clears it.
			while (closeThreadTouch && Thread.currentThread() == threadTouch) {
				--iTouch;
				Message newMessage = Message.obtain();
				// 在倒计时的倒数10s进行提示
				if (iTouch <= 10 && iTouch >= 0) {
					// The first pass posts 59 without delay, and the sleep comes after each post.
					newMessage.what = DONGHUA;
					newMessage.obj = String.valueOf(iTouch);
					handler.sendMessage(newMessage);
				} else if (iTouch > 10) {
					newMessage.what = SHENGYIN;
					newMessage.obj = String.valueOf(iTouch);
					handler.sendMessage(newMessage);
				} else {
					newMessage.what = SEND_VOICE;

					newMessage.obj = String.valueOf(iTouch);

					handler.sendMessage(newMessage);
				}
				try {
					// An interrupt only cuts the sleep short; the loop condition alone decides
					// when the thread ends.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
