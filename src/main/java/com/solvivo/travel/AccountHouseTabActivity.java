/*
 * Tab host for one lessor's houses. It builds two HouseListActivity intents that share the "Id"
 * extra and an "account" marker, differing only in type 6 or 5. It hands them to setView with
 * index 0. The back button just finishes the host.
 */
package com.solvivo.travel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.solvivo.travel.base.BaseTabActivity;

public class AccountHouseTabActivity extends BaseTabActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String lessorId = getIntent().getStringExtra("Id");
		Intent housing = new Intent(this, HouseListActivity.class);
		housing.putExtra("Id", lessorId);
		// The type extra is what makes the two tabs list different sets for the same lessor.
		housing.putExtra("type", 6);	
		housing.putExtra("account", "account");
		Intent add = new Intent(this, HouseListActivity.class);
		add.putExtra("Id", lessorId);
		add.putExtra("type", 5);
		add.putExtra("account", "account");
		Intent[] intents = new Intent[] { housing, add };
		setView(R.layout.account_house_tab, intents, 0);

		Button btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
