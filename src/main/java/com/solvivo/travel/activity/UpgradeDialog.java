/*
 * Shows the new-version prompt as a dialog over an otherwise empty activity, built from the
 * upgrade extra. Choosing to update starts UpgradeDownload with the same upgrade object and
 * finishes; every other way out of the dialog also finishes the activity.
 */
package com.solvivo.travel.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.solvivo.travel.entity.Upgrade;

/**
 * 发现新版本时的提示：立即更新则开始下载；强制更新（isupdate为1）时不能跳过
 */
public class UpgradeDialog extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Upgrade upgrade = (Upgrade) getIntent().getSerializableExtra("upgrade");
		// The update is forced only when isupdate is exactly "1"; null or any other value allows
		// skipping.
		boolean force = "1".equals(upgrade.isupdate);
		StringBuilder message = new StringBuilder();
		if (upgrade.describe != null) {
			message.append(upgrade.describe);
		}
		if (upgrade.size != null) {
			message.append("\n安装包大小：").append(upgrade.size);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("发现新版本" + upgrade.newversion);
		builder.setMessage(message.toString());
		// A forced update turns off cancelling by back key and outside touch and, below, gets no
		// skip button, so 立即更新 is the only button.
		builder.setCancelable(!force);
		builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(UpgradeDialog.this, UpgradeDownload.class);
				intent.putExtra("upgrade", upgrade);
				startActivity(intent);
				finish();
			}
		});
		if (!force) {
			builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
		}
		// Finishes on cancel so the empty activity does not stay behind the dismissed dialog.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		builder.create().show();
	}
}
