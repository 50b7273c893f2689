/*
 * Shows a chat message holding house details as a card built from zxchat_z_house_right. It follows
 * the same flow as BaseChatItemViewHouseLeftMsg but uses its own view ids and passes false to
 * initCommenData. initView inflates the layout, runs the base setup and finds the views. initData
 * then URL-decodes and parses the message JSON, fills the title, image, type, counts and nightly
 * price, and binds a tap that opens HouseDetailActivity with the house id. A failure anywhere in
 * the try leaves the card blank.
 */
package com.solvivo.zxchat.command.basechatitemview;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvivo.travel.R;
import com.solvivo.travel.activity.HouseDetailActivity;
import com.solvivo.travel.util.LoaderImageExpandUtil;
import com.calderel.zxchat.chatmanager.tools.ZxChat;
import com.calderel.zxchatz.command.basechatitem.BaseChatItemView;

import java.net.URLDecoder;
import java.util.List;

import org.json.JSONObject;

public class BaseChatItemViewHouseRightMsg extends BaseChatItemView {
	private ImageView tv_img;
	private TextView tv_title,tv_price,tv_type,tv_num;
	private LinearLayout ll_item;
	public BaseChatItemViewHouseRightMsg(Context context) {
		super(context);
	}

	@Override
	public void initView() {
		getLayoutInflater().inflate(R.layout.zxchat_z_house_right, this, true);
		super.initCommenView();
		tv_title = (TextView) findViewById(R.id.tv_house_title_r);
		tv_price = (TextView) findViewById(R.id.tv_house_price_r);
		tv_img = (ImageView) findViewById(R.id.iv_house_img_r);
		tv_type = (TextView) findViewById(R.id.tv_house_type_r);
		tv_num = (TextView) findViewById(R.id.tv_house_num_r);
		ll_item = (LinearLayout) findViewById(R.id.ll_zxchat_item_detals_r);
	}

	@Override
	public void initData(ZxChat chatMessage, int position, final List<ZxChat> values) {
		// Shared parts are filled by the base class before the card fields.
		super.initCommenData(chatMessage, position, values, false);
		String houseid=null;
		try {
			// A null msgContent, a bad encoding or malformed JSON ends in the catch, and the views
			// are cleared.
			JSONObject object = new JSONObject(URLDecoder.decode(chatMessage.msgContent, "utf-8") );
			// Every key is read before any view changes, so one missing key throws JSONException
			// and the catch clears the whole card.
			houseid = object.getString("HouseID");
			String housetitle = object.getString("HouseTitle");
			String housepics = object.getString("HousePic");
			String housetype = object.getString("houseType");
			String roomtype = object.getString("roomTypes");
			String bedroomnum = object.getString("bedRoomNum");
			String livemannum = object.getString("LivepeoNum");
			String houseprice = object.getString("price");
			
			
			LoaderImageExpandUtil.displayImage(housepics, tv_img);
			tv_title.setText(housetitle);
			
			// With houseType "A" and roomTypes "B" the label reads "A-B".
			if(housetype!=null&&roomtype!=null){
				tv_type.setText(housetype+"-"+roomtype);
			}else {
				tv_type.setVisibility(View.GONE);
			}
			
			if(bedroomnum!=null&&livemannum!=null){
				// Gives the same text as the left-hand card, e.g. "3居 宜住6人" for 3 bedrooms and 6
				// guests.
				tv_num.setText(bedroomnum+"居 "+"宜住"+livemannum+"人");
			}else{
				tv_num.setVisibility(View.GONE);
			}
			
			if(houseprice!=null){
				tv_price.setText(houseprice+"元/晚");
			}else{
				tv_price.setVisibility(View.GONE);
			}
			
			} catch (Exception e) {
				e.printStackTrace();
				tv_img.setImageDrawable(null);
				tv_title.setText("");
				tv_type.setText("");
				tv_num.setText("");
				tv_price.setText("");
			}
		
		
		
		
		// A final copy is needed for the anonymous listener. If parsing threw before the id was
		// read, the click does nothing.
		final String finalHouseid = houseid;
		// Each bind replaces the listener left from the view's previous message.
		ll_item.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (finalHouseid == null) {
					return;
				}
				Intent houseIntent = new Intent(context,
						HouseDetailActivity.class);
				houseIntent.putExtra("houseid", finalHouseid);
				context.startActivity(houseIntent);
			}
		});
		
	}
}
