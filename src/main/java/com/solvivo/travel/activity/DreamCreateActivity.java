/*
 * Shows the crowdfunding rules fetched from the server and lets the user continue to the icon
 * upload step. onCreate builds the view and starts RulesAsyncTask, which requests messagename
 * "mydreamguize" off the UI thread and puts the returned content into tv_content, or shows the
 * load-error state on failure. Tapping the error view runs a fresh task. The submit button opens
 * DreamUploadIconActivity with request code 100. When that screen returns RESULT_OK, this screen
 * passes RESULT_OK to its own caller and closes, so a finished chain unwinds in one step.
 */
package com.solvivo.travel.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solvivo.travel.BaseActivity;
import com.solvivo.travel.R;
import com.solvivo.travel.entity.DreamResult;
import com.solvivo.travel.net.HttpApi;

import java.util.HashMap;

/**
 * 发起梦想
 */
public class DreamCreateActivity extends BaseActivity {
    private TextView tv_content;
    private Button btn_submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The progress layout type is used because RulesAsyncTask drives onPreLoading,
        // onLoadSuccess and onLoadError.
        setView(R.layout.activity_dream_create, LAYOUT_TYPE_HEADER_PROGRESS);
        setHeaderBar("发起众筹");
        btn_submit = (Button) findViewById(R.id.btn_submit);
        tv_content = (TextView) findViewById(R.id.tv_content);
        // The activity is the listener; onClick handles the submit id and then forwards every
        // click to the base class.
        btn_submit.setOnClickListener(this);
        new RulesAsyncTask().execute();
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_submit:
            // Request code 100 is matched in onActivityResult below.
            startActivityForResultAndAnima(new Intent(mContext,DreamUploadIconActivity.class), 100);
            break;
        }
        super.onClick(v);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return is forwarded; a cancelled upload step leaves this screen open.
        if (requestCode ==100 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    protected void onClickLoadError() {
        // A new task instance is needed because an AsyncTask can execute only once.
        new RulesAsyncTask().execute();
        super.onClickLoadError();
    }

    private class RulesAsyncTask extends AsyncTask<Object, Object, DreamResult>{
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            onPreLoading();
        }

        @Override
        protected DreamResult doInBackground(Object... params) {
            // Stays null when the request or parsing throws, and onPostExecute treats null as a
            // load error.
            DreamResult rules = null;
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("messagename", "mydreamguize");
            try {
                rules = HttpApi.getBeanByPullXml(map, DreamResult.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return rules;
        }
        
        @Override
        protected void onPostExecute(DreamResult result) {
            if (result != null) {
                onLoadSuccess();
                tv_content.setText(result.content);
            } else {
                onLoadError();
            }
            super.onPostExecute(result);
        }
        
    }
    
}
