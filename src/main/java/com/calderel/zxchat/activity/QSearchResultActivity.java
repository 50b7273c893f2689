/*
 * Filters a group list, passed in the "data" extra, by name as the user types, and opens
 * ChatActivity for the tapped group. search rebuilds result and sets a fresh QChatListAdapter on
 * every change. The first call, with an empty key, shows all groups.
 */
package com.calderel.zxchat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.chat.comment.R;
import com.calderel.zxchat.adapter.QChatListAdapter;
import com.calderel.zxchat.entity.ImChatGroup;

import java.util.ArrayList;

/**
 * 在群列表（extra "data"）中按群名搜索，点一个群进入群聊
 */
public class QSearchResultActivity extends BaseActivity {

	private ArrayList<ImChatGroup> data;
	private ArrayList<ImChatGroup> result = new ArrayList<ImChatGroup>();
	private ListView lv_list;
	private TextView tv_nodata;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.zxchat_qun_search_result);
		setTitle("搜索群");
		setLeft("返回");
		setRight1("");
		data = (ArrayList<ImChatGroup>) getIntent().getSerializableExtra("data");
		if (data == null)
			data = new ArrayList<ImChatGroup>();
		EditText et_keyword = (EditText) findViewById(R.id.et_keyword);
		lv_list = (ListView) findViewById(R.id.lv_list);
		tv_nodata = (TextView) findViewById(R.id.tv_nodata);
		et_keyword.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				search(s.toString().trim());
			}
		});
		lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// This screen's own intent is reused, so every extra it arrived with, including
				// the whole "data" list, goes on to ChatActivity along with group_id.
				Intent intent = getIntent();
				intent.setClass(mContext, ChatActivity.class);
				intent.putExtra("group_id", result.get(position).serverid);
				startActivity(intent);
			}
		});
		search("");
	}

	private void search(String key) {
		result = new ArrayList<ImChatGroup>();
		for (ImChatGroup group : data) {
			// The match is a case-sensitive substring test. A group with a null name appears only
			// while the key is empty.
			if (key.length() == 0 || (group.name != null && group.name.contains(key)))
				result.add(group);
		}
		tv_nodata.setVisibility(result.size() == 0 ? View.VISIBLE : View.GONE);
		lv_list.setAdapter(new QChatListAdapter(this, result));
	}
}
