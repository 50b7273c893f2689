/*
 * Shows a titled screen with two embedded tabs, a picture tab and a map tab, and one header button
 * that flips between them. The "title" extra sets the header, and the "tsid" extra is forwarded
 * only to the picture tab. The picture tab is selected first. The qr field is only read and
 * written through getQr and setQr.
 */
package com.solvivo.travel.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.solvivo.travel.R;
import com.solvivo.travel.entity.HouseList;
import com.solvivo.travel.entity.QueryResult;

/**
 * 图片和地图切换的TabHost
 */
public class RecommendTabActivity extends TabActivity implements View.OnClickListener {
	private TabHost host;
	public static final String TAB_SET_PIC = "set_pic";
	public static final String TAB_SET_MAP = "set_map";
	private ImageView img_right1;
	private TextView tv_back;
	private ViewGroup mContainer;
	private QueryResult<HouseList> qr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recommend_tab);
		String title = getIntent().getStringExtra("title");
		mContainer = (ViewGroup) findViewById(android.R.id.tabcontent);
		img_right1 = (ImageView) findViewById(R.id.img_right1);
		tv_back = (TextView) findViewById(R.id.tv_back);
		TextView tv_title = (TextView) findViewById(R.id.tv_header);
		tv_title.setText(title);
		host = getTabHost();
		String tsid = getIntent().getStringExtra("tsid");
		// 实例化需要传递的Intent对象
		Intent intent1 = new Intent(this, PictureActivity.class);
		Intent intent2 = new Intent(this, MainMapActivity.class);
		intent1.putExtra("tsid", tsid);
		// 加入到TabWidget中，然后在设置展示的内容
		host.addTab(host.newTabSpec(TAB_SET_PIC).setIndicator(TAB_SET_PIC).setContent(intent1));
		host.addTab(host.newTabSpec(TAB_SET_MAP).setIndicator(TAB_SET_MAP).setContent(intent2));
		// 添加监听
		img_right1.setOnClickListener(this);
		tv_back.setOnClickListener(this);
		// The button icon names the tab it will switch to: the map icon while pictures show, and
		// the pictures icon while the map shows.
		img_right1.setImageResource(R.drawable.house_list_map);
		img_right1.setVisibility(View.VISIBLE);
		// 加载pic
		host.setCurrentTabByTag(TAB_SET_PIC);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.img_right1:
			// Any tag other than the picture tag is treated as the map, so the button cycles
			// between exactly the two tabs.
			if (host.getCurrentTabTag().equals(TAB_SET_PIC)) {
				host.setCurrentTabByTag(TAB_SET_MAP);
				img_right1.setImageResource(R.drawable.house_list_pic);
			} else {
				host.setCurrentTabByTag(TAB_SET_PIC);
				img_right1.setImageResource(R.drawable.house_list_map);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 获取卷定数据源
	 */
	public QueryResult<HouseList> getQr() {
		// Returns null until setQr has been called.
		return qr;
	}

	/**
	 * 设置卷定数据源
	 */
	public void setQr(QueryResult<HouseList> qr) {
		this.qr = qr;
	}
}
