/*
 * Opens the downloaded APK, stored in the app's files directory under the apk_name string, in the
 * system installer through an ACTION_VIEW intent with the package-archive type; if the file is
 * absent, it just finishes.
 */
package com.solvivo.travel.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.solvivo.travel.R;

import java.io.File;

/**
 * 下载完成后把安装包交给系统安装程序
 */
public class UpgradeInstall extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		File file = new File(getFilesDir() + "/" + getString(R.string.apk_name));
		if (file.exists()) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
		finish();
	}
}
