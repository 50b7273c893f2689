/*
 * Lets the user assemble a house's pictures and save them to the server, either as a gallery of 3
 * to 20 pictures or, when the "from" extra is "ensure", as a single guarantee-document picture.
 * The list of HousePicDetail entries is shared by the grid adapter, the picker results in
 * onActivityResult, the upload threads and the save step: an entry with a url is already on the
 * server, one with only sd is a local file, and one with neither is the add placeholder. Pressing
 * save starts one UploadThread per local-only entry, and each thread reports back through handler.
 * When the pending count reaches zero, SaveHousePic builds the request and runs one of two
 * AsyncTasks. While isDispatch is false, touches and back presses are swallowed until a save fails
 * or the activity finishes.
 */
package com.solvivo.travel.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.solvivo.travel.BaseActivity;
import com.solvivo.travel.R;
import com.solvivo.travel.TravelApplication;
import com.solvivo.travel.entity.HouseDetailInfo;
import com.solvivo.travel.entity.HousePicDetail;
import com.solvivo.travel.entity.Prompt;
import com.solvivo.travel.net.HttpApi;
import com.solvivo.travel.net.NetConstant;
import com.solvivo.travel.net.NetManager;
import com.solvivo.travel.net.XmlParserManager;
import com.solvivo.travel.util.AlbumAndComera;
import com.solvivo.travel.util.Common;
import com.solvivo.travel.util.LoaderImageExpandUtil;
import com.solvivo.travel.util.StringUtils;

import java.io.File;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class PublishHousePicActivity extends BaseActivity {

	/**
	 * Picture entries shown by the grid; onActivityResult for request 1000 replaces this object
	 * outright with the list returned by the detail screen.
	 */
	List<HousePicDetail> list = new LinkedList<HousePicDetail>();
	private String from;
	Button btn;
	GridView gv;
	HouseDetailInfo houseDetailInfo;
	GridviewAdapter gridviewAdapter;
	String pic_path;
	private TextView tv_pic_bottom;
	/**
	 * Created on the main thread, so every upload result is handled there, one at a time. State 3
	 * marks success and stores the server url; state 4 marks failure. The last outstanding result,
	 * when uploadCount drops to 0, starts the save.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			int indexOfList = msg.getData().getInt("indexOfList");
			Boolean result = msg.getData().getBoolean("result");
			String url = msg.getData().getString("url");
			if (result) {
				list.get(indexOfList).url = url;
				list.get(indexOfList).UploadState = 3;
			} else
				list.get(indexOfList).UploadState = 4;
			uploadCount--;
			gridviewAdapter.notifyDataSetChanged();
			if (uploadCount == 0) {
				SaveHousePic();
			}
		};
	};

	/**
	 * Builds the save payload from entries that now have a url. Failed uploads and the placeholder
	 * are skipped. With no usable url the save is abandoned and input is unblocked again.
	 */
	protected void SaveHousePic() {
		if ("ensure".equals(from)) {
			if (TextUtils.isEmpty(list.get(0).url)) {
				Toast.makeText(PublishHousePicActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
				isDispatch = true;
				return;
			}
			houseDetailInfo.cardpic = list.get(0).url;
			new SaveEnsurePicTask().execute();
		} else {
			// Each entry becomes "picID|url,"; for entries (a,u1) and (b,u2) this gives
			// "a|u1,b|u2," before trimming.
			StringBuilder sb = new StringBuilder();
			for (HousePicDetail item : list) {
				if (!TextUtils.isEmpty(item.url)) {
					sb.append(item.picID + "|" + item.url + ",");
				}
			}
			String s = sb.toString();
			if (s.length() == 0) {
				Toast.makeText(PublishHousePicActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
				isDispatch = true;
				return;
			}
			// Drops the trailing comma so the string matches the "id|url,id|url" form that
			// onCreate splits.
			s = s.substring(0, s.lastIndexOf(","));
			houseDetailInfo.housepicarrary = s;
			new SaveHousePicTask().execute();
		}
	}

	/**
	 * Uploads the local file of one list entry and always posts exactly one message, even on
	 * exception, so uploadCount is sure to return to zero.
	 */
	class UploadThread extends Thread {

		int indexOfList;

		UploadThread(int i) {
			this.indexOfList = i;
		}

		@Override
		public void run() {
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putInt("indexOfList", indexOfList);
			Prompt prompt = null;
			try {
				HashMap<String, String> mapGet = new HashMap<String, String>();
				// The request url carries the user id and the updatepic message name; the file
				// goes in the "photo" part of the POST body.
				mapGet.put("uid", mApp.getUserInfo().result);
				mapGet.put("messagename", "updatepic");
				String url = NetConstant.URL_HEAD + new NetManager().buildUrl(mapGet);
				HashMap<String, Object> mapPost = new HashMap<String, Object>();
				mapPost.put("photo", new File(list.get(indexOfList).sd));
				String response = null;
				response = NetManager.uploadPostFile(url, mapPost);
				// skip anything the server sends before the XML declaration
				if (response != null) {
					int index = response.indexOf("<?");
					if (index > -1) {
						response = response.substring(index);
					}
				}
				prompt = XmlParserManager.getBean(response, Prompt.class);
				// The server signals success with result "1", and the stored picture url comes
				// back in the usericon field.
				if (prompt != null && prompt.result.equals("1")) {
					bundle.putBoolean("result", true);
					bundle.putString("url", prompt.usericon);
				} else {
					bundle.putBoolean("result", false);
				}
			} catch (Exception e) {
				e.printStackTrace();
				bundle.putBoolean("result", false);
			}
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	/**
	 * Number of uploads still running; read and written only on the main thread, in the save click
	 * and in handler.
	 */
	int uploadCount = 0;
	/**
	 * False while uploads or a save request are in flight; the save tasks and SaveHousePic set it
	 * back to true on failure.
	 */
	Boolean isDispatch = true;
	/**
	 * Set by any picker or editor result, so back press asks before discarding.
	 */
	Boolean isChanged = false;
	/**
	 * In ensure mode, whether the single slot holds a picture rather than the placeholder.
	 */
	private boolean isHavePic;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Consumes every touch while a save is running, so the grid and buttons can't change the
		// list under the upload threads.
		return isDispatch ? super.dispatchTouchEvent(ev) : true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_publish_house_pic, LAYOUT_TYPE_HEADER);
		setHeaderBar("房源图片", "保存");
		btn = (Button) findViewById(R.id.btn_right1);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// the list always ends with the "add picture" placeholder
				if (list.size() < 4 && !"ensure".equals(from)) {
					Toast.makeText(PublishHousePicActivity.this, "请上传至少3张图片", Toast.LENGTH_SHORT).show();
				} else if (list.size() == 1 && !isHavePic && "ensure".equals(from)) {
					// Ensure mode needs one real picture; a single entry with isHavePic false is
					// just the placeholder.
					Toast.makeText(PublishHousePicActivity.this, "请上传1张图片", Toast.LENGTH_SHORT).show();
				} else {
					// Input is blocked before any thread starts, so the list can't change while
					// uploads run.
					isDispatch = false;
					for (int i = 0; i < list.size(); i++) {
						// Only local files without a server url are uploaded; already stored
						// pictures and the placeholder are skipped.
						if (TextUtils.isEmpty(list.get(i).url) && !TextUtils.isEmpty(list.get(i).sd)) {
							uploadCount++;
							new UploadThread(i).start();
							// Setting the state after start() is still in time, because the
							// thread's message can't be handled until this click handler returns.
							list.get(i).UploadState = 2;
						}
					}
					// Nothing needs uploading, so the save goes straight to the server.
					if (uploadCount == 0) {
						SaveHousePic();
					} else {
						gridviewAdapter.notifyDataSetChanged();
					}
				}
			}
		});
		gv = (GridView) findViewById(R.id.gv);
		tv_pic_bottom = (TextView) findViewById(R.id.tv);
		houseDetailInfo = (HouseDetailInfo) getIntent().getSerializableExtra("houseDetailInfo");
		from = getIntent().getStringExtra("from");
		if ("ensure".equals(from)) {
			tv_pic_bottom.setText("请上传北京市租赁房屋治安责任保证书");
		} else {
			tv_pic_bottom.setText("点击图片可进行编辑\n至少上传3张图片，最多20张图片");
		}
		if ("ensure".equals(from)) {
			// An existing guarantee picture becomes the only entry; without one, a placeholder
			// fills the single slot.
			if (houseDetailInfo != null && !StringUtils.isNullOrEmpty(houseDetailInfo.cardpic)) {
				HousePicDetail item = new HousePicDetail();
				item.url = houseDetailInfo.cardpic;
				list.add(item);
				isHavePic = true;
			}
			if (list.size() < 1) {
				HousePicDetail item = new HousePicDetail();
				list.add(item);
			}
		} else {
			if (houseDetailInfo != null && !TextUtils.isEmpty(houseDetailInfo.housepicarrary)) {
				// Stored pictures arrive as "id|url" pairs joined by commas; pairs with no '|' are
				// dropped.
				String[] pics = houseDetailInfo.housepicarrary.split(",");
				for (String s : pics) {
					if (s.indexOf("|") > -1) {
						HousePicDetail item = new HousePicDetail();
						item.picID = s.split("\\|")[0];
						item.url = s.split("\\|")[1];
						list.add(item);
					}
				}
				// The first stored picture is flagged as the cover, which shows its label in the
				// grid.
				list.get(0).isCover = "1";
			}
			// A placeholder is appended only below 20 entries, so a full gallery offers no add
			// cell.
			if (list.size() < 20) {
				HousePicDetail item = new HousePicDetail();
				list.add(item);
			}
		}
		gridviewAdapter = new GridviewAdapter();
		gv.setAdapter(gridviewAdapter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result from the detail editor: the edited list replaces this one, and the placeholder it
		// was opened without is appended again.
		if (requestCode == 1000 && resultCode == RESULT_OK) {
			isChanged = true;
			list = (List<HousePicDetail>) data.getSerializableExtra("list");
			if ("ensure".equals(from)) {
				if (list.size() < 1) {
					HousePicDetail item = new HousePicDetail();
					list.add(item);
					isHavePic = false;
				}
				gridviewAdapter.notifyDataSetChanged();
			} else {
				if (list.size() < 20) {
					HousePicDetail item = new HousePicDetail();
					list.add(item);
				}
				gridviewAdapter.notifyDataSetChanged();
			}
		} else if (requestCode == 1001 && resultCode == RESULT_OK) {
			isChanged = true;
			// The last entry is the placeholder; it is removed so the new photo goes before it,
			// then appended again if there is room.
			list.remove(list.size() - 1);
			HousePicDetail housePicDetail = new HousePicDetail();
			// pic_path was set to the camera output file just before the capture intent started.
			housePicDetail.sd = pic_path;
			list.add(housePicDetail);
			if ("ensure".equals(from)) {
				if (list.size() < 1) {
					HousePicDetail item = new HousePicDetail();
					list.add(item);
				}
				gridviewAdapter.notifyDataSetChanged();
				isHavePic = true;
			} else {
				if (list.size() < 20) {
					HousePicDetail item = new HousePicDetail();
					list.add(item);
				}
				list.get(0).isCover = "1";
				gridviewAdapter.notifyDataSetChanged();
			}
		} else if (requestCode == 10000 && resultCode == RESULT_OK) {
			isChanged = true;
			// Same placeholder handling as the camera branch, but for every path the album picker
			// returned.
			list.remove(list.size() - 1);
			// The picker was given UpperCount = 20 - list.size() + 1, which leaves the placeholder
			// out: 5 pictures plus the placeholder pass 15.
			List<String> albumList = (List<String>) data.getSerializableExtra("list");
			for (String s : albumList) {
				HousePicDetail housePicDetail = new HousePicDetail();
				housePicDetail.sd = s;
				list.add(housePicDetail);
			}
			if ("ensure".equals(from)) {
				if (list.size() < 1) {
					HousePicDetail item = new HousePicDetail();
					list.add(item);
				}
				gridviewAdapter.notifyDataSetChanged();
				isHavePic = true;
			} else {
				if (list.size() < 20) {
					HousePicDetail item = new HousePicDetail();
					list.add(item);
				}
				list.get(0).isCover = "1";
				gridviewAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onBackPressed() {
		if (isDispatch)
			if (isChanged)
				createAlertDialog();
			else
				super.onBackPressed();
	}

	class GridviewAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Ensure mode always shows exactly one cell, whatever the list holds.
			return "ensure".equals(from) ? 1 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.publish_house_pic_item, null);
				viewHolder = new ViewHolder();
				viewHolder.iv = (ImageView) convertView.findViewById(R.id.iv);
				viewHolder.tv = (TextView) convertView.findViewById(R.id.tv);
				viewHolder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Pictures with a server url are loaded through the image loader at a 100x100 size,
			// and tapping one opens the editor at that position.
			if (!TextUtils.isEmpty(list.get(position).url)) {
				LoaderImageExpandUtil.displayImage(Common.getImgPathC(list.get(position).url, 100, 100), viewHolder.iv,
						R.drawable.a_image_loding);
				viewHolder.iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The placeholder is removed before the list is handed to the editor. At
						// 20 entries the last one is removed only when it is empty, because a full
						// gallery has no placeholder.
						if (list.size() < 20 && !"ensure".equals(from))
							list.remove(list.size() - 1);
						else if (list.size() == 20 && TextUtils.isEmpty(list.get(19).url)
								&& TextUtils.isEmpty(list.get(19).sd) && !"ensure".equals(from))
							list.remove(list.size() - 1);
						startActivityForResult(
								new Intent(PublishHousePicActivity.this, PublishHousePicDetailActivity.class)
										.putExtra("list", (Serializable) list).putExtra("index", position)
										.putExtra("from", from), 1000);
					}
				});
			} else if (!TextUtils.isEmpty(list.get(position).sd)) {
				try {
					BitmapFactory.Options options = new BitmapFactory.Options();
					// Decodes at roughly a tenth of each dimension; the decoder rounds this down
					// to a power of two, so 8.
					options.inSampleSize = 10;
					viewHolder.iv.setImageBitmap(BitmapFactory.decodeFile(list.get(position).sd, options));
				} catch (Exception e) {
				}
				viewHolder.iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (list.size() < 20 && !"ensure".equals(from))
							list.remove(list.size() - 1);
						else if (list.size() == 20 && TextUtils.isEmpty(list.get(19).url)
								&& TextUtils.isEmpty(list.get(19).sd) && !"ensure".equals(from))
							list.remove(list.size() - 1);
						startActivityForResult(
								new Intent(PublishHousePicActivity.this, PublishHousePicDetailActivity.class)
										.putExtra("list", (Serializable) list).putExtra("index", position)
										.putExtra("from", from), 1000);
					}
				});
			} else {
				// The empty placeholder opens the camera/album chooser instead of the editor.
				viewHolder.iv.setImageResource(R.drawable.icon_publish_house_pic_add);
				viewHolder.iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showPopupWindow(v);
					}
				});
			}
			// State 2 is set by the save click, and states 3 and 4 by handler; any other value
			// hides the label.
			switch (list.get(position).UploadState) {
			case 2:
				viewHolder.tv_state.setText("上传中...");
				viewHolder.tv_state.setVisibility(View.VISIBLE);
				break;
			case 3:
				viewHolder.tv_state.setText("上传成功");
				viewHolder.tv_state.setVisibility(View.VISIBLE);
				break;
			case 4:
				viewHolder.tv_state.setText("上传失败");
				viewHolder.tv_state.setVisibility(View.VISIBLE);
				break;
			default:
				viewHolder.tv_state.setVisibility(View.GONE);
			}
			// Cover flag "1" shows the cover label on the cell.
			if ("1".equals(list.get(position).isCover)) {
				viewHolder.tv.setVisibility(View.VISIBLE);
			} else {
				viewHolder.tv.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	class ViewHolder {
		ImageView iv;
		TextView tv, tv_state;
	}

	/**
	 * Asked on back press after changes. The "放弃" button finishes without saving, and "保存" runs
	 * the save button's click, so the same checks and uploads apply.
	 */
	protected void createAlertDialog() {
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.show();
		alertDialog.getWindow().setContentView(R.layout.dialog_publish_house);
		Window window = alertDialog.getWindow();
		TextView dialog_tv = (TextView) window.findViewById(R.id.tv);
		dialog_tv.setText("是否保存图片？");
		TextView dialog_tv_submit = (TextView) window.findViewById(R.id.tv_submit);
		TextView dialog_tv_cancel = (TextView) window.findViewById(R.id.tv_cancel);
		dialog_tv_submit.setText("放弃");
		dialog_tv_cancel.setText("保存");
		dialog_tv_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				finish();
			}
		});
		dialog_tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				btn.performClick();
			}
		});
	}

	/**
	 * Bottom sheet with camera (tv1), album (tv2) and cancel (tv3); results return through
	 * onActivityResult as requests 1001 and 10000.
	 */
	protected void showPopupWindow(View v) {
		View popupView = getLayoutInflater().inflate(R.layout.publish_house_pic_popup, null);
		final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		TextView tv1 = (TextView) popupView.findViewById(R.id.tv1);
		TextView tv2 = (TextView) popupView.findViewById(R.id.tv2);
		TextView tv3 = (TextView) popupView.findViewById(R.id.tv3);
		tv1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String si = mContext.getFilesDir().getAbsolutePath() + "/1/";
				String curTime = String.valueOf(System.currentTimeMillis());
				pic_path = si + curTime;
				File file = new File(pic_path);
				if (!file.getParentFile().exists()) {
					file.getParentFile().mkdirs();
				}
				try {
					File f = new File(si + curTime);
					f.createNewFile();
				} catch (Exception e) {
					Toast.makeText(PublishHousePicActivity.this, "error", Toast.LENGTH_SHORT).show();
				}
				// pic_path ends up as this temp file, which the camera writes to and the 1001
				// result reads.
				File photoFile = AlbumAndComera.getTempPath();
				pic_path = photoFile.toString();
				Uri photoUri = Uri.fromFile(photoFile);
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
				startActivityForResult(intent, 1001);
				popupWindow.dismiss();
			}
		});
		tv2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<String> selectedDataList = new ArrayList<String>();
				startActivityForResult(
						new Intent(PublishHousePicActivity.this, PublishHouseAlbumAbstractActivity.class).putExtra(
								"dataList", selectedDataList).putExtra("UpperCount", 20 - list.size() + 1), 10000);
				popupWindow.dismiss();
			}
		});
		tv3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
	}

	/**
	 * Saves the guarantee picture url in a housenew request. A "0" result shows the server message
	 * and unblocks input; any other result sets result code 100 and closes the screen; a null bean
	 * means the request or parse failed.
	 */
	class SaveEnsurePicTask extends AsyncTask<Object, Integer, HouseDetailInfo> {
		ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(PublishHousePicActivity.this, "", "正在保存", true, false);
		}

		@Override
		protected HouseDetailInfo doInBackground(Object... params) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("messagename", "housenew");
			map.put("userid", TravelApplication.getSelf().getUserInfo().result);
			map.put("houseid", houseDetailInfo.houseid);
			map.put("cardpic", houseDetailInfo.cardpic);
			HouseDetailInfo bean = null;
			try {
				// Exceptions are swallowed, so any network or parse error arrives as a null
				// result.
				bean = HttpApi.getBeanByPullXml(map, HouseDetailInfo.class);
			} catch (Exception e) {
			}
			return bean;
		}

		@Override
		protected void onPostExecute(HouseDetailInfo result) {
			progressDialog.dismiss();
			if (result != null) {
				if (result.result.equals("0")) {
					Toast.makeText(PublishHousePicActivity.this, result.message, Toast.LENGTH_SHORT).show();
					isDispatch = true;
				} else {
					Toast.makeText(PublishHousePicActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
					PublishHousePicActivity.this.setResult(100);
					finish();
				}
			} else {
				Toast.makeText(PublishHousePicActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
				isDispatch = true;
			}
		}
	}

	/**
	 * Posts the joined "id|url" string for the house as picstrarray. It handles results the same
	 * way as the guarantee save: "0" shows the server message, a null bean is reported as a
	 * connection failure, and success returns code 100.
	 */
	class SaveHousePicTask extends AsyncTask<Object, Integer, HouseDetailInfo> {
		ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(PublishHousePicActivity.this, "", "正在保存", true, false);
		}

		@Override
		protected HouseDetailInfo doInBackground(Object... params) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("messagename", "pic");
			String url = NetConstant.URL_HEAD + new NetManager().buildUrl(map);
			HashMap<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("caozuotype", "1");
			paramsMap.put("urltype", "appupload");
			paramsMap.put("houseid", houseDetailInfo.houseid);
			paramsMap.put("userid", TravelApplication.getSelf().getUserInfo().result);
			paramsMap.put("picstrarray", houseDetailInfo.housepicarrary);
			HouseDetailInfo bean = null;
			try {
				// The response stream is parsed into a HouseDetailInfo; any exception leaves bean
				// null.
				InputStream is = new NetManager().createPostRequest(url, paramsMap);
				bean = XmlParserManager.getBean(is, HouseDetailInfo.class);
			} catch (Exception e) {
			}
			return bean;
		}

		@Override
		protected void onPostExecute(HouseDetailInfo result) {
			progressDialog.dismiss();
			if (result == null) {
				Toast.makeText(PublishHousePicActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
				isDispatch = true;
			} else if (result.result.equals("0")) {
				Toast.makeText(PublishHousePicActivity.this, result.message, Toast.LENGTH_SHORT).show();
				isDispatch = true;
			} else {
				Toast.makeText(PublishHousePicActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
				PublishHousePicActivity.this.setResult(100);
				finish();
			}
		}
	}

}
