/*
 * Shows a failed-scan notice whose button and the back key both return the user to
 * TravelMainTabActivity.
 */
package com.solvivo.travel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.solvivo.travel.BaseActivity;
import com.solvivo.travel.R;
import com.umeng.analytics.MobclickAgent;

public class ScanFailedActivity extends BaseActivity {
    private Button btn_smfailed;
    String oid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.scan_failed, LAYOUT_TYPE_HEADER);
        setHeaderBar("提示");
        btn_smfailed = (Button) findViewById(R.id.btn_smfailed);
        btn_smfailed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForAnima(new Intent(mContext, TravelMainTabActivity.class));
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The default back handling runs first, then the main tab page is started and this page is
        // finished.
        startActivityForAnima(new Intent(mContext, TravelMainTabActivity.class));
        finish();
    }

    @Override
    protected void onResume() {
        // Session start and end are reported to the Umeng analytics agent in onResume and onPause.
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
