/*
 * Lets the user pick a phone entry from the contacts provider and returns it as the activity
 * result. onCreate binds a cursor sorted by name to a two-line list. A tap puts the name and
 * cleaned number into the result and finishes, and onDestroy closes the cursor.
 */
package com.solvivo.travel.activity;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

/**
 * 从通讯录选择入住人：返回所选联系人的 name 和 phone
 */
public class CantactChoiceActivity extends ListActivity {
	/**
	 * Column order matters: onListItemClick reads index 1 as the name and index 2 as the number,
	 * and _ID is included for the cursor adapter.
	 */
	private static final String[] PROJECTION = { ContactsContract.CommonDataKinds.Phone._ID,
			ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("选择联系人");
		Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PROJECTION, null,
				null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
		setListAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, cursor,
				new String[] { PROJECTION[1], PROJECTION[2] }, new int[] { android.R.id.text1, android.R.id.text2 }, 0));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Cursor cursor = (Cursor) getListAdapter().getItem(position);
		Intent data = new Intent();
		data.putExtra("name", cursor.getString(1));
		// 去掉号码中的空格和横线
		data.putExtra("phone", cursor.getString(2).replaceAll("[\\s-]", ""));
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SimpleCursorAdapter adapter = (SimpleCursorAdapter) getListAdapter();
		// Flags of 0 leave the cursor open when the adapter is done with it, so it is closed here.
		if (adapter != null && adapter.getCursor() != null) {
			adapter.getCursor().close();
		}
	}
}
