/*
 * Lets the user manage up to five quick-reply texts kept in the private SharedPreferences file
 * "fast_reply" under the key "reply_strings" as one string joined by '|'. Each onResume reads that
 * string back into fastreplys, seeding three default replies on first run, and binds a fresh
 * adapter whose rows show each reply with an edit icon. The add button and the row icons open the
 * same edit dialog. Its confirm handler validates the text, changes fastreplys and calls
 * saveSFstrings, which rewrites the stored string, refreshes the list and closes the dialog.
 * fastreplys is the list shared by the adapter, the dialog and the save step.
 */
package com.calderel.zxchat.activity;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.chat.comment.R;
import com.calderel.zxchat.utils.ZxChatStringUtils;
import com.calderel.zxchat.utils.ZxChatUtils;

import java.util.ArrayList;

/**
 * 快捷回复设置页面
 */
public class ChatFastReplyEditActivity extends BaseActivity {


    private Button btn_add;
    private ListView lv_reply;
    /**
     * Working list shown by the adapter and changed by the dialog, in stored order; null until the
     * first initData.
     */
    private ArrayList<String> fastreplys;
    /**
     * Raw result of splitting the stored string; null when the stored value is empty.
     */
    String[] mFastreplys;
    private mFastreplyadapter mFastreplyadapter;
    /**
     * Editor of replysf, recreated on each initData; every save goes through it and ends with
     * commit().
     */
    private SharedPreferences.Editor edit;
    private SharedPreferences replysf;
    private AlertDialog editreply_dialog;
    /**
     * Screen width in pixels, read once in initView and used to size the edit dialog.
     */
    private int screenWidth;
    /**
     * Mode of the open dialog, read by its confirm handler: true adds a new reply, false edits or
     * deletes the reply at the index passed to showEditDialog.
     */
    private Boolean isAdd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.zxchat_chat_fast_reply_edit);
        setTitle("快捷回复");
        setLeft("返回");
        setRight1("");
        // initView must run before registerLinstener, which uses btn_add; the data itself is
        // loaded later, in onResume.
        initView();
        registerLinstener();
    }

    /**
     * 界面返回时重新加载数据
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the list and adapter from storage on every resume, so the rows match what was
        // last committed.
        initData();
    }


    /**
     * 注册监听
     */
    private void registerLinstener() {
        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks that come before initData has built the list are ignored.
                if (null != fastreplys) {
                    // The five-entry cap is checked only here, when adding; editing replaces or
                    // removes entries and never grows the list. The index 0 passed below is not
                    // used in add mode.
                    if (fastreplys.size() >= 5) {
                        ZxChatUtils.showToast(mContext, "最多5条，不能再添加了哦");
                    } else {
                        showEditDialog(true, 0);

                    }
                }

            }
        });

    }

    /**
     * 初始化数据
     */
    private void initData() {
        replysf = mContext.getSharedPreferences("fast_reply", MODE_PRIVATE);
        edit = replysf.edit();
        Log.e("xinhuifu", "" + replysf.contains("reply_strings"));
        // Once the key exists the defaults are not seeded again, even if its value is empty;
        // deleting every reply stores "" and the screen then shows an empty list.
        if (replysf.contains("reply_strings")) {
            String reply_strings = replysf.getString("reply_strings", "");
            if (!ZxChatStringUtils.isNullOrEmpty(reply_strings)) {
                // Splitting on the regex \\| undoes the join in saveSFstrings, e.g. "a|b" becomes
                // ["a","b"]; this is why the dialog refuses '|' inside a reply.
                mFastreplys = reply_strings.split("\\|");
                Log.e("xinhuifu", reply_strings);
            } else {
                mFastreplys = null;
            }


        } else {
            // 当第一次进来，赋予默认快捷回复
            String defaultReplyStr = "您好，现在方便吗？|这个房子不错哦，最近有空房吗？|不好意思，我现在有事，一会儿回复。";
            mFastreplys = defaultReplyStr.split("\\|");
            edit.putString("reply_strings",
                    "您好，现在方便吗？|这个房子不错哦，最近有空房吗？|不好意思，我现在有事，一会儿回复。");
            String reply_strings = replysf.getString("reply_strings", "");
            edit.commit();
            Log.e("xinhuifu", reply_strings);
        }

        // Copies into a mutable list so the dialog can insert, replace and remove entries.
        fastreplys = new ArrayList<>();
        if (null != mFastreplys) {
            for (String rp : mFastreplys) {
                fastreplys.add(rp);
            }
        }
        // A new adapter is set each time because fastreplys is replaced by a new list object.
        mFastreplyadapter = new mFastreplyadapter();
        lv_reply.setAdapter(mFastreplyadapter);

    }

    /**
     * 初始化布局
     */
    private void initView() {
        btn_add = (Button) findViewById(R.id.chat_fast_reply_btn_add);
        lv_reply = (ListView) findViewById(R.id.zxchat_edit_fast_reply_lv);
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();

    }

    /**
     * 展示快捷回复编辑弹框
     */
    private void showEditDialog(Boolean flag, int index) {
        // Kept in a field so the confirm listener can read the mode; index is captured by the
        // listeners directly.
        isAdd = flag;
        // 展示
        View dialogView = LayoutInflater.from(this).inflate(
                R.layout.zxchat_dialog_edit_reply, null);

        final EditText replyET = (EditText) dialogView
                .findViewById(R.id.dialog_reply_et);
        TextView titltTv = (TextView) dialogView
                .findViewById(R.id.dialog_reply_tv);
        Button confirmBtn = (Button) dialogView
                .findViewById(R.id.dialog_confirm_btn);
        Button cancelBtn = (Button) dialogView
                .findViewById(R.id.dialog_cancel_btn);

        if (flag == true) {
            // 添加
            titltTv.setText("添加");
        } else {
            // 修改
            titltTv.setText("修改");
            // In edit mode the field is prefilled with the trimmed reply and the cursor placed at
            // its end.
            if (!ZxChatStringUtils.isNullOrEmpty(fastreplys.get(index))) {
                replyET.setText(fastreplys.get(index).trim());
                replyET.setSelection(replyET.getText().length());
            }
        }
        editreply_dialog = new AlertDialog.Builder(this).create();
        // The dialog is shown first and its window content is then replaced with the custom
        // layout. The width is 4/5 of the screen, e.g. 1080 px gives 864 px.
        editreply_dialog.show();

        WindowManager.LayoutParams params = editreply_dialog.getWindow().getAttributes();
        // 获取Dialog的布局
        params.width = screenWidth * 4 / 5;// 设置Dialog的宽度
        editreply_dialog.getWindow().setAttributes(params);
        editreply_dialog.getWindow().setContentView(dialogView);
        // Android sets FLAG_ALT_FOCUSABLE_IM on an AlertDialog window that has no input field of
        // its own, which keeps the soft keyboard from appearing. Clearing the flag lets the custom
        // EditText open the keyboard.
        editreply_dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editreply_dialog.dismiss();
            }
        });

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String replyEtStr = replyET.getText().toString();
                // 判断输入是否符合规范
                if (TextUtils.isEmpty(replyEtStr)
                        || replyEtStr.length() > 120) {
                    // The 120 limit counts the Java chars of the raw, untrimmed text.
                    if (replyEtStr.length() > 120) {
                        ZxChatUtils.showToast(mContext, "快捷回复最多不能超过120个字符");
                    } else {
                        // Empty text is refused only when adding. When editing, confirming empty
                        // text removes the reply at index and saves.
                        if (isAdd) {
                            ZxChatUtils.showToast(mContext, "添加快捷回复不能为空");
                        } else {
                            // 删除
                            fastreplys.remove(index);
                            saveSFstrings(fastreplys);
                        }
                    }

                } else {
                    if (replyEtStr.length() > 0) {
                        // Text made only of spaces, or holding the '|' that joins the stored
                        // replies, is rejected. Other whitespace counts as content.
                        if (isAllEmpty(replyEtStr) || replyEtStr.contains("|")) {
                            ZxChatUtils.showToast(mContext, "您设置的快捷回复不规范");
                            return;
                        }
                    }
                    if (isAdd) {
                        // An added reply goes first. The old entries are copied aside, the list is
                        // cleared, the new text is added and the copies are appended, e.g. [x, y]
                        // plus z gives [z, x, y]. The text is stored untrimmed.
                        ArrayList<String> list = new ArrayList<>();
                        list.addAll(fastreplys);
                        // 添加
                        fastreplys.clear();
                        fastreplys.add(replyEtStr);
                        fastreplys.addAll(list);
                        saveSFstrings(fastreplys);
                    } else {
                        // 保存
                        fastreplys.set(index, replyEtStr);
                        saveSFstrings(fastreplys);
                    }
                }
            }
        });

    }

    /**
     * 保存数据到SharedPreference
     */
    private void saveSFstrings(ArrayList<String> replys) {
        // temp stays null only for an empty list, and that case takes the else branch.
        String temp = null;
        if (replys.size() > 0) {
            // Joins entries with '|', e.g. ["a","b","c"] gives "a|b|c". Because '|' is refused in
            // replies, the split in initData gives back the same entries.
            for (int i = 0; i < replys.size(); i++) {
                if (i == 0) {
                    temp = replys.get(i);
                } else {
                    temp += "|" + replys.get(i);
                }
            }
            Log.e("xinhuifu", temp);
            edit.putString("reply_strings", temp);

        } else {
            // An empty list is stored as "" and the key is kept, so initData sees an empty list
            // rather than a first run.
            edit.putString("reply_strings", "");

        }
        edit.commit();
        // The adapter reads fastreplys directly, so this redraw shows the change just made.
        mFastreplyadapter.notifyDataSetChanged();
        // Paths that only show a toast never reach here, so the dialog stays open for correction.
        if (editreply_dialog!=null&&editreply_dialog.isShowing()){
            editreply_dialog.dismiss();
        }
    }


    // 判断输入的字符串内容是否全部为空格
    private boolean isAllEmpty(String text) {

        // Any char other than ' ' clears the flag, and the result cannot become true again for
        // later chars.
        boolean isEmpty = true;

        char[] str_char = text.toCharArray();

        for (char s : str_char) {
            if (s != ' ') {
                isEmpty = false;
            }
        }

        return isEmpty;
    }


    /**
     * Reads fastreplys directly, so it must be notified after every change to that list.
     */
    public class mFastreplyadapter extends BaseAdapter {

        private String reply;

        @Override
        public boolean isEnabled(int position) {
            // Rows are not clickable themselves; editing starts only from each row's icon.
            return false;
        }

        @Override
        public int getCount() {
            return fastreplys.size();
        }

        @Override
        public Object getItem(int position) {
            return fastreplys.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            // Reuses a recycled row and its holder, and inflates a new row only when convertView
            // is null.
            ReplyViewHolder mHolder = null;
            if (null == convertView) {
                mHolder = new ReplyViewHolder();
                convertView = View.inflate(ChatFastReplyEditActivity.this,
                        R.layout.zxchat_chat_fast_reply_edit_item, null);
                mHolder.tv_fastreply = (TextView) convertView
                        .findViewById(R.id.zxchat_edit_fast_reply_tv);
                mHolder.iv_reply_edit = (ImageView) convertView
                        .findViewById(R.id.zxchat_edit_fast_reply_iv);
                convertView.setTag(mHolder);
            } else {
                mHolder = (ReplyViewHolder) convertView.getTag();
            }
            reply = fastreplys.get(position);
            mHolder.tv_fastreply.setText(fastreplys.get(position));
            // The listener is set again on every bind, so a recycled row's icon opens the dialog
            // for the position it now shows.
            mHolder.iv_reply_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   showEditDialog(false,position);

                }
            });
            return convertView;
        }
    }

    /**
     * Holds the row's text and icon views in the row tag, so findViewById runs once per inflated
     * row.
     */
    public static class ReplyViewHolder {
        TextView tv_fastreply;
        ImageView iv_reply_edit;
    }
}
