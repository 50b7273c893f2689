package com.solvivo.travel.chatManager.tools;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.solvivo.travel.adapter.BaseListAdapter;

import java.util.List;

public class ChatContactAdapter  extends BaseListAdapter<Chat>{

	public ChatContactAdapter(Context context, List<Chat> contacts) {
		super(context, contacts);
	}

	@Override
	protected View getItemView(View convertView, int position) {
		TextView t01 = new TextView(mContext);
		t01.setPadding(3, 10, 3, 10);
		t01.setTextSize(15);
		
		Chat contact = mValues.get(position);
		if("1".equals(contact.state)){
			t01.setText(contact.agentname+"\t"+contact.newcount+"条新消息");
		}else{
			t01.setText(contact.agentname);
		}
		return t01;
	}

 

}
