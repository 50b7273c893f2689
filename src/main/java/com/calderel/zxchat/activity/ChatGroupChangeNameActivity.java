/*
 * Lets the user rename a chat group passed in the intent extra "groupinfo" and reports back
 * through setResult. The code is 300 on success or an unchanged name, with the name in extra
 * "groupname", and 301 when the user leaves with back or cancel. Saving trims the text and rejects
 * empty names and names holding a comma or tab. A changed name is sent over the chat socket as a
 * "modifygroup" command after registering on the event bus for the reply under a random
 * messagekey. The reply reaches modifygroupStart, which posts success or failure to handler. On
 * success the group name is written to the database before finishing, and a progress dialog covers
 * the wait.
 */
package com.calderel.zxchat.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.chat.comment.R;
import com.calderel.zxchat.chatmanager.tools.Tools;
import com.calderel.zxchat.chatmanager.tools.ZxChat;
import com.calderel.zxchat.comment.ChatInit;
import com.calderel.zxchat.comment.manage.ChatManager;
import com.calderel.zxchat.entity.ImChatGroup;
import com.calderel.zxchat.manager.ImDbManager;
import com.calderel.zxchat.utils.ZxChatStringUtils;
import com.calderel.zxchat.utils.ZxChatUtils;

import java.util.HashMap;
import java.util.UUID;

/**
 * 聊天窗口 修改群名称
 */
public class ChatGroupChangeNameActivity extends BaseActivity implements
        View.OnClickListener, TextWatcher {
    /**
     * Command name for both the socket request and the bus registration; the reply is matched as
     * this name plus "_ret".
     */
    private static final String COMMAND_CHANGENAME = "modifygroup";

    /**
     * Message codes compared in handleMessage to pick success or failure handling.
     */
    private static final int HANDLER_CHANGENAMESUCCESSED = 4165;
    private static final int HANDLER_CHANGENAMEFAILED = 654;
    private TextView tv_head;
    private TextView tv_save;
    private TextView tv_back;
    private EditText et_changename;
    private LinearLayout ll_main;
    private RelativeLayout rl_nodata;
    private ImageView iv_nodata;
    private Activity context;
    private Dialog mProcessDialog;

    private String newName;
    private String oldName;
    private ImChatGroup groupinfo;
    public static final String INTENTNAME_GROUPINFO = "groupinfo";
    public static final String INTENTNAME_GROUPNAME = "groupname";
    /**
     * Result code set, with the new name in the intent, when the rename succeeds or the name is
     * unchanged.
     */
    public static final int CHANGE_GROUPNAME_SUCCES = 300;
    public static final int CODE_CHAT_GROUP_CHANGENAME_ACTIVITY = 400;
    /**
     * Result code set when the user leaves with the back text or the cancel button.
     */
    public static final int CHANGE_GROUPNAME_FAILED = 301;

    /**
     * Cursor range and latest text, filled by the TextWatcher callbacks and used by
     * afterTextChanged to cut input past the limit.
     */
    private int editStart;
    private int editEnd;
    private CharSequence temp;
    private Button btn_qd;
    private Button btn_qx;
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.zxchat_chat_group_change_name);
        setLeft("取消");
        setTitle("群聊名称");
        setRight1("保存");
        initView();
        // initView must run first; initData registers the click and text listeners only when a
        // named group is present.
        initData();
    }
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a progress dialog that is still showing when the activity is destroyed.
        cancelDialog();
    }

    private void initView() {
        context = this;
        tv_back = (TextView) findViewById(R.id.tv_header_left);
        tv_save = (TextView) findViewById(R.id.tv_header_right);
        et_changename = (EditText) findViewById(R.id.chat_group_change_name_et_changename);
        ll_main = (LinearLayout) findViewById(R.id.chat_group_change_name_main);
        iv_nodata = (ImageView) findViewById(R.id.chat_group_change_name_nodata);
        rl_nodata = (RelativeLayout) findViewById(R.id.chat_group_change_name_ll_nodata);
        tv_head = (TextView) findViewById(R.id.tv_head);
        btn_qd = (Button) findViewById(R.id.btn_qd);
        btn_qx = (Button) findViewById(R.id.btn_qx);
    }

    /**
     * Hides the form and shows a placeholder whose image retries initData; here only the back text
     * is wired, not save.
     */
    private void showNoData() {
        ll_main.setVisibility(View.GONE);
        rl_nodata.setVisibility(View.VISIBLE);
        iv_nodata.setVisibility(View.VISIBLE);
        iv_nodata.setOnClickListener(this);
        tv_back.setOnClickListener(this);
        cancelDialog();
    }

    private void initData() {
        // groupinfo is read from the intent only while it is still null, so a retry reuses a group
        // that was already found.
        if (null == groupinfo) {
            groupinfo = (ImChatGroup) getIntent().getSerializableExtra(
                    INTENTNAME_GROUPINFO);
        }
        if (null == groupinfo) {
            showNoData();
        } else {
            if (!ZxChatStringUtils.isNullOrEmpty(groupinfo.name)) {
                // 群组名称超过10个字时只显示前10个字
                if (groupinfo.name.length()>10){
                    et_changename.setText(groupinfo.name.substring(0,10));
                }else {
                    et_changename.setText(groupinfo.name);
                }
                et_changename.setSelection(et_changename.getText().length());
            }
            oldName = groupinfo.name;
            // A group without a name is handled like a missing group.
            if (ZxChatStringUtils.isNullOrEmpty(oldName)) {
                showNoData();
            } else {
                setData();
            }
        }
    }

    private void setData() {
        et_changename.setFocusable(true);
        registerListner();
    }

    private void registerListner() {
        tv_back.setOnClickListener(this);
        tv_save.setOnClickListener(this);
        btn_qd.setOnClickListener(this);
        btn_qx.setOnClickListener(this);
        et_changename.addTextChangedListener(this);
    }

    @Override
    public void onClick(View v) {
        // Header and bottom buttons share the same two actions, leaving with 301 or saving.
        if (v.getId() == R.id.tv_header_left) {
            goBack(CHANGE_GROUPNAME_FAILED);
        }else if (v.getId() == R.id.tv_header_right){
            toSave();
        } else if (v.getId() == R.id.chat_group_change_name_nodata) {
            initData();
        }else if (v.getId() == R.id.btn_qd){
            toSave();
        }else if (v.getId() == R.id.btn_qx){
            goBack(CHANGE_GROUPNAME_FAILED);
        }
    }

    private void goBack(int code) {
        // The result is set before finish so the caller receives it.
        setResult(code);
        finish();
    }

    private void toSave() {
        // Trimmed, so leading or trailing spaces never reach the server or the unchanged-name
        // check.
        newName = et_changename.getText().toString().trim();
        if (ZxChatStringUtils.isNullOrEmpty(newName)) {
            toast("群名称不能为空");
        } else if (contains(newName, ",")
                || contains(newName, "\t")) {
            toast("群名称不合法");
        } else {
            changeName();
        }
    }

    private void changeName() {
        // changeName repeats the empty and comma/tab checks made in toSave before doing any work.
        if (ZxChatStringUtils.isNullOrEmpty(newName)) {
            toast("群名称不能为空");
            return;
        }
        // An unchanged name sends no request; the caller still gets the success code and the name.
        if (newName.equals(oldName)) {
            groupinfo.name = newName;
            Intent intent = new Intent();
            intent.putExtra(INTENTNAME_GROUPNAME, newName);
            setResult(CHANGE_GROUPNAME_SUCCES, intent);
            finish();
            return;
        } else if (contains(newName, ",")
                || contains(newName, "\t")) {
            toast("群名称不合法");
            return;
        } else {
            // Without a network connection nothing is sent and no progress dialog appears.
            if (!ZxChatUtils.isNetConn(context)) {
                toast("无网络连接");
                return;
            } else {
                showDialog("正在修改...");
                // The request carries the user's IM name and nickname from ChatInit, the group's
                // serverid under "message" and the new name under "msgContent".
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("command", COMMAND_CHANGENAME);
                map.put("form", ChatInit.getImusername());
                map.put("sendto", "");
                map.put("clienttype", "phone");
                map.put("type", "agent");
                map.put("message", groupinfo.serverid);
                map.put("agentname", ChatInit.getNickname());
                map.put("msgContent", newName);
                // A fresh random key ties the reply to this request. Registration with the bus by
                // command and key happens before the send, so a reply that arrives right after the
                // send can be routed.
                String messagekey = (UUID.randomUUID()).toString();
                map.put("messagekey", messagekey);
                ChatManager.getInstance().geteBus()
                        .register(context, COMMAND_CHANGENAME, messagekey);
                // After sending, the activity waits. Only modifygroupStart, modifygroupEnd or a
                // failed send closes the progress dialog.
                sendSocket(map);
            }
        }
    }

    /*
     * 显示弹出窗口
     */
    private void showDialog(String message) {
        // A dialog is created only when none is showing, and never once the activity is finishing;
        // a message picks the variant that shows text.
        if (null == mProcessDialog || !mProcessDialog.isShowing()) {
            if (ZxChatStringUtils.isNullOrEmpty(message)) {
                if (!isFinishing()) {
                    mProcessDialog = ZxChatUtils.showProcessDialog(context);
                }
            } else {
                if (!isFinishing()) {
                    mProcessDialog = ZxChatUtils.showProcessDialog(context,
                            message);
                }
            }
            if (null != mProcessDialog) {
                mProcessDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        mProcessDialog.cancel();
                    }
                });
            }
        }
    }

    /**
     * A request that is not sent (no socket, or a send error) closes the progress dialog and
     * reports the change as failed.
     */
    private void sendSocket(HashMap<String, String> map) {
        boolean sent = false;
        try {
            // getJsonForMap turns the map into the JSON text sent. Exceptions are swallowed here,
            // so the failure branch below is the only trace of them.
            sent = ChatManager.getInstance().sendSocketMessage(
                    Tools.getJsonForMap(map));
        } catch (Exception e) {
        }
        if (!sent) {
            cancelDialog();
            handler.sendEmptyMessage(HANDLER_CHANGENAMEFAILED);
        }
    }

    private void cancelDialog() {
        // Does nothing when no dialog exists or it is already closed.
        if (null != mProcessDialog && mProcessDialog.isShowing()) {
            mProcessDialog.cancel();
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread building the activity, so success
     * and failure handling run there whichever thread posts them.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLER_CHANGENAMESUCCESSED:
                    changeNameSuccessed();
                    break;
                case HANDLER_CHANGENAMEFAILED:
                    changeNameFailed();
                    break;
                default:
                    break;
            }
        }

    };

    private void changeNameSuccessed() {
        // Only now does groupinfo take the new name; it is then written through ImDbManager and
        // returned to the caller.
        groupinfo.name = newName;
        ImDbManager db = new ImDbManager(context);
        db.updateGroupName(groupinfo);
        Intent intent = new Intent();
        intent.putExtra(INTENTNAME_GROUPNAME, newName);
        setResult(CHANGE_GROUPNAME_SUCCES, intent);
        finish();
    }

    private void changeNameFailed() {
        // Failure only shows a toast; the activity stays open so the user can try again.
        toast("群名称修改失败");
    }

    private void toast(String content) {
        if (!ZxChatStringUtils.isNullOrEmpty(content)) {
            ZxChatUtils.showToast(context, content);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // temp holds the text from the last onTextChanged. When getCharCount of it exceeds 20, the
        // text from one before the selection start to the selection end is removed and set back,
        // with the cursor put at the old start.
        editStart = et_changename.getSelectionStart();
        editEnd = et_changename.getSelectionEnd();
        if (ZxChatStringUtils.getCharCount(temp.toString()) > 20) {
            toast("群名称最多10个字");
            s.delete(editStart - 1, editEnd);
            int tempSelection = editStart;
            et_changename.setText(s);
            et_changename.setSelection(tempSelection);
        }
    }

    /**
     * 文本字节数计算，中文算两个字节 根据最大字节数判断字符串是否合法
     */
    public boolean validateStrByLength(String strParameter, int limitLength) {
        // Encodes with the default charset, then adds 1 for each non-negative byte, or 2 for a
        // negative byte and skips the byte after it. For example, "ab" gives 2. Returns true when
        // the total is at most limitLength.
        int temp_int = 0;
        byte[] b = strParameter.getBytes();
        for (int i = 0; i < b.length; i++) {
            if (b[i] >= 0) {
                temp_int = temp_int + 1;
            } else {
                temp_int = temp_int + 2;
                i++;
            }
        }
        if (temp_int <= limitLength) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Keeps the latest text for afterTextChanged.
        temp = s;
    }

    public void modifygroupStart(String data) {
        try {
            ZxChat chat = new ZxChat(data);
            // Only a "modifygroup_ret" reply posts a result; any other command posts nothing, but
            // finally still closes the dialog.
            if (null != chat.command
                    && chat.command.equals(COMMAND_CHANGENAME + "_ret")) {
                // The message is read as "serverid,status". For example, "g1,1" for this group's
                // serverid g1 is success, while another status, another group's id or fewer than
                // two parts is failure.
                String[] message = chat.message.split(",");
                if (null != message && message.length >= 2) {
                    if (message[1].equals("1")
                            && groupinfo.serverid.equals(message[0])) {
                        Message msg = new Message();
                        msg.what = HANDLER_CHANGENAMESUCCESSED;
                        handler.sendMessage(msg);
                        return;
                    }
                }
                Message msg = new Message();
                msg.what = HANDLER_CHANGENAMEFAILED;
                handler.sendMessage(msg);
            }
        } catch (Exception e) {
            // A parse error posts no result and shows no toast; finally still closes the dialog.
            e.printStackTrace();
        } finally {
            cancelDialog();
        }
    }

    /**
     * A null source gives false instead of throwing.
     */
    public static boolean contains(String source, String target) {
        if (source == null) {
            return false;
        } else {
            return source.contains(target);
        }
    }

    public void modifygroupEnd(String info) {
        // Only closes the dialog; it posts no result.
        cancelDialog();
    }
}
