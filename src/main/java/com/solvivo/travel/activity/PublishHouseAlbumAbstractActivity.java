/*
 * Multi-select picker over the device's images. onCreate reads the limit and any preselected
 * paths, loads every image path with the newest first, and shows them in a grid whose check boxes
 * mirror selectedList. Tapping a cell toggles its path within the limit, and the header's save
 * button returns selectedList as the result.
 */
package com.solvivo.travel.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvivo.travel.BaseActivity;
import com.solvivo.travel.R;

import java.util.ArrayList;

/**
 * 相册多选: 列出手机里的图片, 最多选 "UpperCount" 张("dataList" 为已选的路径),
 * 点保存以 RESULT_OK 把所选文件路径放在 "list" 里返回.
 */
public class PublishHouseAlbumAbstractActivity extends BaseActivity {
	private GridView gv;
	private TextView tv_empty;
	private ArrayList<String> allList = new ArrayList<String>();
	private ArrayList<String> selectedList = new ArrayList<String>();
	private int upperCount;
	private AlbumAdapter adapter;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_publish_house_album, LAYOUT_TYPE_HEADER);
		setHeaderBar("选择图片", "保存");
		// A missing UpperCount gives 0, so nothing new can be added, though preselected paths can
		// still be removed.
		upperCount = getIntent().getIntExtra("UpperCount", 0);
		ArrayList<String> dataList = (ArrayList<String>) getIntent().getSerializableExtra("dataList");
		if (dataList != null) {
			// Preselected paths count toward the limit.
			selectedList.addAll(dataList);
		}
		gv = (GridView) findViewById(R.id.gv);
		tv_empty = (TextView) findViewById(R.id.tv_empty);
		Button btn = (Button) findViewById(R.id.btn_right1);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// selectedList is an ArrayList of String, so it goes into the intent as a
				// Serializable extra.
				setResult(RESULT_OK, new Intent().putExtra("list", selectedList));
				finish();
			}
		});
		// Loaded before the adapter is attached, so the first layout already sees every path; the
		// adapter reads allList directly and keeps no copy.
		loadImages();
		adapter = new AlbumAdapter();
		gv.setAdapter(adapter);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = allList.get(position);
				// With a limit of 3 and three paths chosen, tapping a chosen one removes it, while
				// tapping a new one only shows the toast.
				if (selectedList.contains(path)) {
					selectedList.remove(path);
				} else if (selectedList.size() >= upperCount) {
					Toast.makeText(mContext, "最多选择" + upperCount + "张图片", Toast.LENGTH_SHORT).show();
				} else {
					selectedList.add(path);
				}
				// Redraws the grid so each cell's check box is set again from selectedList.
				adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * 新拍的在前.
	 */
	private void loadImages() {
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media.DATA }, null, null,
					MediaStore.Images.Media.DATE_ADDED + " DESC");
			while (cursor != null && cursor.moveToNext()) {
				allList.add(cursor.getString(0));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// The empty hint shows only when no image path was read.
		tv_empty.setVisibility(allList.size() == 0 ? View.VISIBLE : View.GONE);
	}

	class AlbumAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return allList.size();
		}

		@Override
		public Object getItem(int position) {
			return allList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				// Cells are recycled: convertView keeps its ViewHolder in the tag, so the view
				// lookups run only when a cell is first inflated.
				convertView = getLayoutInflater().inflate(R.layout.publish_house_album_item, null);
				holder = new ViewHolder();
				holder.iv = (ImageView) convertView.findViewById(R.id.iv);
				holder.cb = (CheckBox) convertView.findViewById(R.id.cb);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String path = allList.get(position);
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Decodes a subsampled bitmap instead of the full image, so each grid cell holds a
			// much smaller image.
			options.inSampleSize = 10;
			holder.iv.setImageBitmap(BitmapFactory.decodeFile(path, options));
			holder.cb.setChecked(selectedList.contains(path));
			return convertView;
		}
	}

	class ViewHolder {
		ImageView iv;
		CheckBox cb;
	}
}
