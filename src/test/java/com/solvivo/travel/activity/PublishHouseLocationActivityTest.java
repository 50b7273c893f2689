/*
 * Robolectric tests of the landlord's publish flow, run against the stub server started in setUp.
 * The main test walks the location screen through the community, district and area pickers, then
 * the step-two screen through photos and five editors, and finally finds the new house in the
 * landlord's list and in a city search. Each child screen is started by hand with the intent its
 * parent launched, and its result is handed back with receiveResult, so a parent screen only
 * updates when the test delivers that result. Two more tests check the login and identity gates,
 * and two check how the price editor treats a cleared or unchanged week price.
 */
package com.solvivo.travel.activity;

import static com.solvivo.travel.activity.LandlordTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.travel.R;
import com.solvivo.travel.TravelApplication;
import com.solvivo.travel.entity.HouseList;
import com.solvivo.travel.entity.QueryResult;
import com.solvivo.travel.net.HttpApi;
import com.solvivo.travel.view.BottomWheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
@Config(application = TravelApplication.class)
public class PublishHouseLocationActivityTest {

	@Before
	public void setUp() throws Exception {
		// Runs before each test so every test talks to the stub server; the last test also calls
		// server() to reach the store it edits and reads.
		server();
	}

	/** A house published through the steps shows in the landlord's house list and in search. */
	@Test
	public void publishedHouseShowsInManageHouseAndSearch() throws Exception {
		// The landlord account gets past both the login gate and the identity gate that the guest
		// test below checks.
		login(LANDLORD, LANDLORD_PW);
		PublishHouseLocationActivity loc = start(PublishHouseLocationActivity.class, new Intent());
		assertEquals("发布房源1/2", text(loc, R.id.tv_header));
		loc.findViewById(R.id.btn_right1).performClick();
		// Saving with nothing filled in stops at the first missing field, the community name.
		assertEquals("请填写小区名称", ShadowToast.getTextOfLatestToast());

		// community: typed text looks up the city's communities
		loc.findViewById(R.id.ll_community).performClick();
		// next() gives the intent the location screen started; that same intent object is later
		// passed to receiveResult so the result is matched to the request the screen made.
		Intent toCommunity = next(loc);
		PublishHouseCommunityActivity community = start(PublishHouseCommunityActivity.class, toCommunity);
		((EditText) community.findViewById(R.id.et_community_name)).setText("SOHO");
		ListView lv = (ListView) community.findViewById(R.id.lv);
		// The community list fills asynchronously from the typed text; the stub data is expected
		// to give two matches for this name, and the first is picked.
		waitFor(() -> lv.getAdapter().getCount() == 2);
		lv.performItemClick(null, 0, 0);
		// Only once the picker's result intent is delivered does the location screen show the
		// community and the district that comes with it.
		shadowOf(loc).receiveResult(toCommunity, Activity.RESULT_OK, shadowOf(community).getResultIntent());
		assertEquals("三里屯SOHO", text(loc, R.id.tv_community_name));
		assertEquals("朝阳区-三里屯", text(loc, R.id.tv_district));

		// district, then its business area
		loc.findViewById(R.id.ll_district).performClick();
		Intent toDistrict = next(loc);
		PublishHouseDistrictActivity district = start(PublishHouseDistrictActivity.class, toDistrict);
		ListView dl = (ListView) district.findViewById(R.id.lv);
		waitFor(() -> dl.getAdapter() != null);
		// The first district opens its list of areas rather than returning at once.
		dl.performItemClick(null, 0, 0);
		Intent toArea = next(district);
		PublishHouseAreaActivity area = start(PublishHouseAreaActivity.class, toArea);
		ListView al = (ListView) area.findViewById(R.id.lv);
		waitFor(() -> al.getAdapter() != null);
		// Position 1 picks the second area, which replaces the area that came with the community,
		// as the district text below shows.
		al.performItemClick(null, 1, 1);
		// Results go back in reverse order, area to district first and then district to location,
		// so each parent holds its child's choice before passing it on.
		shadowOf(district).receiveResult(toArea, Activity.RESULT_OK, shadowOf(area).getResultIntent());
		shadowOf(loc).receiveResult(toDistrict, Activity.RESULT_OK, shadowOf(district).getResultIntent());
		assertEquals("朝阳区-国贸", text(loc, R.id.tv_district));

		loc.findViewById(R.id.btn_right1).performClick();
		// Community and district are now set, so the address is the next missing field.
		assertEquals("请填写地址信息", ShadowToast.getTextOfLatestToast());
		((EditText) loc.findViewById(R.id.et_address)).setText("3号楼1单元101");
		loc.findViewById(R.id.btn_right1).performClick();
		// Saving the first step completes asynchronously, so the test polls for the started intent
		// instead of reading it once; the house id it carries ties every later check to this
		// house.
		Intent toTwo = waitForNext(loc);
		assertEquals(PublishHouseTwoActivity.class.getName(), toTwo.getComponent().getClassName());
		String houseid = toTwo.getStringExtra("houseid");
		assertNotNull(houseid);

		PublishHouseTwoActivity two = start(PublishHouseTwoActivity.class, toTwo);
		// The step-two screen is taken as ready once its required-field marker is visible.
		waitFor(() -> two.findViewById(R.id.tv_nessecerry1).getVisibility() == View.VISIBLE);
		two.findViewById(R.id.tv_go_next).performClick();
		// The checks come in order: pictures first, then the basic information, then the guarantee
		// document.
		assertEquals("请上传至少3张图片", ShadowToast.getTextOfLatestToast());

		// Three pictures is the minimum the previous toast asks for.
		photos(two, R.id.iv_add_picture, 3);
		waitFor(() -> two.findViewById(R.id.ll_show_pic).getVisibility() == View.VISIBLE);
		two.findViewById(R.id.tv_go_next).performClick();
		assertEquals("请完善房源基础信息", ShadowToast.getTextOfLatestToast());

		// Each helper opens one editor from its row, fills it and delivers result code 100 back to
		// the step-two screen.
		basicInfo(two);
		titleAndDescription(two);
		priceAndRules(two);
		facilities(two);
		contactHours(two);
		waitFor(() -> two.findViewById(R.id.iv_detail_finish5).getVisibility() == View.VISIBLE);
		two.findViewById(R.id.tv_go_next).performClick();
		assertEquals("请上传租赁房屋治安责任保证书", ShadowToast.getTextOfLatestToast());
		// The guarantee document goes through the same picture screen, with one image.
		photos(two, R.id.ll_set_ensure, 1);
		waitFor(() -> two.findViewById(R.id.iv_detail_finish6).getVisibility() == View.VISIBLE);

		two.findViewById(R.id.tv_go_next).performClick();
		// The final save is again asynchronous; moving on to the success page also finishes the
		// step-two screen.
		Intent toSuccess = waitForNext(two);
		assertEquals(SubmitSuccessActivity.class.getName(), toSuccess.getComponent().getClassName());
		assertTrue(two.isFinishing());
		SubmitSuccessActivity success = start(SubmitSuccessActivity.class, toSuccess);
		success.findViewById(R.id.ll_sub_guanli).performClick();
		// The success page's manage entry leads to the landlord's house list.
		ManageHouseActivity manage = start(ManageHouseActivity.class, next(success));
		ListView houses = (ListView) manage.findViewById(R.id.lv_house_list);
		// The wait ends once more than two rows show; the loop then checks each row's type before
		// reading a house id, since the adapter may hold items that are not HouseState.
		waitFor(() -> houses.getAdapter().getCount() > 2);
		boolean listed = false;
		for (int i = 0; i < houses.getAdapter().getCount(); i++) {
			Object item = houses.getAdapter().getItem(i);
			if (item instanceof com.solvivo.travel.entity.HouseState
					&& houseid.equals(((com.solvivo.travel.entity.HouseState) item).houseid)) {
				listed = true;
				assertEquals("三里屯SOHO", ((com.solvivo.travel.entity.HouseState) item).xiaoqu);
			}
		}
		assertTrue("new house in the landlord's list", listed);

		// the same search the result list sends for the city
		HashMap<String, String> so = new HashMap<String, String>();
		so.put("messagename", "so");
		so.put("type", "1");
		so.put("city", "北京");
		so.put("page", "0");
		so.put("pagesize", "20");
		// The query uses the same keys as the city search and parses each 'houseinfo' element into
		// a HouseList; the new house must fall within page 0 of 20 rows for the test to pass.
		QueryResult<HouseList> found = HttpApi.getQueryResultByPullXml(so, "houseinfo", HouseList.class);
		boolean searchable = false;
		for (HouseList h : found.getList()) {
			// The or-assignment keeps the flag true once any row matches.
			searchable |= houseid.equals(h.houseid);
		}
		assertTrue("new house in search", searchable);
	}

	/** Publishing asks for a login first, then for the identity check. */
	@Test
	public void guestIsSentToLoginAndUncheckedUserToIdCheck() throws Exception {
		// No login has happened in this test, so the screen sends the guest to the login screen.
		PublishHouseLocationActivity loc = start(PublishHouseLocationActivity.class, new Intent());
		assertEquals(LoginActivity.class.getName(), next(loc).getComponent().getClassName());
		assertEquals("请登录", ShadowToast.getTextOfLatestToast());

		com.solvivo.travel.entity.Member m = login(TENANT, TENANT_PW);
		// Setting papercheck to "0" and storing the member back on the application is what
		// triggers the identity check for an otherwise logged-in user.
		m.papercheck = "0";
		TravelApplication.getSelf().setUserInfo(m);
		PublishHouseLocationActivity loc2 = start(PublishHouseLocationActivity.class, new Intent());
		assertEquals(VerifyCodeIdActivity.class.getName(), next(loc2).getComponent().getClassName());
		assertEquals("发布房源，请先验证身份信息", ShadowToast.getTextOfLatestToast());
	}

	/** A published house's prices: with the week price cleared, leaving asks first. */
	@Test
	public void clearedWeekPriceAsksBeforeLeaving() throws Exception {
		login(LANDLORD, LANDLORD_PW);
		// The editor works on the house passed in the intent extra, here house 20001 from the stub
		// data.
		TwoHouseRuleActivity e = start(TwoHouseRuleActivity.class, new Intent().putExtra("houseDetailInfo", house("20001")));
		((EditText) e.findViewById(R.id.et_price2)).setText("");
		// Backing out with a changed field opens the confirm dialog instead of finishing.
		e.findViewById(R.id.tv_back).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("您填写的信息还未保存，确定要返回吗？", ((TextView) ask.findViewById(R.id.tv_delete_text)).getText().toString());
	}

	/** Totals that are no whole number of days count as unchanged, and stay as they are when only the policy changes. */
	@Test
	public void changingOnlyThePolicyKeepsTheWeekAndMonthTotals() throws Exception {
		// The stored row is edited before the screen loads it, so the week total is not a whole
		// multiple of a day price.
		java.util.Map<String, String> stored = server().store().find("houses", "houseid", "20001");
		stored.put("weekprice", "2500");
		stored.put("monthprice", "10000");
		login(LANDLORD, LANDLORD_PW);
		// Opening and leaving without edits finishes at once with no dialog, so unedited totals
		// are not taken as changes.
		TwoHouseRuleActivity untouched = start(TwoHouseRuleActivity.class, new Intent().putExtra("houseDetailInfo", house("20001")));
		untouched.findViewById(R.id.tv_back).performClick();
		assertTrue(untouched.isFinishing());
		TwoHouseRuleActivity e = start(TwoHouseRuleActivity.class, new Intent().putExtra("houseDetailInfo", house("20001")));
		// The week field shows a per-day price: 2500 / 7 = 357.14, shown as 357; writing 357 × 7 =
		// 2499 back would change the total, which the final assertions rule out.
		assertEquals("357", text(e, R.id.et_price2));
		// Only the policy wheel changes, to position 1.
		pick(e, R.id.ll_jiaoyi, 1);
		e.findViewById(R.id.btn_right1).performClick();
		waitFor(() -> e.isFinishing());
		assertEquals("2500", stored.get("weekprice"));
		assertEquals("10000", stored.get("monthprice"));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * The one-element array lets the lambda keep what next() returned while still yielding a
	 * boolean; polling stops on the first non-null intent.
	 */
	private static Intent waitForNext(Activity a) throws InterruptedException {
		final Intent[] got = new Intent[1];
		waitFor(() -> (got[0] = next(a)) != null);
		return got[0];
	}

	/** Opens the photo screen from the row, adds n pictures from the album and saves them. */
	private void photos(PublishHouseTwoActivity two, int row, int n) throws Exception {
		// Opens the picture screen from the given row, adds n album images, saves, and passes
		// result code 100 back to the step-two screen with no data.
		two.findViewById(row).performClick();
		Intent toPics = next(two);
		PublishHousePicActivity pics = start(PublishHousePicActivity.class, toPics);
		// The image name is built from the row id, so the picture batch and the guarantee batch
		// get different names.
		fromAlbum(pics, "pic" + row, n);
		pics.findViewById(R.id.btn_right1).performClick();
		waitFor(() -> pics.isFinishing());
		// The picture screen must itself report 100 before the test hands that code on.
		assertEquals(100, shadowOf(pics).getResultCode());
		shadowOf(two).receiveResult(toPics, 100, null);
	}

	/** Opens an editor from its row on the step-two screen. */
	private static <T extends Activity> T editor(PublishHouseTwoActivity two, int row, Class<T> c, Intent[] sent) {
		// The sent array returns the launch intent alongside the editor, because saved() has to
		// deliver the result against that same intent.
		two.findViewById(row).performClick();
		sent[0] = next(two);
		assertEquals(c.getName(), sent[0].getComponent().getClassName());
		return start(c, sent[0]);
	}

	private static void saved(PublishHouseTwoActivity two, Activity editor, Intent sent) throws InterruptedException {
		// Saving may complete asynchronously, so the editor is polled until it finishes before its
		// result code 100 is checked and handed to the step-two screen.
		editor.findViewById(R.id.btn_right1).performClick();
		waitFor(() -> editor.isFinishing());
		assertEquals(100, shadowOf(editor).getResultCode());
		shadowOf(two).receiveResult(sent, 100, null);
	}

	/** Picks the item at index on the bottom wheel dialog a row opens. */
	private static void pick(Activity a, int row, int index) {
		// The wheel is moved without animation so confirm reads the new position at once; index is
		// a wheel position, so its meaning depends on that row's list.
		a.findViewById(row).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((BottomWheelView) d.findViewById(R.id.wheel1)).setCurrentItem(index, false);
		d.findViewById(R.id.confirm_btn).performClick();
	}

	private void basicInfo(PublishHouseTwoActivity two) throws Exception {
		Intent[] sent = new Intent[1];
		TwoHouseActivity e = editor(two, R.id.ll_house_detail, TwoHouseActivity.class, sent);
		// Saving empty shows that the house type is required first.
		e.findViewById(R.id.btn_right1).performClick();
		assertEquals("请选择房屋类型", ShadowToast.getTextOfLatestToast());
		// Position 2 on the first wheel gives 民宿, checked below; the other positions only fill the
		// remaining rows.
		pick(e, R.id.rl_house1, 2);
		assertEquals("民宿", text(e, R.id.tv_house1));
		pick(e, R.id.rl_house2, 0);
		pick(e, R.id.rl_house3, 2);
		pick(e, R.id.rl_house4, 2);
		pick(e, R.id.rl_house5, 0);
		pick(e, R.id.rl_house6, 3);
		pick(e, R.id.rl_house8, 1);
		pick(e, R.id.rl_house9, 1);
		pick(e, R.id.rl_house10, 0);
		assertEquals("否", text(e, R.id.tv_house10));
		((EditText) e.findViewById(R.id.et_house)).setText("0");
		e.findViewById(R.id.btn_right1).performClick();
		assertEquals("请输入1-2000以内数字", ShadowToast.getTextOfLatestToast());
		((EditText) e.findViewById(R.id.et_house)).setText("85");
		saved(two, e, sent[0]);
	}

	private void titleAndDescription(PublishHouseTwoActivity two) throws Exception {
		Intent[] sent = new Intent[1];
		TwoHouseTitleActivity e = editor(two, R.id.ll_house_title, TwoHouseTitleActivity.class, sent);
		((EditText) e.findViewById(R.id.et_title)).setText("国贸温馨一居室!");
		((EditText) e.findViewById(R.id.et_content)).setText("近地铁，采光好。");
		// The '!' in the title is refused as a special character; the same title without it
		// passes.
		e.findViewById(R.id.btn_right1).performClick();
		assertEquals("不可以包含特殊字符", ShadowToast.getTextOfLatestToast());
		((EditText) e.findViewById(R.id.et_title)).setText("国贸温馨一居室");
		saved(two, e, sent[0]);
	}

	private void priceAndRules(PublishHouseTwoActivity two) throws Exception {
		Intent[] sent = new Intent[1];
		TwoHouseRuleActivity e = editor(two, R.id.ll_house_rule, TwoHouseRuleActivity.class, sent);
		e.findViewById(R.id.btn_right1).performClick();
		assertEquals("请输入日价格", ShadowToast.getTextOfLatestToast());
		((EditText) e.findViewById(R.id.et_price1)).setText("300");
		((EditText) e.findViewById(R.id.et_price2)).setText("350");
		// The check runs as the week field changes, without saving: 350 above the day price of 300
		// is refused and the field is reset to 300.
		assertEquals("周价格不可大于日价格", ShadowToast.getTextOfLatestToast());
		assertEquals("300", text(e, R.id.et_price2));
		pick(e, R.id.ll_jiaoyi, 1);
		// Policy position 1 sets the deposit text to half the total plus the cleaning fee.
		assertEquals("房款总额的50%+清洁费", text(e, R.id.tv_dingjin));
		saved(two, e, sent[0]);
	}

	private void facilities(PublishHouseTwoActivity two) throws Exception {
		Intent[] sent = new Intent[1];
		TwoHouseSupportActivity e = editor(two, R.id.ll_set_facilities, TwoHouseSupportActivity.class, sent);
		// Ticking the box makes its extra field visible, and the price field then takes 20.
		e.findViewById(R.id.tv_ckbTv).performClick();
		assertEquals(View.VISIBLE, e.findViewById(R.id.tv_ckbTv1).getVisibility());
		((EditText) e.findViewById(R.id.et_txtAirCondtioningPrice)).setText("20");
		saved(two, e, sent[0]);
	}

	private void contactHours(PublishHouseTwoActivity two) throws Exception {
		Intent[] sent = new Intent[1];
		TwoHouseMobileActivity e = editor(two, R.id.ll_house_contact, TwoHouseMobileActivity.class, sent);
		// The contact number is already filled in when the editor opens; the test does not type
		// it.
		assertEquals("13800000001", text(e, R.id.tv_mobile));
		pick(e, R.id.tv_time1, 9);
		pick(e, R.id.tv_time2, 21);
		// Wheel position 21 shows 21:00, so on this wheel the position matches the hour.
		assertEquals("21:00", text(e, R.id.tv_time2));
		saved(two, e, sent[0]);
	}
}
