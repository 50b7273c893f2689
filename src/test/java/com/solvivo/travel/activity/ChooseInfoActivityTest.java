/*
 * Signs in as the landlord and opens the optional-information screen for house 20002. From there
 * it opens each editor through the intent that screen started, fills it in and saves it with the
 * right title button. A saved editor finishes with result code 100, and the test feeds that code
 * back to the information screen as receiveResult before opening the next editor. Each test ends
 * by fetching the house again, so the assertions check what the server stored rather than what the
 * screens show. The tests cover check-in rules, feature tags, other fees and surroundings,
 * including the limits the editors enforce.
 */
package com.solvivo.travel.activity;

import static com.solvivo.travel.activity.LandlordTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.solvivo.travel.R;
import com.solvivo.travel.TravelApplication;
import com.solvivo.travel.entity.HouseDetailInfo;
import com.solvivo.travel.view.BottomWheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = TravelApplication.class)
public class ChooseInfoActivityTest {

	/** Optional information of a house: check-in rules and feature tags, saved from their editors. */
	@Test
	public void checkInRulesAndTagsAreSaved() throws Exception {
		// Start the stub server before logging in, because login and the house fetch both go
		// through it.
		server();
		login(LANDLORD, LANDLORD_PW);
		HouseDetailInfo house = house("20002");
		ChooseInfoActivity info = start(ChooseInfoActivity.class, new Intent().putExtra("houseDetailInfo", house));
		// The screen first loads the house's information and hides its progress view when it is
		// done.
		waitFor(() -> info.findViewById(R.id.progress).getVisibility() != android.view.View.VISIBLE);

		info.findViewById(R.id.ll_live_require).performClick();
		// next(info) takes the intent that the click launched, so the editor opens with the extras
		// the screen really sends.
		Intent toRules = next(info);
		LiveRequireActivity rules = start(LiveRequireActivity.class, toRules);
		rules.findViewById(R.id.ed_least_day_number).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((BottomWheelView) d.findViewById(R.id.wheel1)).setCurrentItem(1, false);
		d.findViewById(R.id.confirm_btn).performClick();
		assertEquals("2", ((TextView) rules.findViewById(R.id.ed_least_day_number)).getText().toString());
		((CheckBox) rules.findViewById(R.id.cb_accept_foreigner)).setChecked(true);
		((EditText) rules.findViewById(R.id.et_use_rules)).setText("请勿吸烟");
		// Saving makes a request, so the test waits for the editor to finish before it reads the
		// result code.
		rules.findViewById(R.id.btn_right1).performClick();
		waitFor(() -> rules.isFinishing());
		assertEquals(100, shadowOf(rules).getResultCode());
		// Handing code 100 back lets the information screen refresh before the tag editor is
		// opened.
		shadowOf(info).receiveResult(toRules, 100, null);

		info.findViewById(R.id.ll_features_lable).performClick();
		Intent toTags = next(info);
		PublishHouseTagActivity tags = start(PublishHouseTagActivity.class, toTags);
		((EditText) tags.findViewById(R.id.et)).setText("海景 复式 山景 湖景");
		assertEquals("最多3个标签", ShadowToast.getTextOfLatestToast());
		((EditText) tags.findViewById(R.id.et)).setText("海景 复式 花园阳光房间");
		assertEquals("每个标签最多5个字", ShadowToast.getTextOfLatestToast());
		tags.findViewById(R.id.btn_right1).performClick();
		waitFor(() -> tags.isFinishing());
		assertEquals(100, shadowOf(tags).getResultCode());

		HouseDetailInfo saved = house("20002");
		assertEquals("2", saved.LiveMinDayNum);
		// A checked foreigner box is stored as "1".
		assertEquals("1", saved.IsForeigner);
		assertEquals("请勿吸烟", saved.HouseRule);
		// Space-separated tags are saved joined by "|", with the long tag cut down to "花园阳光房".
		assertEquals("海景|复式|花园阳光房", saved.LandlordTag);
	}

	/** Other fees and the surroundings: prefilled from the house, a too long text refused, saved from their editors. */
	@Test
	public void otherFeesAndSurroundingsAreSaved() throws Exception {
		server();
		login(LANDLORD, LANDLORD_PW);
		ChooseInfoActivity info = start(ChooseInfoActivity.class, new Intent().putExtra("houseDetailInfo", house("20002")));
		waitFor(() -> info.findViewById(R.id.progress).getVisibility() != android.view.View.VISIBLE);

		info.findViewById(R.id.ll_other_fee).performClick();
		Intent toFees = next(info);
		TwoHouseOtherActivity fees = start(TwoHouseOtherActivity.class, toFees);
		// The editor is prefilled with the house's current cleaning fee of 80.
		assertEquals("80", ((TextView) fees.findViewById(R.id.et_qingjie)).getText().toString());
		assertFalse(((CheckBox) fees.findViewById(R.id.cb_set)).isChecked());
		((EditText) fees.findViewById(R.id.et_qingjie)).setText("");
		((EditText) fees.findViewById(R.id.et_yajin)).setText("500");
		((CheckBox) fees.findViewById(R.id.cb_set)).setChecked(true);
		fees.findViewById(R.id.btn_right1).performClick();
		waitFor(() -> fees.isFinishing());
		assertEquals(100, shadowOf(fees).getResultCode());
		shadowOf(info).receiveResult(toFees, 100, null);
		// Wait for the refresh that follows the fees result before opening the next editor.
		waitFor(() -> info.findViewById(R.id.progress).getVisibility() != android.view.View.VISIBLE);

		info.findViewById(R.id.ll_house_describe).performClick();
		Intent toAround = next(info);
		TwoHouseDescribeActivity around = start(TwoHouseDescribeActivity.class, toAround);
		// The surroundings editor is prefilled with the house's traffic text.
		assertEquals("步行5分钟到地铁站", ((TextView) around.findViewById(R.id.et_traffic)).getText().toString());
		((EditText) around.findViewById(R.id.et_attractions)).setText(new String(new char[2001]).replace('\0', '景'));
		around.findViewById(R.id.btn_right1).performClick();
		assertEquals("请填写2000个以内的字符", ShadowToast.getTextOfLatestToast());
		((EditText) around.findViewById(R.id.et_attractions)).setText("故宫、天安门");
		around.findViewById(R.id.btn_right1).performClick();
		waitFor(() -> around.isFinishing());
		assertEquals(100, shadowOf(around).getResultCode());

		HouseDetailInfo saved = house("20002");
		assertEquals("0", saved.CleanAccount);
		assertEquals("500", saved.YajinAccount);
		// The checked box is stored in TicketOrNot as "1".
		assertEquals("1", saved.TicketOrNot);
		assertEquals("步行5分钟到地铁站", saved.Traffic);
		assertEquals("故宫、天安门", saved.attractions);
	}
}
