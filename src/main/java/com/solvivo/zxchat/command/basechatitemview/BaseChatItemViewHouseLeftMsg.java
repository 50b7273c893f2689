/*
 * Shows a chat message holding house details as a card. initView inflates zxchat_z_house_left,
 * runs the base setup and finds the card's views. initData needs those views: it URL-decodes the
 * message content, parses it as JSON and fills the title, image, type, room and guest counts and
 * nightly price. It also makes a tap on the card open HouseDetailActivity with the house id. If
 * anything in parsing or filling throws, the text is cleared and the image removed.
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

public class BaseChatItemViewHouseLeftMsg extends BaseChatItemView {
	private ImageView tv_img;
	private TextView tv_title, tv_price, tv_type, tv_num;
	private LinearLayout ll_item;

	public BaseChatItemViewHouseLeftMsg(Context context) {
		super(context);
	}

	@Override
	public void initView() {
		getLayoutInflater().inflate(R.layout.zxchat_z_house_left, this, true);
		super.initCommenView();
		tv_title = (TextView) findViewById(R.id.tv_house_title_l);
		tv_price = (TextView) findViewById(R.id.tv_house_price_l);
		tv_img = (ImageView) findViewById(R.id.iv_house_img_l);
		tv_type = (TextView) findViewById(R.id.tv_house_type_l);
		tv_num = (TextView) findViewById(R.id.tv_house_num_l);
		ll_item = (LinearLayout) findViewById(R.id.ll_zxchat_item_detals_l);
	}

	@Override
	public void initData(ZxChat chatMessage, int position,
			final List<ZxChat> values) {
		// The base class fills its shared parts first; this view passes true where
		// BaseChatItemViewHouseRightMsg passes false.
		super.initCommenData(chatMessage, position, values, true);
		String houseid = null;
		try {
			// Decoding turns "+" into a space and %XX sequences into UTF-8 text before parsing. A
			// null msgContent or malformed JSON goes to the catch, which clears the views.
			JSONObject object = new JSONObject(URLDecoder.decode(
					chatMessage.msgContent, "utf-8"));
			// getString throws JSONException for a missing key, so a payload lacking any of these
			// eight keys goes to the catch before any view is touched.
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

			if (housetype != null && roomtype != null) {
				tv_type.setText(housetype + "-" + roomtype);
			} else {
				tv_type.setVisibility(View.GONE);
			}

			if (bedroomnum != null && livemannum != null) {
				// For bedRoomNum "2" and LivepeoNum "4" this shows "2居 宜住4人".
				tv_num.setText(bedroomnum + "居 宜住" + livemannum + "人");
			} else {
				tv_num.setVisibility(View.GONE);
			}

			if (houseprice != null) {
				// A price of "350" reads "350元/晚".
				tv_price.setText(houseprice + "元/晚");
			} else {
				tv_price.setVisibility(View.GONE);
			}

		} catch (Exception e) {
			e.printStackTrace();
			tv_title.setText("");
			tv_price.setText("");
			tv_type.setText("");
			tv_num.setText("");
			tv_img.setImageDrawable(null);
		}

		// The anonymous listener can only capture an effectively final local. The listener is
		// attached even if parsing failed, in which case a tap does nothing while houseid is null.
		final String finalHouseid = houseid;
		// Setting a new listener on every bind replaces the one left from the view's previous
		// message.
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
