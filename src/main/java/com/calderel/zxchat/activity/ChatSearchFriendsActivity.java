/*
 * Filters the local contacts as the user types. Each text change runs search, which queries
 * ImDbManager with the trimmed text, shows or hides the no-result hint and sets a fresh
 * MyFriendAdapter. Tapping a result opens ChatActivity for that contact.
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
import com.calderel.zxchat.adapter.MyFriendAdapter;
import com.calderel.zxchat.entity.ImContact;
import com.calderel.zxchat.manager.ImDbManager;
import com.calderel.zxchat.utils.ZxChatUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索联系人：按输入的文字查本地联系人，点一个开始聊天
 */
public class ChatSearchFriendsActivity extends BaseActivity {

	private EditText et_search;
	private ListView lv_search;
	private TextView tv_nodata;
	private ImDbManager imDbManager;
	private List<ImContact> result = new ArrayList<ImContact>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.zxchat_activity_search_friends);
		setTitle("搜索");
		setLeft("返回");
		setRight1("");
		imDbManager = new ImDbManager(this);
		et_search = (EditText) findViewById(R.id.et_search);
		lv_search = (ListView) findViewById(R.id.lv_search);
		tv_nodata = (TextView) findViewById(R.id.tv_nodata);
		et_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The text is trimmed, so input made only of spaces clears the list like empty
				// input.
				search(s.toString().trim());
			}
		});
		lv_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Header rows are subtracted so that the position indexes result. result is the
				// same list given to the current adapter.
				ImContact contact = result.get(position - lv_search.getHeaderViewsCount());
				Intent intent = new Intent(mContext, ChatActivity.class);
				intent.putExtra("form", contact.name);
				intent.putExtra("nickname", contact.nickname);
				startActivity(intent);
			}
		});
	}

	private void search(String key) {
		if (key.length() == 0) {
			// An empty key skips the query and hides the hint, leaving an empty list.
			result = new ArrayList<ImContact>();
			tv_nodata.setVisibility(View.GONE);
		} else {
			result = imDbManager.searchImcontact(key);
			// A null from the query is treated as no matches.
			if (result == null)
				result = new ArrayList<ImContact>();
			tv_nodata.setVisibility(result.size() == 0 ? View.VISIBLE : View.GONE);
		}
		// The letter list is computed from the same result list, one entry per contact, and
		// MyFriendAdapter uses it for section titles.
		lv_search.setAdapter(new MyFriendAdapter(mContext, result, ZxChatUtils.sortGroupItem(result)));
	}
}
