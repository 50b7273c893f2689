/*
 * Shows each Chat as one padded TextView with the agent name, appending newcount and a fixed
 * suffix when its state is "1".
 */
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
		// Builds a fresh TextView on every call; convertView is not used.
		TextView textView = new TextView(mContext);
		textView.setPadding(3, 10, 3, 10);
		textView.setTextSize(15);
		
		Chat contact = mValues.get(position);
		if("1".equals(contact.state)){
			textView.setText(contact.agentname+"\t"+contact.newcount+"条新消息");
		}else{
			textView.setText(contact.agentname);
		}
		return textView;
	}

 

}
