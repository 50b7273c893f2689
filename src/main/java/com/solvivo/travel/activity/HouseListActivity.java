/*
 * Hosts a HouseListFragment under a header whose title depends on the launch extras, and passes
 * the "from", "type" and "Id" extras to it unchanged as arguments.
 */
package com.solvivo.travel.activity;

import android.app.Fragment;
import android.os.Bundle;

import com.solvivo.travel.BaseActivity;
import com.solvivo.travel.R;
import com.solvivo.travel.fragment.HouseListFragment;

/**
 * @des 房源列表
 */
public class HouseListActivity extends BaseActivity {

	public final static String FROM_RECOMMEND = "recommend";
	// 聊天
	public final static String FROM_CHAT = "chat";
	private String from, type;
	private String lessorid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_house_list, LAYOUT_TYPE_HEADER);

		from = getIntent().getStringExtra("from");
		type = getIntent().getStringExtra("type");
		lessorid = getIntent().getStringExtra("Id");
		// Type "7" takes precedence over the from value. When nothing matches, no title is set.
		if ("7".equals(type)) {
			setHeaderBar("我的收藏");
		} else if (FROM_CHAT.equals(from)) {
			setHeaderBar("推荐房源");
		} else if (FROM_RECOMMEND.equals(from)) {
			setHeaderBar("房源");
		}
		Fragment fragment = new HouseListFragment();
		Bundle bundle = new Bundle();
		bundle.putString("from", from);
		bundle.putString("type", type);
		bundle.putString("Id", lessorid);
		fragment.setArguments(bundle);
		getFragmentManager().beginTransaction().add(R.id.fl_container, fragment).commit();
	}

}
