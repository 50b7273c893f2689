/*
 * Drives the landlord's payout account list: it adds a bank card and a second kind of account,
 * makes the card the default and deletes the account that was there first. Each form is built from
 * the Intent its parent screen started, saved with the right-hand button, and must finish with
 * result code 100. choose() walks a chooser screen the same way and passes its result back by
 * hand, because activities built separately are not linked. The list adapter is polled until the
 * reloaded data appears.
 */
package com.solvivo.travel.activity;

import static com.solvivo.travel.activity.LandlordTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.travel.R;
import com.solvivo.travel.TravelApplication;
import com.solvivo.travel.entity.AccountListInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = TravelApplication.class)
public class AccountNumberActivityTest {

	/**
	 * Each test begins with the server set up and the landlord signed in.
	 */
	@Before
	public void setUp() throws Exception {
		server();
		login(LANDLORD, LANDLORD_PW);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Picks the first entry of a bank / province / city chooser a row opens. */
	private static void choose(BankPersonelAccount form, int row, int code) throws Exception {
		form.findViewById(row).performClick();
		Intent toChooser = next(form);
		// The chooser is built from the Intent the row click started, so it sees whatever extras
		// the form added.
		ChooseBankInfoActivity chooser = start(ChooseBankInfoActivity.class, toChooser);
		ListView lv = (ListView) chooser.findViewById(R.id.lv_choose_list);
		// The chooser's list is filled after loading, so it is polled until rows exist.
		waitFor(() -> lv.getAdapter().getCount() > 0);
		lv.performItemClick(null, 0, 0);
		// Each chooser must reply with its own result code: 1234 for the bank, 2341 for the
		// province and 3412 for the city.
		assertEquals(code, shadowOf(chooser).getResultCode());
		// Hands the chooser's result Intent back to the form as the answer to the original
		// request.
		shadowOf(form).receiveResult(toChooser, code, shadowOf(chooser).getResultIntent());
	}

	private static void saved(Activity form) throws InterruptedException {
		form.findViewById(R.id.btn_right1).performClick();
		waitFor(() -> form.isFinishing());
		assertEquals(100, shadowOf(form).getResultCode());
	}

	/** Adds a bank card and an Alipay account, makes the card the default and deletes the old account. */
	@Test
	public void addAccountsSetDefaultAndDelete() throws Exception {
		AccountNumberActivity accounts = start(AccountNumberActivity.class, new Intent());
		ListView lv = (ListView) accounts.findViewById(R.id.lv_account_number);
		BaseAdapter list = (BaseAdapter) lv.getAdapter();
		// The landlord starts with exactly one account.
		waitFor(() -> list.getCount() == 1);

		accounts.findViewById(R.id.ll_add_account).performClick();
		// In the add dialog, confirm_btn1 leads to the bank card path and confirm_btn leads to the
		// other account form.
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn1).performClick();
		BankAccountActivity kind = start(BankAccountActivity.class, next(accounts));
		kind.findViewById(R.id.ll_personel).performClick();
		BankPersonelAccount bank = start(BankPersonelAccount.class, next(kind));
		bank.findViewById(R.id.btn_right1).performClick();
		// An empty bank name is reported first, and the city row refuses to open before a province
		// is chosen.
		assertEquals("开户银行名称不能为空", ShadowToast.getTextOfLatestToast());
		bank.findViewById(R.id.ll_bank_city).performClick();
		assertEquals("请先选择开户银行省份", ShadowToast.getTextOfLatestToast());
		// The bank, province and city are chosen in that order, since the city row needs the
		// province first.
		choose(bank, R.id.ll_bank_name, 1234);
		choose(bank, R.id.ll_bank_prov, 2341);
		choose(bank, R.id.ll_bank_city, 3412);
		assertEquals("中国工商银行", text(bank, R.id.tv_bank_name));
		((EditText) bank.findViewById(R.id.et_bank_account)).setText("62220012");
		bank.findViewById(R.id.btn_right1).performClick();
		// An eight-digit number is refused before the two number fields are compared.
		assertEquals("请填写正确的银行卡号", ShadowToast.getTextOfLatestToast());
		((EditText) bank.findViewById(R.id.et_bank_account)).setText("6222001234567890");
		((EditText) bank.findViewById(R.id.et_again_account)).setText("6222001234567891");
		bank.findViewById(R.id.btn_right1).performClick();
		// The confirmation differs only in its last digit, which is enough to raise the mismatch
		// message.
		assertEquals("请填写正确的确认账号", ShadowToast.getTextOfLatestToast());
		((EditText) bank.findViewById(R.id.et_again_account)).setText("6222001234567890");
		((EditText) bank.findViewById(R.id.et_bank_name)).setText("王房东");
		saved(bank);

		accounts.findViewById(R.id.ll_add_account).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
		Intent toAlipay = next(accounts);
		AddZhiFuBaoAccountActivity alipay = start(AddZhiFuBaoAccountActivity.class, toAlipay);
		alipay.findViewById(R.id.btn_right1).performClick();
		assertEquals("支付宝账号不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) alipay.findViewById(R.id.et_alipay_account)).setText("13800000001");
		((EditText) alipay.findViewById(R.id.et_alipay_name)).setText("王房东");
		saved(alipay);
		// Only this result is fed back to the list screen. With code 100 the list reloads and then
		// holds the first account, the card and this one.
		shadowOf(accounts).receiveResult(toAlipay, 100, null);
		waitFor(() -> list.getCount() == 3);

		// Finds the card row by paytype "3"; if several rows matched, the last one would be kept.
		int card = -1;
		for (int i = 0; i < list.getCount(); i++) {
			if ("3".equals(((AccountListInfo) list.getItem(i)).paytype)) {
				card = i;
			}
		}
		// Waiting for three child views makes getChildAt(i) line up with adapter position i, since
		// this list has no headers and all rows fit.
		waitFor(() -> lv.getChildCount() == 3);
		View cardRow = lv.getChildAt(card);
		// Of 6222001234567890, only the last four digits are shown after the mask.
		assertEquals("****7890", ((TextView) cardRow.findViewById(R.id.tv_show_number)).getText().toString());
		cardRow.findViewById(R.id.ll_account_number).performLongClick();
		Dialog menu = ShadowDialog.getLatestDialog();
		assertEquals("设为默认", ((TextView) menu.findViewById(R.id.textview1)).getText().toString());
		menu.findViewById(R.id.textview1).performClick();
		final int c = card;
		// Both the toast and the item's defaultType are awaited, because the item changes only
		// after the list reloads.
		waitFor(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast())
				&& "1".equals(((AccountListInfo) list.getItem(c)).defaultType));
		// A fresh row view from the adapter must show the default marker for the card.
		assertEquals(View.VISIBLE, list.getView(card, null, lv).findViewById(R.id.iv_default_pic).getVisibility());

		// the former default account can now be deleted
		int old = -1;
		for (int i = 0; i < list.getCount(); i++) {
			// 70001 is the account that was there before anything was added.
			if ("70001".equals(((AccountListInfo) list.getItem(i)).recAccountID)) {
				old = i;
			}
		}
		final int o = old;
		// The list may still be rebuilding after the default change, so the row view is awaited
		// before it is long-pressed.
		waitFor(() -> lv.getChildAt(o) != null);
		lv.getChildAt(old).findViewById(R.id.ll_account_number).performLongClick();
		menu = ShadowDialog.getLatestDialog();
		assertEquals("删除", ((TextView) menu.findViewById(R.id.textview2)).getText().toString());
		menu.findViewById(R.id.textview2).performClick();
		// Deleting leaves two rows: the card and the second added account.
		waitFor(() -> list.getCount() == 2);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
	}
}
