/*
 * Runs the settings screen for one chat group: the member grid, the group name, a message-ignore
 * toggle and a quit button, and keeps the local database in step with the chat server. Each resume
 * sends a group-list socket request. Its reply prunes or adds stored groups and then asks for the
 * member list, which is compared with the stored members, filled in with one batch user-info
 * lookup and written back before GetData reloads the rows. A worker runnable turns the stored
 * members into grid tiles, and a Handler applies those and other results on the main thread.
 * Rename, kick and quit send UUID-keyed socket requests and parse a "groupid,code" reply, while
 * the ignore flag goes over HTTP and is kept per group in SharedPreferences.
 */
package com.calderel.zxchat.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.CursorJoiner;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solvivo.chat.comment.R;
import com.calderel.zxchat.chatmanager.tools.Tools;
import com.calderel.zxchat.chatmanager.tools.ZxChat;
import com.calderel.zxchat.comment.ChatInit;
import com.calderel.zxchat.comment.bean.ChatUser;
import com.calderel.zxchat.comment.bean.ChatUsers;
import com.calderel.zxchat.comment.manage.ChatManager;
import com.calderel.zxchat.comment.manage.net.ChatHttpApi;
import com.calderel.zxchat.entity.GroupFlag;
import com.calderel.zxchat.entity.ImChatGroup;
import com.calderel.zxchat.entity.ImChatGroupMember;
import com.calderel.zxchat.entity.ImContact;
import com.solvivo.travel.entity.QueryResult;
import com.calderel.zxchat.manager.ChatDbManager;
import com.calderel.zxchat.manager.ImDbManager;
import com.calderel.zxchat.manager.image.ImageUtils;
import com.calderel.zxchat.utils.ZxChatStringUtils;
import com.calderel.zxchat.utils.ZxChatUtils;
import com.calderel.zxchat.widget.MyGridView;
import com.calderel.zxchat.widget.SolvivoDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Listens for its own view clicks and, while the rename dialog is open, for text changes in the
 * name field. The public methods whose names end in Start or End take the text replies of socket
 * commands, and each one checks for its command name with "_ret" appended.
 */
public class ChatGroupDetailActivity extends BaseActivity implements
		View.OnClickListener, TextWatcher {

	//拉起好友列表的requestcode
	static final int CODE_TO_ADD_MEMBER = 684;
	public static final int CODE_CHAT_GROUP_ADDMEMBER = 300;

	/**
	 * True when the logged-in IM username equals the group's grouphost_agentid. It is recomputed
	 * in GetData.onPostExecute and on the no-data retry, and it picks the quit button text,
	 * whether the delete tile is added and whether renaming is allowed.
	 */
	private boolean isgrouphost = false;
	/**
	 * Toggled by the delete tile through showDelete. While it is true, getView shows the remove
	 * badge on ordinary members. onStop and an offline kick attempt set it back to false.
	 */
	private boolean isDeleting = false;

	/**
	 * Stored member rows of the group as read from ImDbManager. The field is static, so every
	 * instance of this activity shares it. GetData and kickStart replace it, and the tile-building
	 * runnable reads it.
	 */
	private static List<ImChatGroupMember> memberList_1;

	/**
	 * Member whose kick request is in flight. deleteMember sets it, and kickStart uses it and
	 * clears it once the reply reports success.
	 */
	private myMember kickMember;

	/**
	 * Tiles shown by the grid: the host first when listed, then the other members, then the add
	 * and delete control tiles. The runnable builds it and hands it over through the handler.
	 */
	private List<myMember> myMemberList;

	private RelativeLayout chatMessageRL;
	
	private MyGridView gv_member;
	private TextView tv_groupname;
	private Button btn_quitgroup;
	private RelativeLayout rl_groupname;


	private Dialog mProcessDialog;

	private MemberAdapter adapter;

	/**
	 * Group id from the INTENT_GROUPID extra. It keys the database lookups, the socket requests
	 * and the preferences entry for the ignore flag.
	 */
	private String serverid;


	/**
	 * Handler message codes. Socket callbacks and worker threads post these so that the view
	 * changes they ask for run on the main thread.
	 */
	static final int HANDLER_INIT_DATA_DONE = 100;

	static final int HANDLER_INIT_ADAPTER_DONE = 101;

	static final int HANDLER_INIT_TIMES_UP = 102;
	static final int HANDLER_TOAST = 103;
	static final String HANDLER_TOAST_CONTENT = "toast_content";

	static final int HANDLER_PROGRESSDIALOG = 104;
	static final String HANDLER_PROGRESSDIALOG_CONTENT = "progressdialog_content";

	static final int HANDLER_SHOW_NODATA = 105;

	static final int HANDLER_INIT_ADAPTER = 106;

	static final int HANDLER_DIALOG = 107;
	static final int HANDLER_DIALOG_2BTN = 108;
	static final String HANDLER_DIALOG_TITLE = "dialog_title";
	static final String HANDLER_DIALOG_CONTENT = "dialog_content";

	static final int HANDLER_SETCHECKBOX = 109;
	private ImChatGroup groupinfo;
	private Dialog dialog;
	private ScrollView sv_main;
	private ImageView iv_nodata;
	private RelativeLayout rl_nodata;

	/**
	 * Stored members keyed by name, loaded in getgroupuserlistStart. guolv removes each entry
	 * whose name the server still lists, so afterwards the map holds only the stale members, and
	 * AsycnTaskForBatchImN deletes those.
	 */
	private HashMap<String, ImChatGroupMember> maps;
	private ImDbManager db;

	private Dialog edit_dialog;
	private EditText et_replyET;
	private Activity context;
	/**
	 * Members parsed from the latest getgroupuserlist reply, keyed by the raw name field, each
	 * carrying its online flag. AsycnTaskForBatchImN matches user-info results against these keys.
	 */
	private HashMap<String, ImChatGroupMember> pair;
	private RefreshGroupMemberReceiver refreshGroupMemberReceiver;

	private ImageView iv_ignore;
	private int screenWidth;

	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;
	/**
	 * Ignore state of this group, either "1" or "0". It is read from preferences with "1" as the
	 * default and flipped after a successful server update.
	 */
	private String isOff;
	private static final int COMMONT_GROUP_FLAG_RET_SUCCESS = 110;
	private static final String COMMAND_IGNORESTATE = "setGroupFlag";
	public static final String INTENT_GROUPID = "serverid";

	private static final String COMMAND_EXITGROUP = "exitgroup";
	private static final String COMMAND_DELETEGROUP = "deletegroup";
	private static final String COMMAND_KICK = "kick";

	private static final String COMMAND_CHANGENAME = "modifygroup";
	private static final int HANDLER_CHANGENAMESUCCESSED = 4165;
	private static final int HANDLER_CHANGENAMEFAILED = 654;
	/**
	 * Trimmed name sent by changeGroupName. The success branch of the handler copies it into
	 * groupinfo, so it has to stay the same while a rename reply is pending.
	 */
	private String newName;

	private int editStart;
	private int editEnd;
	/**
	 * Text captured in onTextChanged. afterTextChanged measures it to enforce the name length
	 * limit.
	 */
	private CharSequence temp;

	private void doGA(final String action, final String label) {
		new Thread(new Runnable() {

			@Override
			public void run() {
			}
		}).start();

	}
	@Override
	protected void onStart() {
		super.onStart();

	}

	/**
	 * Reloading on every resume means that coming back from the add-member or member-detail
	 * screens syncs the group with the server again.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		initData();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The static list is reset before any load, so timesUp and the runnable see an empty list
		// rather than the members of a group shown earlier.
		memberList_1 = new ArrayList<ImChatGroupMember>();
		setView(R.layout.zxchat_chat_group_chat_detail);
		setTitle("聊天设置");
		setLeft("返回");
		setRight1("");
		// initState has to run before initView, because initView picks the ignore icon from the
		// isOff value read here.
		initState();
		initView();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	private void initState() {
		// The id is read once here; initData reads it again only if it is still empty.
		serverid = getIntent().getStringExtra(INTENT_GROUPID);

		// The preferences file belongs to one IM user, named after the username plus "_msgignore",
		// and holds one entry per group id.
		sharedPreferences = getSharedPreferences(ChatInit.getImusername() + "_msgignore",
				Activity.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		String str = sharedPreferences.getString(serverid, "1");
		// A missing or empty entry counts as "1".
		if (!"".equals(str) && str != null) {
			isOff = str;

		} else {
			isOff = "1";
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		// Leaving the screen ends delete mode, and redrawing the current list hides the remove
		// badges before the user returns.
		isDeleting = false;
		if (adapter != null) {
			adapter.setList(myMemberList);
			adapter.notifyDataSetChanged();

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		cancelDialog();
		// The receiver field is set only by registerReceiver, so it is unregistered only when that
		// ran.
		if (refreshGroupMemberReceiver != null) {
			unregisterReceiver(refreshGroupMemberReceiver);
		}
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}

	}

	private void initView() {
		context = this;
		db = new ImDbManager(context);
		chatMessageRL = (RelativeLayout) findViewById(R.id.chat_group_chat_message_rl);
		gv_member = (MyGridView) findViewById(R.id.chat_group_chat_detail_gv);
		tv_groupname = (TextView) findViewById(R.id.chat_group_chat_detail_tv_groupname);
		btn_quitgroup = (Button) findViewById(R.id.chat_group_chat_detail_btn_quitgroup);
		rl_groupname = (RelativeLayout) findViewById(R.id.chat_group_chat_detail_rl_groupname);
		sv_main = (ScrollView) findViewById(R.id.chat_group_chat_detail_main);
		iv_nodata = (ImageView) findViewById(R.id.chat_group_chat_detail_chat_nodata);
		rl_nodata = (RelativeLayout) findViewById(R.id.chat_group_chat_detail_chat_ll_nodata);
		iv_ignore=(ImageView)findViewById(R.id.zxchat_iv_ignore);
		iv_ignore.setOnClickListener(this);
		// The display width is kept for sizing the custom dialogs to four fifths of the screen.
		screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
		// "1" shows the off icon and any other value the on icon. The handler swaps them after a
		// flag change.
		if ("1".equals(isOff)) {
			
			iv_ignore.setImageResource(R.drawable.qchat_message_off);
		}else{
			iv_ignore.setImageResource(R.drawable.qchat_message_on);
		}
	}

	/**
	 * Posts through the handler instead of calling showNoData directly, so GetData's background
	 * thread can call it too.
	 */
	private void toShowNoData() {
		Message msg = new Message();
		msg.what = HANDLER_SHOW_NODATA;
		handler.sendMessage(msg);
	}

	/**
	 * Hides the scroll view and shows the error image from the chat interfaces. The no-data area
	 * becomes clickable, and its branch in onClick retries the member list.
	 */
	private void showNoData() {
		sv_main.setVisibility(View.GONE);
		rl_nodata.setVisibility(View.VISIBLE);
		iv_nodata.setVisibility(View.VISIBLE);
		iv_nodata.setBackgroundResource(ChatManager.getInstance().getChatInterFacesByView().getloading_error());
		rl_nodata.setOnClickListener(this);
		cancelDialog();
	}

	/**
	 * Without a group id, the no-data view is shown and nothing is requested. Otherwise the cached
	 * group row is loaded first, and then the server sync starts with getGroupIds.
	 */
	private void initData() {
		if (ZxChatStringUtils.isNullOrEmpty(serverid)) {
			serverid = getIntent().getStringExtra(INTENT_GROUPID);
		}
		if (!ZxChatStringUtils.isNullOrEmpty(serverid)) {
			groupinfo = db.getChatGroupByID(serverid);
			getGroupIds();
		} else {
			toShowNoData();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		// Opens the group conversation. This click, the quit click and the rename click only
		// respond after registerListner has run on the first adapter build.
		if (v.getId() == R.id.chat_group_chat_message_rl) {
			Intent intent = new Intent(this, ChatMessagesActivity.class);
			intent.putExtra("groupid", serverid);
			intent.putExtra("chat_type", "chat_group");
			startActivity(intent);
		} else if (v.getId() == R.id.chat_group_chat_detail_btn_quitgroup) {
			quitGroup();
		} else if (v.getId() == R.id.chat_group_chat_detail_rl_groupname) {

			// Only the host may rename; everyone else gets the one-button notice instead.
			if (isgrouphost) {
				showChangeNameDialog();
			} else {
				showIsnotHostDialog();
			}
		} else if (v.getId() == R.id.chat_group_chat_detail_chat_ll_nodata) {
			// Retry clears the error image, works out host status again from the cached group row,
			// and asks for the member list again without the group-list step.
			iv_nodata.setBackgroundResource(R.color.zxchat_white);
			if (groupinfo != null
					&& !ZxChatStringUtils
							.isNullOrEmpty(groupinfo.grouphost_agentid)
					&& ChatInit.getImusername().equals(groupinfo.grouphost_agentid)) {
				isgrouphost = true;
			} else {
				isgrouphost = false;
			}
			getUsernames();
		}else if(v.getId()==R.id.zxchat_iv_ignore){
			//设置免打扰
			if(ZxChatUtils.isNetworkAvailable(this)){
			// The request asks for the opposite of the current state: with isOff "1" it sends "0",
			// and with anything else it sends "1".
			if(isOff!=null&&"1".equals(isOff)){
				setMessageDND("0");
			}else{
				setMessageDND("1");
			}
		}else{
			ZxChatUtils.showToast(this, "无网络连接，请检查网络设置");
		}
	}
	}

	private void showIsnotHostDialog() {
		// One-button notice built from a custom layout. Its width is four fifths of screenWidth,
		// so a width of 1080 pixels gives 864.
		View dialogView = LayoutInflater.from(this).inflate(
				R.layout.zxchat_dialog_isnot_grouphost, null);
		TextView view = (TextView) dialogView
				.findViewById(R.id.dialog_isnot_host_tv);
		Button confirmBtn = (Button) dialogView
				.findViewById(R.id.dialog_comfirm_btn);
		final Dialog nothost_dialog = new android.app.AlertDialog.Builder(this)
				.create();
		nothost_dialog.show();
		WindowManager.LayoutParams params = nothost_dialog.getWindow()
				.getAttributes();
		params.width = screenWidth * 4 / 5;
		nothost_dialog.getWindow().setAttributes(params);
		nothost_dialog.getWindow().setContentView(dialogView);
		nothost_dialog.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		confirmBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				nothost_dialog.dismiss();
			}
		});
	}

	/**
	 * 设置群消息免打扰
	 * 
	 * @param msg
	 */
	private void setMessageDND(String msg) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("command", COMMAND_IGNORESTATE);
		map.put("form", ChatInit.getImusername());
		map.put("sendto", "");
		map.put("clienttype", "phone");
		map.put("type", "agent");
		map.put("message", msg);
		map.put("houseid", serverid);
		map.put("agentname", ChatInit.getNickname());
		String messagekey = UUID.randomUUID().toString();
		map.put("messagekey", messagekey);
		// setGroupFlag sends msg to the server over HTTP. Its onPostExecute posts the success
		// code, and the handler then flips the stored flag and the icon.
		setGroupFlag setGroupFlag = new setGroupFlag();
		setGroupFlag.execute(msg);
	}

	/**
	 * 设置群组是否免打扰
	 */
	public void setGroupFlagStart(String message) {
		// Posts the flag-success message with "1" without reading message, so the handler flips
		// isOff, the icon and the stored preference.
		try {
			Message msg = new Message();
			msg.obj = "1";
			msg.what = COMMONT_GROUP_FLAG_RET_SUCCESS;
			handler.sendMessage(msg);
		} catch (Exception e) {
		}
	}

	public void setGroupFlagEnd(String message) {
	}


	private void showChangeNameDialog() {

		// Expects groupinfo to be loaded. The field is filled with at most the first 10 characters
		// of the current name, so a 12-character name is cut to 10, and the cursor goes to the
		// end. This activity is added as the text watcher, so afterTextChanged limits what is
		// typed.
		View dialogView = LayoutInflater.from(this).inflate(
				R.layout.zxchat_dialog_edit_group_info, null);
		et_replyET = (EditText) dialogView
				.findViewById(R.id.dialog_group_edit_et);
		if (!ZxChatStringUtils.isNullOrEmpty(groupinfo.name)) {
			if (groupinfo.name.length() > 10) {
				et_replyET.setText(groupinfo.name.substring(0, 10));
			} else {
				et_replyET.setText(groupinfo.name);
			}

			et_replyET.setSelection(et_replyET.getText().length());
		}
		et_replyET.addTextChangedListener(this);
		
		TextView view = (TextView) dialogView
				.findViewById(R.id.dialog_group_edit_tv);
		Button confirmBtn = (Button) dialogView
				.findViewById(R.id.dialog_confirm_btn);
		Button cancelBtn = (Button) dialogView
				.findViewById(R.id.dialog_cancel_btn);
		edit_dialog = new android.app.AlertDialog.Builder(this).create();
		edit_dialog.show();
		WindowManager.LayoutParams params = edit_dialog.getWindow()
				.getAttributes();
		params.width = screenWidth * 4 / 5;
		edit_dialog.getWindow().setAttributes(params);
		edit_dialog.getWindow().setContentView(dialogView);
		// Clearing FLAG_ALT_FOCUSABLE_IM lets the EditText in the custom content view bring up the
		// soft keyboard.
		edit_dialog.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				edit_dialog.dismiss();
			}
		});
		confirmBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				changeGroupName();
			}
		});
	}

	/**
	 * If getCharCount of the captured text is over 20, the character before the cursor is deleted,
	 * and the text is set again with the cursor back at its old position. Setting the text fires
	 * the watcher again, so the check repeats until the count is within the limit.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		editStart = et_replyET.getSelectionStart();
        editEnd = et_replyET.getSelectionEnd();
		if(ZxChatStringUtils.getCharCount(temp.toString())>20){
			toast("群名称最多10个字");
			s.delete(editStart-1, editEnd);
			int tempSelection = editStart;
			et_replyET.setText(s);
			et_replyET.setSelection(tempSelection);
		}
	}
    
	
    /**
     * Counts the string's bytes in the default charset: a non-negative byte counts 1, and a
     * negative byte counts 2 and also skips the byte after it. For example "abc" counts 3, which
     * passes a limit of 3, while "abcd" counts 4 and fails it.
     */
    public boolean validateStrByLength(String strParameter, int limitLength) {
        byte tempStr[] = strParameter.getBytes();
        int tempLength = 0;

        for (int i = 0; i < tempStr.length; i++) {
            if (tempStr[i] >= 0) {
                tempLength = tempLength + 1;
            } else {
                tempLength = tempLength + 2;
                i++;
            }
        }
        if (tempLength <= limitLength) {
            return true;
        }
        return false;
    }
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	/**
	 * Keeps the latest text for afterTextChanged, which runs after this callback.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		temp = s;
	}
	/**
	 * Checks run in this order: empty after trimming, a comma or tab, unchanged, no network. Only
	 * a name that passes all four is sent. An unchanged name just closes the dialog without any
	 * request.
	 */
	protected void changeGroupName() {
		String oldName = groupinfo.name;
		//去空格处理
		newName = et_replyET.getText().toString().trim();
		if (ZxChatStringUtils.isNullOrEmpty(newName)) {
			toast("群名称不能为空");
		} else if (contains(newName, ",") || contains(newName, "\t")) {
			toast("群名称不合法");
		} else if (newName.equals(oldName)) {
			groupinfo.name = newName;
			edit_dialog.dismiss();
		} else {
			if (!ZxChatUtils.isNetConn(context)) {
				toast("无网络连接");
			} else {
			edit_dialog.dismiss();
			showDialog("正在修改...");
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("command", COMMAND_CHANGENAME);
			map.put("form", ChatInit.getImusername());
			map.put("sendto", "");
			map.put("clienttype", "phone");
			map.put("type", "agent");
			// For a rename, message carries the group id and msgContent the new name.
			map.put("message", groupinfo.serverid);
			map.put("agentname", ChatInit.getNickname());
			map.put("msgContent", newName);
			String messagekey = UUID.randomUUID().toString();
			map.put("messagekey", messagekey);
			// The key is registered before the send, the same order every socket request in this
			// class uses.
			ChatManager.getInstance().geteBus()
					.register(context, COMMAND_CHANGENAME, messagekey);
			sendSocket(map);
			}
		}
	}

	/**
	 * 判断字符串是否包含指定的字符串
	 * 
	 * @param str1
	 * @param str2
	 * @return
	 */
	public static boolean contains(String str1, String str2) {
		// Returns false for a null str1. str2 must not be null, since String.contains throws on
		// null.
		return (str1 != null && str1.contains(str2)) ? true : false;
	}

	/**
	 * 修改群名称返回结果
	 * 
	 * @param content
	 */
	public void modifygroupStart(String content) {
		// Success needs the reply "<serverid>,1" for this group. Any other reply that carries the
		// command, including one for a different group, posts the failure toast. The finally block
		// closes the progress dialog in every case.
		try {
			ZxChat zxChat = new ZxChat(content);
			if (zxChat == null || zxChat.command == null) {
				return;
			}
			if (zxChat.command.equals(COMMAND_CHANGENAME + "_ret")) {
				String message = zxChat.message;
				String[] msg = message.split(",");
				if (msg != null && msg.length >= 2 && msg[1].equals("1")
						&& groupinfo.serverid.equals(msg[0])) {
					Message msg_toast = new Message();
					msg_toast.what = HANDLER_CHANGENAMESUCCESSED;
					handler.sendMessage(msg_toast);
				} else {
					Message msg_toast = new Message();
					msg_toast.what = HANDLER_CHANGENAMEFAILED;
					handler.sendMessage(msg_toast);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cancelDialog();
		}

	}
	/**
	 * Called when no usable rename reply arrives; it only closes the progress dialog.
	 */
	public void modifygroupEnd(String content) {
		cancelDialog();
	}

	/**
	 * Runs on the main thread and is the one place where list, header, dialog and flag updates
	 * from workers and socket callbacks reach the views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			Bundle data;
			switch (msg.what) {
			// A null obj keeps the current list, which is how showDelete, deleteMember and
			// kickStart just redraw. With no adapter yet, setData fills the header and initAdapter
			// builds the tiles again, and they come back as HANDLER_INIT_ADAPTER_DONE.
			case HANDLER_INIT_DATA_DONE:
				if (msg.obj != null) {
					myMemberList = (List<myMember>) msg.obj;
				}
				if (adapter != null) {
					adapter.setList(myMemberList);
					adapter.notifyDataSetChanged();
				} else {
					setData();
					initAdapter();
				}
				break;
			// First build: the adapter is created, and only after that are the quit, rename and
			// conversation clicks wired up.
			case HANDLER_INIT_ADAPTER_DONE:
				if (msg.obj != null) {
					myMemberList = (List<myMember>) msg.obj;
				}
				setGVAdapter();
				registerListner();
				break;
			case HANDLER_INIT_TIMES_UP:
				timesUp();
				break;
			case HANDLER_TOAST:
				data = msg.getData();
				String content = data.getString(HANDLER_TOAST_CONTENT);
				if (!ZxChatStringUtils.isNullOrEmpty(content))
					ZxChatUtils.showToast(context, content);
				else
					ZxChatUtils.showToast(context, "正在加载...");
				break;
			case HANDLER_PROGRESSDIALOG:
				data = msg.getData();
				String dialog_content = data
						.getString(HANDLER_PROGRESSDIALOG_CONTENT);
				if (!ZxChatStringUtils.isNullOrEmpty(dialog_content))
					showDialog(dialog_content);
				else
					showDialog("正在操作...");

				break;
			// Flips isOff and the icon from their current values rather than reading the value
			// that was sent. The request always asks for the opposite state, so the two stay
			// matched.
			case COMMONT_GROUP_FLAG_RET_SUCCESS:
				String isFlag = (String) msg.obj;
				if ("1".equals(isFlag)) {
					if ("1".equals(isOff)) {
						iv_ignore.setImageResource(R.drawable.qchat_message_on);
						isOff="0";
						editor.putString(serverid,
								isOff);
					}else{
						iv_ignore.setImageResource(R.drawable.qchat_message_off);
						isOff="1";
						editor.putString(serverid,
								isOff);
					}
					// Persists the new state so the next screen for this group starts with it.
					editor.commit();
				}else{
					ZxChatUtils.showToast(mContext, "设置失败");
				}
				break;
			case HANDLER_SHOW_NODATA:
				showNoData();
				break;
			case HANDLER_INIT_ADAPTER:
				initAdapter();
				break;
			case HANDLER_DIALOG:
				data = msg.getData();
				showDialog_1btn(data.getString(HANDLER_DIALOG_TITLE),
						data.getString(HANDLER_DIALOG_CONTENT));
				break;

			// Shows the full new name here, while setData cuts names longer than 10 characters on
			// the next load.
			case HANDLER_CHANGENAMESUCCESSED:
				groupinfo.name=newName;
				ImDbManager db=new ImDbManager(context);
				db.updateGroupName(groupinfo);
				tv_groupname.setText(groupinfo.name);
				
				break;
			case HANDLER_CHANGENAMEFAILED:
				toast("群名称修改失败");
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * Does nothing when groupinfo is null. A name longer than 10 characters shows its first 10
	 * plus "...", so a 14-character name becomes 10 characters and the dots. The quit label
	 * depends on isgrouphost, so that field has to be set before this runs.
	 */
	private void setData() {
		if (groupinfo != null) {
			if (!ZxChatStringUtils.isNullOrEmpty(groupinfo.name)) {
				if (groupinfo.name.length() > 10) {
					tv_groupname
							.setText(groupinfo.name.substring(0, 10) + "...");
				} else {
					tv_groupname.setText(groupinfo.name);
				}

			}
			if (isgrouphost) {
				btn_quitgroup.setText("退出并解散群聊");
			} else {
				btn_quitgroup.setText("退出群聊");
			}

			sv_main.setVisibility(View.VISIBLE);
			iv_nodata.setVisibility(View.GONE);
			rl_nodata.setVisibility(View.GONE);
			// Filling the header ends the "please wait" progress dialog opened by getGroupIds.
			if (mProcessDialog != null && mProcessDialog.isShowing()) {
				mProcessDialog.cancel();
			}
		}

	}

	/**
	 * Lets socket callbacks open the one-button dialog through the handler.
	 */
	private void toShowDialog_1btn(String title, String content) {
		Message msg = new Message();
		msg.what = HANDLER_DIALOG;
		Bundle data = new Bundle();
		data.putString(HANDLER_DIALOG_TITLE, title);
		data.putString(HANDLER_DIALOG_CONTENT, content);
		msg.setData(data);
		handler.sendMessage(msg);
	}

	/**
	 * An empty title becomes the default prompt title. When the message is exactly the
	 * already-left text that exitgroupStart and deletegroupStart pass for code 2, confirming also
	 * deletes this user's stored chat and the group rows on a worker thread and leaves the screen.
	 */
	public void showDialog_1btn(String title, final String message) {
		SolvivoDialog.Builder builder = new SolvivoDialog.Builder(this);
		if (ZxChatStringUtils.isNullOrEmpty(title)) {
			title = "提示";
		}
		builder.setTitle(title)
				.setMessage(message)
				.setNegativeButton("确定",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								if (message != null && "已退出群".equals(message)) {
									new Thread(new Runnable() {

										@Override
										public void run() {
											ChatDbManager cdmanager = new ChatDbManager(
													mContext);
											cdmanager
													.deleteUserChat(ChatInit.getImusername()
															+ "_"
															+ groupinfo.serverid
															+ "chat_");
											db.deleteChatGroup(groupinfo.serverid);
											db.deleteChatGroupMy(groupinfo.serverid);

										}
									}).start();
									dialog.dismiss();
									goBackAnother();
								} else {
									dialog.dismiss();
								}
							}

						}).show();
	}

	/**
	 * When ChatTabCoustomerListActivity.isFromHome is set, the activity style jumps to its chat or
	 * tab screen first, and then this screen finishes.
	 */
	private void goBackAnother() {

		if (ChatTabCoustomerListActivity.isFromHome) {
			ChatManager.getInstance().getActivityStyle().jumpChatOrTabActivity(mContext);
		}
		finish();
	}

	private void goBack() {
		context.finish();
	}

	/**
	 * Posts the text to the handler, so callers on any thread can show a toast. An empty text
	 * falls back to the loading message.
	 */
	private void toast(String content) {
		Message msg = new Message();
		msg.what = HANDLER_TOAST;
		Bundle data = new Bundle();
		data.putString(HANDLER_TOAST_CONTENT, content);
		msg.setData(data);
		handler.sendMessage(msg);
	}

	/**
	 * Closes the progress dialog, then shows the no-data view if the group or its stored members
	 * are missing.
	 */
	private void timesUp() {
		if (mProcessDialog != null && mProcessDialog.isShowing()) {
			mProcessDialog.cancel();
		}
		if (groupinfo == null || memberList_1 == null
				|| memberList_1.size() < 1) {
			toShowNoData();
		}
	}

	/**
	 * Builds the tiles on a new thread each time it is called. Results arrive through the handler
	 * in whatever order the threads finish.
	 */
	private void initAdapter() {
		new Thread(runnable).start();
	}

	/**
	 * Reads memberList_1 and groupinfo, so both have to be loaded before initAdapter runs.
	 */
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {

			myMember member;
			Message msg;
			int maxlength = memberList_1.size();
			List<myMember> list = new ArrayList<myMember>();
			// Slot 0 is held open for the host, so the host tile comes first whatever its position
			// in the stored list.
			list.add(null);
			for (int i = 0; i < maxlength; i++) {
				member = new myMember(memberList_1.get(i));
				if (member == null || ZxChatStringUtils.isNullOrEmpty(member.name)) {
					// A member with an empty name stops the loop, so no later stored members get
					// tiles.
					break;
				}
				if (member.name.equals(groupinfo.grouphost_agentid)) {
					member.control = myMember.HOSTCONTROL;
					list.set(0, member);
				} else {
					member.control = myMember.NORMALMEMBER;
					list.add(member);
				}
			}
			// The add tile appears only while the list, counting the host slot, has at most 299
			// entries. With 299 members and the host listed there are 299 entries and it shows;
			// with 300 there are 300 and it does not.
			if (list.size() <= 299) {
				member = new myMember();
				member.control = myMember.ADDMEMBER;
				list.add(member);
			}
			if (isgrouphost) {
				member = new myMember();
				member.control = myMember.DELETEMEMBER;
				list.add(member);
			}
			// If no stored member matched the host, the empty slot is dropped. Members A and B
			// plus the add tile then give [A, B, ADD].
			if (list.get(0) == null) {
				list.remove(0);
			}
			msg = new Message();
			msg.obj = list;
			// The message code tells the handler whether it only needs to refresh the existing
			// adapter or has to create one.
			if (adapter != null) {
				msg.what = HANDLER_INIT_DATA_DONE;
			} else {
				msg.what = HANDLER_INIT_ADAPTER_DONE;
			}
			handler.sendMessage(msg);
		}
	};

	/**
	 * The adapter shares the myMemberList reference and does not copy it.
	 */
	private void setGVAdapter() {
		adapter = new MemberAdapter(myMemberList);
		gv_member.setAdapter(adapter);
	}

	/**
	 * Wired only here, after the first tile build, so quit, rename and conversation clicks do
	 * nothing before data has loaded.
	 */
	private void registerListner() {
		btn_quitgroup.setOnClickListener(this);
		rl_groupname.setOnClickListener(this);
		chatMessageRL.setOnClickListener(this);
		
	}

	/**
	 * Offline, only a toast is shown. Otherwise the confirm button sends exitgroup for everyone,
	 * but a host registers for the deletegroup reply while other members register for exitgroup,
	 * so a host's answer arrives in deletegroupStart.
	 */
	private void quitGroup() {

		if (!ZxChatUtils.isNetworkAvailable(context)) {
			toast("无网络连接");
		} else {
			SolvivoDialog d = new SolvivoDialog.Builder(mContext)
					.setMessage("确定退出该群?")
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							String messagekey = getMessageKey();
							// A null msgContent leaves that key out of the map.
							HashMap<String, String> map = getMap(
									COMMAND_EXITGROUP, messagekey, null);
							if (isgrouphost) {
								ChatManager
										.getInstance()
										.geteBus()
										.register(context,
												COMMAND_DELETEGROUP,
												messagekey);
							} else {
								ChatManager.getInstance().geteBus()
										.register(context, COMMAND_EXITGROUP,
												messagekey);
							}
							sendSocket(map);
							dialog.dismiss();
						}
					}).create();
			d.show();
		}

	}

	/**
	 * Opens the progress dialog through the handler, so callers off the main thread can use it.
	 */
	private void toShowDialog(String string) {
		Message msg = new Message();
		msg.what = HANDLER_PROGRESSDIALOG;
		Bundle bundle = new Bundle();
		bundle.putString(HANDLER_PROGRESSDIALOG_CONTENT, string);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	/**
	 * Result code 1 from the add-member screen asks the server for the member list again.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case CODE_TO_ADD_MEMBER:
			if (resultCode == 1) {
				getUsernames();
			}
			break;
		}
	}

	/**
	 * Flips delete mode and posts a redraw with no list, so the current tiles are shown again with
	 * or without remove badges.
	 */
	private void showDelete() {
		isDeleting = !isDeleting;
		Message msg = new Message();
		msg.what = HANDLER_INIT_DATA_DONE;
		handler.sendMessage(msg);
	}

	/**
	 * Holds the list reference it is given. setList swaps that reference, and callers follow it
	 * with notifyDataSetChanged.
	 */
	class MemberAdapter extends BaseAdapter {

		private List<myMember> mymemberlist;

		MemberAdapter(List<myMember> mymemberlist) {
			this.mymemberlist = mymemberlist;
		}

		public void setList(List<myMember> mymemberlist) {
			this.mymemberlist = mymemberlist;
		}

		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mymemberlist.size();
		}

		@Override
		public Object getItem(int position) {
			return mymemberlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are reused, so each branch sets the badge visibility, the text, the image and the
		 * click listeners again rather than relying on what the view held before. A null entry
		 * leaves the recycled row unchanged.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (position < mymemberlist.size()) {
				final myMember member = mymemberlist.get(position);
				ViewHolder holder = null;
				if (convertView == null) {
					holder = new ViewHolder();
					LayoutInflater inflater = getLayoutInflater();
					convertView = inflater.inflate(
							R.layout.zxchat_chat_group_chat_detail_gv_item,
							null);
					holder.iv_avater = (ImageView) convertView
							.findViewById(R.id.chat_group_chat_detail_gvitem_avater);
					holder.iv_delete = (ImageView) convertView
							.findViewById(R.id.chat_group_chat_detail_gvitem_delete);
					holder.tv_username = (TextView) convertView
							.findViewById(R.id.chat_group_chat_detail_gvitem_name);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				if (member != null) {
					switch (member.control) {
					case myMember.NORMALMEMBER:

						// A normal member at position 0, the first tile when the host is not
						// listed, never gets a remove badge.
						if (isDeleting) {
							if (position == 0) {
								holder.iv_delete.setVisibility(View.INVISIBLE);
							} else {
								holder.iv_delete.setVisibility(View.VISIBLE);
							}
						} else {
							holder.iv_delete.setVisibility(View.INVISIBLE);
						}
						// Names are tried in this order: remark name, true name, nickname,
						// SolvivoName, then name. Four or more characters are cut to three plus
						// "...", so "Zhangsan" shows as "Zha...".
						if (!ZxChatStringUtils.isNullOrEmpty(member.RemarksName)) {
							if (ZxChatStringUtils.deleteMH(member.RemarksName).length() < 4) {
								holder.tv_username.setText(ZxChatStringUtils.deleteMH(member.RemarksName));
							} else {
								holder.tv_username.setText(ZxChatStringUtils.deleteMH(member.RemarksName).substring(0, 3) + "...");
							}
						} else if (!ZxChatStringUtils.isNullOrEmpty(member.TrueName)) {
							if (ZxChatStringUtils.deleteMH(member.TrueName).length() < 4) {
								holder.tv_username.setText(ZxChatStringUtils.deleteMH(member.TrueName));
							} else {
								holder.tv_username.setText(ZxChatStringUtils.deleteMH(member.TrueName).substring(0, 3) + "...");
							}
						} else if (!ZxChatStringUtils.isNullOrEmpty(member.nickname)) {
							if (ZxChatStringUtils.deleteMH(member.nickname).length() < 4) {
								holder.tv_username.setText(ZxChatStringUtils.deleteMH(member.nickname));
							} else {
								holder.tv_username.setText(ZxChatStringUtils.deleteMH(member.nickname).substring(0, 3) + "...");
							}
						} else if (!ZxChatStringUtils.isNullOrEmpty(member.SolvivoName)) {
							if (ZxChatStringUtils.deleteMH(member.SolvivoName).length() < 4) {
								holder.tv_username.setText(ZxChatStringUtils.deleteMH(member.SolvivoName));
							} else {
								holder.tv_username.setText(ZxChatStringUtils.deleteMH(member.SolvivoName).substring(0, 3) + "...");
							}
						} else if (!ZxChatStringUtils.isNullOrEmpty(member.name)) {
							if (ZxChatStringUtils.deleteMH(member.name).length() < 4) {
								holder.tv_username.setText(ZxChatStringUtils.deleteMH(member.name));
							} else {
								holder.tv_username.setText(ZxChatStringUtils.deleteMH(member.name).substring(0, 3) + "...");
							}
						}

						// The avatar comes from LogoUrl, then the group portrait, then the default
						// image.
						if (!ZxChatStringUtils.isNullOrEmpty(member.LogoUrl)) {
							holder.photourl = member.LogoUrl;
							ImageUtils.setImage(member.LogoUrl,
									R.drawable.zxchat_user_avater_default,
									holder.iv_avater);
						} else if (!ZxChatStringUtils
								.isNullOrEmpty(member.chat_group_potrait)) {
							holder.photourl = member.chat_group_potrait;
							ImageUtils.setImage(member.chat_group_potrait,
									R.drawable.zxchat_user_avater_default,
									holder.iv_avater);
						} else {
							holder.iv_avater
									.setImageResource(R.drawable.zxchat_user_avater_default);
						}
						holder.iv_avater.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								gotoMemberDetail(member);
							}
						});
						holder.tv_username
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										gotoMemberDetail(member);
									}
								});
						holder.iv_delete.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// position indexes myMemberList, which the handler keeps this
								// adapter pointed at, so deleteMember picks the member under this
								// tile.
								deleteMember(position);
							}
						});
						break;
					case myMember.HOSTCONTROL:

						// The host tile never shows a badge and has no remove listener.
						holder.iv_delete.setVisibility(View.INVISIBLE);
						if (!ZxChatStringUtils.isNullOrEmpty(member.RemarksName)) {
							if (ZxChatStringUtils.deleteMH(member.RemarksName).length() < 4) {
								holder.tv_username.setText(ZxChatStringUtils.deleteMH(member.RemarksName));
							} else {
								holder.tv_username.setText(ZxChatStringUtils.deleteMH(member.RemarksName).substring(0, 3) + "...");
							}
						} else if (!ZxChatStringUtils.isNullOrEmpty(member.TrueName)) {
							if (ZxChatStringUtils.deleteMH(member.TrueName).length() < 4) {
								holder.tv_username.setText(ZxChatStringUtils.deleteMH(member.TrueName));
							} else {
								holder.tv_username.setText(ZxChatStringUtils.deleteMH(member.TrueName).substring(0, 3) + "...");
							}
						} else if (!ZxChatStringUtils.isNullOrEmpty(member.nickname)) {
							if (ZxChatStringUtils.deleteMH(member.nickname).length() < 4) {
								holder.tv_username.setText(ZxChatStringUtils.deleteMH(member.nickname));
							} else {
								holder.tv_username.setText(ZxChatStringUtils.deleteMH(member.nickname).substring(0, 3) + "...");
							}
						} else if (!ZxChatStringUtils.isNullOrEmpty(member.SolvivoName)) {
							if (ZxChatStringUtils.deleteMH(member.SolvivoName).length() < 4) {
								holder.tv_username.setText(ZxChatStringUtils.deleteMH(member.SolvivoName));
							} else {
								holder.tv_username.setText(ZxChatStringUtils.deleteMH(member.SolvivoName).substring(0, 3) + "...");
							}
						} else if (!ZxChatStringUtils.isNullOrEmpty(member.name)) {
							if (ZxChatStringUtils.deleteMH(member.name).length() < 4) {
								holder.tv_username.setText(ZxChatStringUtils.deleteMH(member.name));
							} else {
								holder.tv_username.setText(ZxChatStringUtils.deleteMH(member.name).substring(0, 3) + "...");
							}
						}

						if (!ZxChatStringUtils.isNullOrEmpty(member.LogoUrl)) {
							holder.photourl = member.LogoUrl;
							ImageUtils.setImage(member.LogoUrl,
									R.drawable.zxchat_user_avater_default,
									holder.iv_avater);
						} else if (!ZxChatStringUtils
								.isNullOrEmpty(member.chat_group_potrait)) {
							holder.photourl = member.chat_group_potrait;
							ImageUtils.setImage(member.chat_group_potrait,
									R.drawable.zxchat_user_avater_default,
									holder.iv_avater);
						} else {
							holder.iv_avater
									.setImageResource(R.drawable.zxchat_user_avater_default);
						}
						holder.iv_avater.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								gotoMemberDetail(member);
							}
						});
						holder.tv_username
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										gotoMemberDetail(member);
									}
								});
						break;
					case myMember.ADDMEMBER:
						holder.iv_avater
								.setImageResource(R.drawable.zxchat_chat_add_friend);
						// The text click and the name are cleared because this view may have shown
						// a member before.
						holder.tv_username.setOnClickListener(null);
						holder.photourl = "";
						holder.tv_username.setText("");
						holder.iv_delete.setVisibility(View.GONE);

						holder.iv_avater.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								toAddMember();
							}
						});
						break;
					case myMember.DELETEMEMBER:
						holder.iv_avater
								.setImageResource(R.drawable.zxchat_chat_delete_friend);
						holder.tv_username.setOnClickListener(null);
						holder.photourl = "";
						holder.tv_username.setText("");
						holder.iv_delete.setVisibility(View.GONE);
						// The delete tile toggles delete mode instead of removing anyone itself.
						holder.iv_avater.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								showDelete();
							}
						});
						break;
					default:
						break;
					}

				}
			}
			return convertView;
		}
	}

	/**
	 * Views are cached in the row tag so that reused rows skip findViewById.
	 */
	class ViewHolder {

		ImageView iv_avater;
		ImageView iv_delete;
		TextView tv_username;
		String photourl = "";
	}

	/**
	 * A group member plus a control code that tells getView whether the tile is a member, the
	 * host, or the add or delete button.
	 */
	class myMember extends ImChatGroupMember {

		final static int NORMALMEMBER = 0;

		final static int ADDMEMBER = 1;

		final static int DELETEMEMBER = 2;

		final static int HOSTCONTROL = 3;

		int control = NORMALMEMBER;

		myMember() {

		}

		/**
		 * Copies the member's fields. A missing TrueName falls back to nickname, and if that is
		 * also missing, both TrueName and nickname take name, so a member with only name "u1" gets
		 * "u1" for all three.
		 */
		myMember(ImChatGroupMember member) {
			this.contact_id = member.contact_id;
			this.chat_group_id = member.chat_group_id;
			this.name = member.name;
			this.nickname = member.nickname;
			this.chat_group_potrait = member.chat_group_potrait;
			this.SolvivoId = member.SolvivoId;
			SolvivoName = member.SolvivoName;
			LogoUrl = member.LogoUrl;
			CityName = member.CityName;
			OrgName = member.OrgName;
			Phone = member.Phone;
			TrueName = member.TrueName;
			Introduction = member.Introduction;
			RemarksName = member.RemarksName;
			if (ZxChatStringUtils.isNullOrEmpty(TrueName)) {
				TrueName = nickname;
				if (ZxChatStringUtils.isNullOrEmpty(TrueName)) {
					TrueName = name;
					nickname = name;
				}
			}
		}

		/**
		 * Only the nickname is included, for example "name:u1,".
		 */
		public String toString() {
			return "name:" + this.nickname + ",";
		}

	}

	/**
	 * 通过http设置群消息免打扰
	 */
	private class setGroupFlag extends AsyncTask<String, Void, GroupFlag> {

		/**
		 * Runs the HTTP call off the main thread. An exception is printed and treated as no
		 * result, so nothing is posted and the flag stays as it was.
		 */
		@Override
		protected GroupFlag doInBackground(String... params) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("command", COMMAND_IGNORESTATE);
			map.put("groupid", serverid);
			map.put("username", ChatInit.getImusername());
			map.put("flag", params[0]);
			GroupFlag flag;
			try {
				flag = ChatHttpApi.setGroupFlag(map);
			} catch (Exception e) {
				e.printStackTrace();
				flag = null;
			}
			return flag;
		}

		@Override
		protected void onPostExecute(GroupFlag result) {
			// Only a result whose value is "1" counts as success. Other outcomes post nothing.
			if (result != null && "1".equals(result.value)) {
				Message msg = new Message();
				msg.obj = "1";
				msg.what = COMMONT_GROUP_FLAG_RET_SUCCESS;
				handler.sendMessage(msg);
			}
		}
	}

	private void deleteMember(int position) {
		// Offline, delete mode is ended and the tiles are redrawn without sending anything.
		if (!ZxChatUtils.isNetworkAvailable(context)) {
			toast("无网络连接");
			isDeleting = false;
			Message msg = new Message();
			msg.what = HANDLER_INIT_DATA_DONE;
			handler.sendMessage(msg);
		} else {
			toShowDialog("正在移出群成员...");
			// The member is remembered for kickStart, and its name travels as msgContent in the
			// kick request.
			kickMember = myMemberList.get(position);
			adapter.notifyDataSetChanged();
			String messagekey = getMessageKey();
			ChatManager.getInstance().geteBus()
					.register(context, COMMAND_KICK, messagekey);
			sendSocket(getMap(COMMAND_KICK, messagekey, kickMember.name));
		}
	}

	/**
	 * Passes the group row, and the result comes back under CODE_TO_ADD_MEMBER in
	 * onActivityResult.
	 */
	private void toAddMember() {
		Intent intent = new Intent();
		intent.setClass(context, ChatGroupMemberAddActivity.class);

		intent.putExtra("groupinfo", groupinfo);
		context.startActivityForResult(intent, CODE_TO_ADD_MEMBER);
	}

	/**
	 * The detail activity class comes from the activity style, and the member's name is passed
	 * both as agentName and as form.
	 */
	private void gotoMemberDetail(ImChatGroupMember member) {
		Intent intent = new Intent();
		intent.setClass(context, ChatManager.getInstance().getActivityStyle().getChatUserDetailActivity());
		intent.putExtra("agentName", member.name);
		intent.putExtra("form", member.name);
		intent.putExtra("group_name", "我的好友");
		intent.putExtra("fromActivity", "群聊天信息");
		context.startActivity(intent);
	}

	private String getMessageKey() {
		return UUID.randomUUID().toString();
	}

	/**
	 * Reads a "groupid,code" reply: code 1 is success, 2 means the user is not the host, 3 means
	 * the group no longer exists, and anything else fails. Replies for other groups, or with fewer
	 * than two fields, are ignored. The finally block closes the progress dialog.
	 */
	public void kickStart(String content) {
		try {

			ZxChat zxChat = new ZxChat(content);
			if (zxChat == null || zxChat.command == null
					|| ZxChatStringUtils.isNullOrEmpty(zxChat.command)) {
				return;
			}
			if (!(COMMAND_KICK + "_ret").equals(zxChat.command)) {
				return;
			}
			String[] msg = zxChat.message.split(",");
			if (msg == null || msg.length < 2) {
				return;
			} else if (!msg[0].equals(groupinfo.serverid)) {
				return;
			} else if ("1".equals(msg[1])) {
				if (kickMember != null) {
					db.deleteMemeberFromChatGroup(groupinfo.serverid,kickMember.name);
					// Lowers the stored count by one, so "5" becomes "4". A count that is not a
					// number throws, and the catch turns that into the failure toast.
					db.updateChatGroupCount(
							(Integer.parseInt(groupinfo.count) - 1) + "",
							groupinfo.serverid);
					memberList_1 = db
							.getListChatGroupMember(groupinfo.serverid);
					// kickMember was taken from myMemberList, so the object itself is removed. If
					// it is no longer there because the list was rebuilt meanwhile, initData syncs
					// again.
					if (myMemberList.remove(kickMember)) {
						groupinfo = db.getChatGroupByID(serverid);

						Message msg1 = new Message();
						// With 299 stored members left, the group has just dropped from 300, so
						// the tiles are rebuilt to bring back the add tile. Other sizes only
						// redraw the list without the kicked member.
						if (memberList_1.size() == 299) {
							msg1.what = HANDLER_INIT_ADAPTER;
						} else {
							msg1.what = HANDLER_INIT_DATA_DONE;
						}
						handler.sendMessage(msg1);
					} else {
						initData();
					}
					kickMember = null;
				} else {
					// 重新拉取群信息
					initData();
				}
			} else if ("2".equals(msg[1])) {
				toShowDialog_1btn("操作失败", "非群主不可进行此操作");
			} else if ("3".equals(msg[1])) {
				toShowDialog_1btn("操作失败", "此群已不存在");
			} else {
				toast("操作失败");
			}

		} catch (Exception e) {
			e.printStackTrace();
			toast("操作失败");
		} finally {
			cancelDialog();
		}

	}
	/**
	 * Called when the kick gets no usable reply: the dialog closes and a failure toast is shown.
	 */
	public void kickEnd(String content) {
		cancelDialog();
		toast("操作失败");
	}
	/**
	 * Same reply format as kickStart. Code 1 deletes this user's stored chat and the group rows on
	 * a worker thread and leaves at once without waiting for it. Code 2 opens the already-left
	 * dialog, whose confirm button does the same cleanup.
	 */
	public void exitgroupStart(String content) {
		cancelDialog();
		try {

			ZxChat zxChat = new ZxChat(content);
			if (zxChat == null || zxChat.command == null
					|| ZxChatStringUtils.isNullOrEmpty(zxChat.command)) {
				return;
			}
			if (!(COMMAND_EXITGROUP + "_ret").equals(zxChat.command)) {
				return;
			}
			String[] msg = zxChat.message.split(",");
			if (msg == null || msg.length < 2) {
				return;
			} else if (!msg[0].equals(groupinfo.serverid)) {
				return;
			} else if ("1".equals(msg[1])) {
				cancelDialog();
				new Thread(new Runnable() {

					@Override
					public void run() {
						ChatDbManager cdmanager = new ChatDbManager(mContext);
						cdmanager.deleteUserChat(ChatInit.getImusername() + "_"
								+ groupinfo.serverid + "chat_");

						db.deleteChatGroup(groupinfo.serverid);
						db.deleteChatGroupMy(groupinfo.serverid);
					}
				}).start();
				goBackAnother();
			} else if ("2".equals(msg[1])) {
				toShowDialog_1btn("操作失败", "已退出群");
			} else if ("0".equals(msg[1])) {
				toast("操作失败，请稍后再试");
			} else {
				toast("操作失败，请稍后再试");
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cancelDialog();
		}
	}

	/**
	 * Called when the exit gets no usable reply; it shows the retry-later toast.
	 */
	public void exitgroupEnd(String content) {
		toast("操作失败，请稍后再试");
		cancelDialog();
	}

	/**
	 * The host's quit reply. It follows the same codes and cleanup as exitgroupStart, with code 0
	 * and unknown codes getting different toasts.
	 */
	public void deletegroupStart(String content) {
		try {
			ZxChat zxChat = new ZxChat(content);
			if (zxChat == null || zxChat.command == null
					|| ZxChatStringUtils.isNullOrEmpty(zxChat.command)) {
				return;
			}
			if (!zxChat.command.equals(COMMAND_DELETEGROUP + "_ret")) {
				return;
			}
			String[] msg = zxChat.message.split(",");
			if (msg == null || msg.length < 2) {
				return;
			} else if (!msg[0].equals(groupinfo.serverid)) {
				return;
			} else if ("1".equals(msg[1]) ) {
				cancelDialog();
				new Thread(new Runnable() {

					@Override
					public void run() {
						ChatDbManager cdmanager = new ChatDbManager(mContext);
						cdmanager.deleteUserChat(ChatInit.getImusername() + "_"
								+ groupinfo.serverid + "chat_");

						db.deleteChatGroup(groupinfo.serverid);
						db.deleteChatGroupMy(groupinfo.serverid);
					}
				}).start();
				goBackAnother();
			} else if ("2".equals(msg[1])) {
				toShowDialog_1btn("操作失败", "已退出群");
			}else if("0".equals(msg[1])){
				toast("操作失败");
			} else {//服务端删除群失败
				toast("操作异常");
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cancelDialog();
		}
	}

	/**
	 * Called when the host's quit gets no usable reply.
	 */
	public void deletegroupEnd(String content) {
		toast("操作异常");
		cancelDialog();
	}

	/**
	 * Common request fields. message always carries this screen's group id, and type comes from
	 * ChatInit.getUserType, whereas the sync requests send "home".
	 */
	private HashMap<String, String> getMap(String command, String messagekey,
										   String msgContent) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("command", command);
		map.put("form", ChatInit.getImusername());
		map.put("sendto", "");
		map.put("clienttype", "phone");
		map.put("type", ChatInit.getUserType());
		map.put("message", serverid);
		map.put("agentname", ChatInit.getNickname());
		map.put("messagekey", messagekey);
		if (!ZxChatStringUtils.isNullOrEmpty(msgContent))
			map.put("msgContent", msgContent);
		return map;
	}

	/**
	 * A failure while serialising or sending is caught and dropped, so the caller gets no sign of
	 * it.
	 */
	private void sendSocket(HashMap<String, String> map) {
		try {
			ChatManager.getInstance().sendSocketMessage(
					Tools.getJsonForMap(map));
		} catch (Exception e) {

		}
	}
	/**
	 * Opens a new progress dialog only when none is showing, so repeated calls do not stack
	 * dialogs. An empty content uses the default dialog text.
	 */
	private void showDialog(String content) {
		if (mProcessDialog == null || !mProcessDialog.isShowing()) {
			if (!ZxChatStringUtils.isNullOrEmpty(content)) {
				if (!isFinishing())
					mProcessDialog = ZxChatUtils.showProcessDialog(
							context, content);
			} else {
				if (!isFinishing())
					mProcessDialog = ZxChatUtils.showProcessDialog(
							context);
			}

			mProcessDialog
					.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							mProcessDialog.cancel();
						}
					});
		}
	}

	/**
	 * Safe to call whether or not a dialog exists; several reply handlers call it more than once.
	 */
	private void cancelDialog() {
		if (mProcessDialog != null && mProcessDialog.isShowing()) {
			mProcessDialog.cancel();
		}
	}

	/**
	 * Registers RefreshGroupMemberReceiver for the group refresh broadcast action. onDestroy
	 * unregisters it when the field is set.
	 */
	private void registerReceiver() {
		refreshGroupMemberReceiver = new RefreshGroupMemberReceiver();
		IntentFilter filter = new IntentFilter("com.solvivo.agent.im.group");

		mContext.registerReceiver(refreshGroupMemberReceiver, filter);
	}

	/**
	 * Each broadcast reloads the group and its members from the database through GetData, without
	 * contacting the server.
	 */
	private class RefreshGroupMemberReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			GetData getData = new GetData();
			getData.execute();
		}
	}

	/**
	 * Step one of the sync: asks for the user's group list and opens a "please wait" dialog, which
	 * setData or showNoData later closes.
	 */
	private void getGroupIds() {
		showDialog("请稍等");
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("command", "getgrouplist");
		map.put("form", ChatInit.getImusername());
		map.put("sendto", "");
		map.put("clienttype", "phone");
		map.put("type", "home");
		map.put("message", "");
		map.put("agentname", ChatInit.getNickname());
		String messagekey = UUID.randomUUID().toString();
		map.put("messagekey", messagekey);
		try {
			ChatManager.getInstance().geteBus()
					.register(this, "getgrouplist", messagekey);
			ChatManager.getInstance().sendSocketMessage(
					Tools.getJsonForMap(map));
		} catch (Exception e) {

		}

	}

	/**
	 * message holds group ids and msgContent the matching ignore states, both comma-separated, so
	 * "g1,g2" with "1,0" stores state 1 for g1 and 0 for g2. A shorter state list throws; the
	 * catch stops the sync before getUsernames.
	 */
	public void getgrouplistStart(String content) {
		try {

			ZxChat zxChat = new ZxChat(content);
			List<String> list = new ArrayList<String>();
			HashMap<String, ImChatGroup> map = new HashMap<String, ImChatGroup>();
			String[] arry = zxChat.message.split(",");
			String[] state = zxChat.msgContent.split(",");

			for (int i = 0; i < arry.length; i++) {
				if (!ZxChatStringUtils.isNullOrEmpty(arry[i])) {
					ImChatGroup group = new ImChatGroup();
					group.serverid = arry[i];
					group.notifyState = state[i];
					try {
						db.updateQunState(group.notifyState, group.serverid);
					} catch (Exception e) {
					}
					list.add(arry[i]);
				}
			}
			// Stored groups missing from the server list are removed locally, and listed groups
			// not yet stored have their info requested.
			HashMap<String, ImChatGroup> maps = db.getMapChatGroup();
			HashMap<String, ArrayList<String>> mm = guolvQ(list, maps);
			List<String> add = mm.get("add");
			List<String> delete = mm.get("delete");
			for (int i = 0; i < delete.size(); i++) {
				db.deleteChatGroupMy(delete.get(i));
			}

			for (int i = 0; i < add.size(); i++) {
				getGroupNames(add.get(i));
			}
			// Step two runs once the group list is handled, whatever it contained.
			getUsernames();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	public void getgrouplistEnd(String content) {

	}

	/**
	 * Asks for the members of this group only: the group id goes in msgContent, while message
	 * stays empty.
	 */
	private void getUsernames() {

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("command", "getgroupuserlist");
		map.put("form", ChatInit.getImusername());
		map.put("sendto", "");
		map.put("clienttype", "phone");
		map.put("type", "home");
		map.put("message", "");
		map.put("msgContent", serverid);
		map.put("agentname", ChatInit.getNickname());
		String messagekey = UUID.randomUUID().toString();
		map.put("messagekey", messagekey);
		try {
			ChatManager.getInstance().geteBus()
					.register(this, "getgroupuserlist", messagekey);
			ChatManager.getInstance().sendSocketMessage(Tools.getJsonForMap(map));
		} catch (Exception e) {

		}
	}

	/**
	 * message holds tab-separated records of "name,online", so "a,1\tb,0" gives a online and b
	 * offline. A record without a comma throws on fields[1], and the catch ends processing of the
	 * reply.
	 */
	public void getgroupuserlistStart(String content) {

		try {

			ZxChat zxChat = new ZxChat(content);
			List<String> list = new ArrayList<String>();
			pair = new HashMap<String, ImChatGroupMember>();
			String[] arry = zxChat.message.split("\\t");
			for (int i = 0; i < arry.length; i++) {
				String[] fields = arry[i].split(",");
				if (!ZxChatStringUtils.isNullOrEmpty(fields[0])) {
					ImChatGroupMember contact = new ImChatGroupMember();
					contact.name = fields[0];
					contact.online = fields[1];
					list.add(contact.name);
					pair.put(contact.name, contact);
					// Copies the contact remark name onto the stored member rows for this name
					// before the diff.
					String remarkName = db.getRemarkname(contact.name);
					db.updateGroupMemberRemarksName(remarkName, contact.name);
				}
			}
			// The stored member count is taken from the reply, not from the database rows.
			db.updateChatGroupCount(String.valueOf(list.size()), serverid);
			maps = db.getMapChatgroupMember(serverid);

			// The diff leaves maps holding only the stale members, which the next step deletes.
			HashMap<String, ArrayList<String>> mm = guolv(list, maps);
			AsycnTaskForBatchImN(mm);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void getgroupuserlistEnd(String content) {

	}

	/**
	 * 批量拉取新增群成员的昵称头像信息并更新数据库
	 *
	 */
	public void AsycnTaskForBatchImN(HashMap<String, ArrayList<String>> mm) {
		// Fetches profiles for the added names in one batch call, stores full rows for matched
		// names and bare rows for the rest, deletes the stale members, and then reloads with
		// GetData.
		List<ImContact> list = new ArrayList<ImContact>();
		String usernames = "";
		// Joins the added names after deleteMH with commas, so ["a", "b"] becomes "a,b".
		for (int i = 0; i < mm.get("add").size(); i++) {
			if (i == 0) {
				usernames = ZxChatStringUtils.deleteMH(mm.get("add").get(i));
			} else {
				usernames += "," + ZxChatStringUtils.deleteMH(mm.get("add").get(i));
			}
		}
		try {
			if (mm.get("add").size() > 0) {
				ChatUsers cu = ChatManager.getInstance().getChatInterFacesBySocketAndHttp()
						.getMassUserInfo(usernames);
				QueryResult<ImContact> result = new QueryResult<ImContact>();
				ArrayList<ImContact> contacts = new ArrayList<ImContact>();
				if (cu != null) {
					// The success flag comes from IsSuccess; a null response leaves result.result
					// unset, so the success branch is skipped.
					result.result = cu.IsSuccess;
				}
				if (cu != null && cu.getData() != null && cu.getData().size() > 0) {
					for (int j = 0; j < cu.getData().size(); j++) {
						ImContact contact = new ImContact();
						ChatUser user = cu.getData().get(j);
						contact.SolvivoId = user.SolvivoId;
						contact.SolvivoName = user.SolvivoName;
						contact.username = user.SolvivoName;
						contact.LogoUrl = user.LogoUrl;
						contact.CityName = user.CityName;
						contact.OrgName = user.OrgName;
						contact.Phone = user.Phone;
						String TrueName = user.TrueName;
						contact.TrueName = TrueName;
						if (ZxChatStringUtils.isNullOrEmpty(TrueName)) {
							contact.nickname = user.SolvivoName;
						} else {
							contact.nickname = TrueName;
						}
						contact.Introduction = user.Introduction;
						contact.RemarksName = db.getRemarkname(user.SolvivoName);
						contacts.add(contact);
					}
				}
				result.setList(contacts);
				if (result != null && "1".equals(result.result)) {
					list = result.getList();
					// When only some profiles came back, every added name that matches no returned
					// username, either exactly or as the part after a colon, gets a bare row using
					// the name as nickname.
					if (list.size() > 0 && list.size() < mm.get("add").size()) {
						ArrayList<String> add = mm.get("add");
						for (int i = 0; i < add.size(); i++) {
							// The bare insert happens when the inner loop reaches the last
							// returned contact without a match.
							for (int k = 0; k < list.size(); k++) {
								if (add.get(i).equals(
										list.get(k).username) || add.get(i).matches("(.*?):"+(list.get(k).username+"$"))) {
									break;
								} else if (k == list.size() - 1) {
									ImChatGroupMember member = new ImChatGroupMember();
									member.name = add.get(i);
									member.nickname = add.get(i);
									member.chat_group_id = serverid;
									member.RemarksName = db.getRemarkname(add.get(i));
									db.insertChatGroupMember_ZX(member);
								}
							}
						}
					}
					// Stores a full row for each pair key that ends in ":" plus the profile name,
					// keeping the raw key as the name and the online flag from the reply.
					for (int i = 0; i < list.size(); i++) {
						String solvivoName=list.get(i).SolvivoName;
						if (pair != null && pair.size() > 0) {
							for (String key : pair.keySet()) {
								try {
									// Member keys take the form "prefix:SolvivoName". The full
									// profile is stored under the original key together with its
									// online flag; for example, key "x:bob" matches SolvivoName
									// "bob". An exception raised for one key is caught, and the
									// loop moves on to the next key.
									if(key.matches("(.*?):"+(solvivoName+"$"))){
										ImChatGroupMember member = new ImChatGroupMember(list.get(i), pair.get(key).name, pair.get(key).online, serverid);
										db.insertChatGroupMember_ZX(member);
									}
								} catch (Exception e) {
								}
							}
						}
					}
				}
				// list is still empty when the lookup failed or returned nothing, so every added
				// name gets a bare row.
				if (list.size() == 0) {
					ArrayList<String> add = mm.get("add");
					for (int i = 0; i < add.size(); i++) {
						ImChatGroupMember member = new ImChatGroupMember();
						member.name = add.get(i);
						member.nickname = add.get(i);
						member.chat_group_id = serverid;
						db.insertChatGroupMember_ZX(member);
					}
				}
			}

			// maps now holds only the members the server no longer lists, so each one is deleted
			// by its stored row.
			for (int j = 0; j < mm.get("delete").size(); j++) {
				db.daleteChatGroupMember(maps.get(mm.get("delete").get(j)));
			}
			if ((mm.get("delete").size() <= 0) && (list.size() > 0)) {
			}
			// Reloads from the database so the grid reflects the inserts and deletes above.
			GetData getData = new GetData();
			getData.execute();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Diffs the server's group ids against stored groups and mutates maps. For ids [g1, g2, g3]
	 * and stored {g2, g4}, add is [g1, g3] and delete is [g4].
	 */
	private static HashMap<String, ArrayList<String>> guolvQ(
			List<String> usernames, HashMap<String, ImChatGroup> maps) {
		ArrayList<String> add = new ArrayList<String>();
		for (int i = 0; i < usernames.size(); i++) {
			add.add(usernames.get(i));
		}

		int z = 0;
		for (int i = 0; i < usernames.size(); i++) {
			String username = usernames.get(i);
			if (maps.get(username) != null) {
				// Each earlier removal shifts later entries left by one, so i - z is the current
				// index of usernames[i] in add.
				add.remove(i - z);
				z++;
				maps.remove(usernames.get(i));
			}

		}
		ArrayList<String> delete = new ArrayList<String>();
		for (Map.Entry<String, ImChatGroup> entry : maps.entrySet()) {
			String s = String.valueOf(entry.getKey());
			delete.add(s);
		}
		HashMap<String, ArrayList<String>> mm = new HashMap<String, ArrayList<String>>();
		mm.put("add", add);
		mm.put("delete", delete);
		return mm;
	}

	/**
	 * Same diff for members, and it also mutates maps. For names [a, b, c] and stored {b, d}, b is
	 * removed from add at index 1, giving add [a, c] and delete [d].
	 */
	private static HashMap<String, ArrayList<String>> guolv(
			List<String> usernames, HashMap<String, ImChatGroupMember> maps) {
		ArrayList<String> add = new ArrayList<String>();
		for (int i = 0; i < usernames.size(); i++) {
			add.add(usernames.get(i));
		}

		int z = 0;
		for (int i = 0; i < usernames.size(); i++) {
			String username = usernames.get(i);
			if (maps.get(username) != null) {
				add.remove(i - z);
				z++;
				maps.remove(usernames.get(i));
			}

		}
		ArrayList<String> delete = new ArrayList<String>();
		for (Map.Entry<String, ImChatGroupMember> entry : maps.entrySet()) {
			String s = String.valueOf(entry.getKey());
			delete.add(s);
		}
		HashMap<String, ArrayList<String>> mm = new HashMap<String, ArrayList<String>>();
		mm.put("add", add);
		mm.put("delete", delete);
		return mm;
	}

	/**
	 * Asks for one group's info; getgroupinfoStart stores the reply.
	 */
	private void getGroupNames(String servied) {

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("command", "getgroupinfo");
		map.put("form", ChatInit.getImusername());
		map.put("sendto", "");
		map.put("clienttype", "phone");
		map.put("type", "home");
		map.put("message", servied);
		map.put("agentname", ChatInit.getNickname());
		String messagekey = UUID.randomUUID().toString();
		map.put("messagekey", messagekey);
		try {
			ChatManager.getInstance().geteBus()
					.register(this, "getgroupinfo", messagekey);
			ChatManager.getInstance().sendSocketMessage(
					Tools.getJsonForMap(map));
		} catch (Exception e) {

		}
	}

	/**
	 * The reply message is "serverid,name,host" and is stored as a new group row. A reply with
	 * fewer fields throws and is only printed.
	 */
	public void getgroupinfoStart(String content) {

		try {
			ZxChat zxChat = new ZxChat(content);
			List<String> list = new ArrayList<String>();
			HashMap<String, ImChatGroup> map = new HashMap<String, ImChatGroup>();
			String[] arry = zxChat.message.split(",");
			ImChatGroup group = new ImChatGroup();
			group.serverid = arry[0];
			group.name = arry[1];
			group.grouphost_agentid = arry[2];
			db.insertChatGroup(group);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	public void getgroupinfoEnd(String content) {

	}
	/**
	 * Reloads groupinfo and memberList_1 off the main thread, then picks the next step on the main
	 * thread.
	 */
	class GetData extends AsyncTask<Void, Void, CursorJoiner.Result> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected CursorJoiner.Result doInBackground(Void... params) {
			groupinfo = db.getChatGroupByID(serverid);
			if (groupinfo == null
					|| ZxChatStringUtils.isNullOrEmpty(groupinfo.serverid)) {
				// Cancelling makes AsyncTask call onCancelled instead of onPostExecute, and the
				// no-data view is posted through the handler.
				this.cancel(true);
				toShowNoData();
			} else {
				memberList_1 = db
						.getListChatGroupMember(serverid);
			}
			return null;

		}

		@Override
		protected void onPostExecute(CursorJoiner.Result result) {
			super.onPostExecute(result);

			// Also covers a group that exists but has no stored members.
			if (groupinfo == null
					|| memberList_1 == null
					|| memberList_1.size() < 1) {
				this.cancel(true);
				toShowNoData();
			} else {
				if (!ZxChatStringUtils
						.isNullOrEmpty(groupinfo.grouphost_agentid)
						&& ChatInit.getImusername().equals(groupinfo.grouphost_agentid)) {
					isgrouphost = true;
				} else {
					isgrouphost = false;
				}
				// setData fills the header at once, while the tiles arrive later from the
				// runnable's thread through the handler.
				initAdapter();
				setData();
			}

		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			cancelDialog();
		}
	}
}
