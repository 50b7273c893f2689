/*
 * Lets the user pick a dream avatar from the camera or the album, cropped to a 225x225 square, and
 * uploads it to the server. The screen then continues to DreamFillDetailActivity. When the intent
 * carries a Dream, the screen is in update mode. The icon starts from mDream.usericon, and the
 * uploaded icon URL is written back into mDream, which is passed on. Otherwise the user's own icon
 * is the default, and the new URL is forwarded as the dreamicon extra. Request codes 101, 102, 103
 * and 110 stand for the camera, the album, the crop and the detail screen. A RESULT_OK from 110 is
 * passed back to the caller.
 */
package com.solvivo.travel.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.solvivo.travel.BaseActivity;
import com.solvivo.travel.R;
import com.solvivo.travel.entity.Dream;
import com.solvivo.travel.entity.Prompt;
import com.solvivo.travel.net.NetConstant;
import com.solvivo.travel.net.NetManager;
import com.solvivo.travel.net.XmlParserManager;
import com.solvivo.travel.util.AlbumAndComera;
import com.solvivo.travel.util.Common;
import com.solvivo.travel.util.FileManager;
import com.solvivo.travel.util.LoaderImageExpandUtil;
import com.solvivo.travel.util.UtilLog;

import java.io.File;
import java.util.HashMap;

public class DreamUploadIconActivity extends BaseActivity {
	private static final String TAG = "DreamUploadIconActivity";
	private Button btn_submit, btn_upload;
	/**
	 * Uri of the temp file shared by the camera, album and crop intents. uploadIcon also falls
	 * back to it when a result has no data Uri.
	 */
	private Uri mUri;
	/**
	 * Set by uploadIcon on the UI thread and read by UploadTask in the background.
	 */
	private String imagePath;
	private ImageView iv_icon;
	private Dream mDream;
	private String dreamicon;
	private boolean update = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_dream_upload_icon, LAYOUT_TYPE_HEADER);
		setHeaderBar("发起众筹");
		iv_icon = (ImageView) findViewById(R.id.iv_icon);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_upload = (Button) findViewById(R.id.btn_upload);

		btn_submit.setOnClickListener(this);
		btn_upload.setOnClickListener(this);

		// The default icon comes from the logged-in user, so getUserInfo() has to be non-null
		// here.
		dreamicon = mApp.getUserInfo().icon;

		mDream = (Dream) getIntent().getSerializableExtra("dreamDetail");

		if (mDream != null) {
			dreamicon = mDream.usericon;
			update = true;
		}

		LoaderImageExpandUtil.displayImage(dreamicon, iv_icon,
				R.drawable.a_avatar);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			Intent intent = new Intent(mContext, DreamFillDetailActivity.class);
			// Update mode passes the whole Dream, including any new usericon. Otherwise only the
			// icon URL is passed.
			if (update) {
				intent.putExtra("dreamDetail", mDream);
			} else {
				intent.putExtra("dreamicon", dreamicon);
			}

			startActivityForResultAndAnima(intent, 110);
			break;
		case R.id.btn_upload:
			String[] items = { "相机拍摄", "手机相册" };
			new AlertDialog.Builder(DreamUploadIconActivity.this)
					.setTitle("请选择")
					.setItems(items, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int item) {
							// If no temp file is available, the user gets a toast and nothing is
							// launched. Both choices then write into mUri.
							File tempFile = AlbumAndComera.getTempPath();
							if (tempFile == null) {
								Common.createCustomToast(mContext, "sd卡不可用");
							} else {
								mUri = Uri.fromFile(tempFile);
								if (item == 0) {// 相机
									Intent intent = new Intent(
											"android.media.action.IMAGE_CAPTURE");
									// The camera saves to mUri. The 101 result is then cropped
									// from that same Uri without reading any returned data.
									intent.putExtra("return-data", false);
									// 指定调用相机拍照后照片的储存路径
									intent.putExtra("output", mUri);
									startActivityForResult(intent, 101);
								} else if (item == 1) {
									Intent intent = getAlbumCropIntent();
									startActivityForResult(intent, 102);
								}
							}
						}
					}).show();
			break;
		}
		super.onClick(v);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 101
				&& resultCode == RESULT_OK) {
			startActivityForResult(getCropIntent(), 103);
		} else if (requestCode == 102
				&& resultCode == RESULT_OK) {
			// The album result's data Uri is used when present. uploadIcon falls back to mUri when
			// it is null, and the crop result is handled the same way.
			uploadIcon(data == null ? null : data.getData());
		} else if (requestCode == 103 && resultCode == RESULT_OK) {
			uploadIcon(data == null ? null : data.getData());
		} else if (requestCode == 110 && resultCode == RESULT_OK) {
			// The detail screen finished successfully, so this screen reports OK to its caller and
			// closes.
			setResult(RESULT_OK);
			finish();
		}
	}

	/**
	 * Crops mUri in place to a 1:1 square scaled to 225x225. return-data false asks for the image
	 * in a file, not in the result intent.
	 */
	private Intent getCropIntent() {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(mUri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("outputX", 225);
		intent.putExtra("outputY", 225);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		// For devices whose Build.BRAND equals "samsung", ignoring case, no output Uri is set.
		// uploadIcon then uses the result's data Uri when present and mUri otherwise.
		if (!Build.BRAND.equalsIgnoreCase("samsung")) {
			intent.putExtra("output", mUri);
		}
		return intent;
	}

	/**
	 * Album pick with the same crop extras, asking for the cropped image to be written to mUri.
	 */
	private Intent getAlbumCropIntent() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("outputX", 225);
		intent.putExtra("outputY", 225);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra("output", mUri);
		return intent;
	}

	private void uploadIcon(Uri uri) {
		if (uri == null) {
			imagePath = AlbumAndComera.getFilePath(mContext, mUri);
		} else {
			imagePath = AlbumAndComera.getFilePath(mContext, uri);
		}
		try {
			// The file size is only logged. Any failure here is swallowed so that it cannot stop
			// the upload.
			long fileS = FileManager.getFileSizes(new File(imagePath));
			UtilLog.i(TAG, FileManager.FormetFileSize(fileS));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 判断选择图片格式是否正确
		if (AlbumAndComera.isImage(imagePath)) {
			new UploadTask().execute();
		} else {
			Common.createCustomToast(mContext, imagePath);
		}
	}

	private final class UploadTask extends AsyncTask<String, Void, Prompt> {
		@Override
		protected void onPreExecute() {
			Common.showLoading(mContext, "正在上传,请稍候",
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							Common.cancelLoading();
							UploadTask.this.cancel(true);
							finish();
						}
					});
		}

		@Override
		protected Prompt doInBackground(String... params) {
			Prompt p = null;
			try {
				HashMap<String, String> mapGet = new HashMap<String, String>();
				// uid and messagename go into the URL's query string. The image file is posted
				// separately under the key "photo".
				mapGet.put("uid", mApp.getUserInfo().result); // 参数数据
				mapGet.put("messagename", "updatemydreamicon"); // 接口参数
				// 上传图片
				String url = NetConstant.URL_HEAD
						+ new NetManager().buildUrl(mapGet);

				UtilLog.e("url", url);
				HashMap<String, Object> mapPost = new HashMap<String, Object>();
				mapPost.put("photo", new File(imagePath));
				String xmls = NetManager.uploadPostFile(url, mapPost);
				if (xmls != null) {
					// Anything before the first "<?" is dropped so the parser starts at the XML
					// declaration. For example, "abc<?xml ..." becomes "<?xml ...". A reply
					// without "<?" is kept whole.
					int index = xmls.indexOf("<?");
					if (index > -1) {
						xmls = xmls.substring(index);
					}
				}
				UtilLog.e("xmls", "xmls:" + xmls);
				// Any exception leaves p null, which onPostExecute reports as a failed upload.
				p = XmlParserManager.getBean(xmls, Prompt.class);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return p;
		}

		@Override
		protected void onPostExecute(Prompt result) {
			Common.cancelLoading();
			if (result != null) {
				// A result of "1" means success. The returned URL goes into mDream or dreamicon
				// according to update, so the submit button forwards the new icon.
				if ("1".equals(result.result)) {
					if (update) {
						mDream.usericon = result.usericon;
					} else {
						dreamicon = result.usericon;
					}
					Common.createCustomToast(mContext, result.message);

					LoaderImageExpandUtil.displayImage(result.usericon,
							iv_icon, R.drawable.a_avatar);
				} else {
					Common.createCustomToast(mContext, result.message);
				}
			} else {
				Common.createCustomToast(mContext, "上传失败，请稍后重试");
			}

		}
	}
}
