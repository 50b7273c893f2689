/*
 * Shows the about screen, with a header titled 关于 and the installed version name read from the
 * package manager.
 */
package com.solvivo.travel.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.solvivo.travel.BaseActivity;
import com.solvivo.travel.R;

/**
 * 关于：应用名称与当前版本
 */
public class AboutActivity extends BaseActivity {
	private TextView tv_version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_about, LAYOUT_TYPE_HEADER);
		setHeaderBar("关于");
		tv_version = (TextView) findViewById(R.id.tv_version);
		// getPackageInfo declares a checked exception; on failure, the version text keeps its
		// layout value.
		try {
			tv_version.setText("版本 " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
