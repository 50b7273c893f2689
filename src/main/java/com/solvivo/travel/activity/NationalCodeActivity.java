/*
 * Shows a list of countries read from a local database and hands the tapped one back to the
 * caller. onCreate reads the "withChina" extra (true when absent), loads the rows once through
 * DBCountry, closes the database and then binds MyAdapter. Rows for which
 * Common.isNullOrEmpty(CapitalLetter) holds use national_code_item1 and show only Name. All other
 * rows show Name and "+" plus MobileCode, and a tap on them returns Name, CountryId and MobileCode
 * with RESULT_OK and finishes the activity.
 */
package com.solvivo.travel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.travel.BaseActivity;
import com.solvivo.travel.R;
import com.solvivo.travel.db.DBCountry;
import com.solvivo.travel.entity.NationalCode;
import com.solvivo.travel.util.Common;

import java.util.List;

public class NationalCodeActivity extends BaseActivity {

	/**
	 * Filled once in onCreate before the adapter is attached; every adapter method indexes into
	 * it.
	 */
	List<NationalCode> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_national_code, LAYOUT_TYPE_HEADER);
		setHeaderBar("选择国家和地区");

		Boolean withChina = getIntent().getBooleanExtra("withChina", true);
		DBCountry dbCountry = new DBCountry(this);
		// Closing straight after the read is possible because all rows are already held in list.
		list = dbCountry.getCountryListWithC(withChina);
		dbCountry.dbClose();

		ListView lv = (ListView) findViewById(R.id.lv);
		lv.setAdapter(new MyAdapter());
	}

	class MyAdapter extends BaseAdapter {
		final int TYPE_1 = 0;
		final int TYPE_2 = 1;

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Chooses the layout per row. For example, a row with a null or empty CapitalLetter gives
		 * TYPE_1 (0), and a row with "A" gives TYPE_2 (1).
		 */
		@Override
		public int getItemViewType(int position) {
			return Common.isNullOrEmpty(list.get(position).CapitalLetter) ? TYPE_1
					: TYPE_2;
		}

		/**
		 * Must cover both values getItemViewType returns, so ListView keeps one recycle pool per
		 * type and a reused convertView carries a holder with the fields its type needs.
		 */
		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ViewHolder holder;
			int typeid = getItemViewType(position);// 获取即将被加载的一行的布局类别
			if (convertView == null) {
				// 根据不同的布局加载不同的layout
				switch (typeid) {
				case TYPE_1:
					convertView = LayoutInflater.from(NationalCodeActivity.this)
							.inflate(R.layout.national_code_item1, null);
					holder = new ViewHolder();
					holder.tv_capital = (TextView) convertView
							.findViewById(R.id.tv_capital);
					convertView.setTag(holder);
					break;
				case TYPE_2:
					convertView = LayoutInflater.from(NationalCodeActivity.this)
							.inflate(R.layout.national_code_item2, null);
					holder = new ViewHolder();
					holder.tv_name = (TextView) convertView
							.findViewById(R.id.tv_name);
					holder.tv_mobile = (TextView) convertView
							.findViewById(R.id.tv_mobile);
					convertView.setTag(holder);
					break;

				default:
					holder = new ViewHolder();
					break;
				}
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			switch (typeid) {
			case TYPE_1:
				holder.tv_capital.setText(list.get(position).Name);
				break;
			case TYPE_2:
				holder.tv_name.setText(list.get(position).Name);
				holder.tv_mobile.setText("+"+list.get(position).MobileCode);
				
				// Rebound on every call so the captured position matches the row now shown; list
				// is read at click time.
				convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						Intent intent = new Intent();
						intent.putExtra("Name", list.get(position).Name);
						intent.putExtra("CountryId", list.get(position).CountryId);
						intent.putExtra("MobileCode", list.get(position).MobileCode);
						// setResult comes before finish so the caller receives these extras.
						setResult(RESULT_OK, intent);
						finish();
					}
				});
				break;
			}
			return convertView;
		}
	}

	/**
	 * Only the fields for a row's own layout are set; the others stay null.
	 */
	public class ViewHolder {
		TextView tv_name, tv_mobile, tv_capital;
	}
}
