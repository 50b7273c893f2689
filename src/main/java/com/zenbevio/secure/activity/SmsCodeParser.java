/*
 * Reads an incoming SMS for the payment screen and offers its code when the message fits this
 * payment. parse accepts the last six-digit run only if the text also holds the card's last four
 * digits and the order amount. onMatched then shows a dialog whose confirm button fills in the
 * code and submits it.
 */
package com.zenbevio.secure.activity;

import android.content.DialogInterface;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import com.zenbevio.secure.sms.SmsCallback;
import com.zenbevio.secure.sms.SmsResult;
import com.zenbevio.secure.util.CommonUtils;
import com.zenbevio.secure.util.JsonUtil;
import com.zenbevio.secure.widget.LLSmsAlertDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class SmsCodeParser implements SmsCallback {
	final PaySendSMS sendSms;

	SmsCodeParser(PaySendSMS paysendsms) {
		sendSms = paysendsms;
	}

	// Marks the code in green and the amount in red
	private Spanned highlight(String text, String code, String amount) {
		String codeMarked = CommonUtils.replaceAll(text, code, (new StringBuilder())
				.append("<font color='#64c900'>").append(code).append("</font>")
				.toString());
		String amountMarked = CommonUtils.replaceAll(codeMarked, amount, (new StringBuilder())
				.append("<font color='#f03535'>").append(amount).append("</font>")
				.toString());
		// The whole marked string is parsed as HTML, so any markup already in the SMS text is
		// interpreted as well.
		return Html.fromHtml(amountMarked);
	}

	@Override
	public SmsResult parse(String sms) {
		String amount = JsonUtil.getString(sendSms.getInitData(), "money_order");
		String cardTail = CommonUtils.lastFour(sendSms.payCardReq.getCard_no());
		SmsResult result = new SmsResult();
		String code = "";
		// The loop keeps the last match, so "123456 then 654321" gives 654321. A run like 12345678
		// gives 123456, because find resumes after each match.
		Matcher matcher = Pattern.compile("[0-9]{6}").matcher(sms);
		do {
			if (!matcher.find())
				break;
			code = matcher.group();
		} while (true);
		// A message is rejected when no code is found, the card tail is absent, or the amount text
		// is absent.
		if (TextUtils.isEmpty(code))
			result.matched = false;
		else if (sms.indexOf(cardTail) == -1)
			result.matched = false;
		else if (sms.indexOf(amount) == -1)
			result.matched = false;
		else {
			result.code = code;
			result.text = highlight(sms, code, amount);
			result.matched = true;
		}
		return result;
	}

	@Override
	public void onMatched(SmsResult result) {
		LLSmsAlertDialog llsmsalertdialog = new LLSmsAlertDialog(sendSms);
		llsmsalertdialog.setTitle("提示");
		llsmsalertdialog.setIcon(0);
		llsmsalertdialog.setMessageIcon(0);
		llsmsalertdialog.setMessage(result.text);
		// Confirming passes the parsed result to the fill listener, which writes the code and
		// submits it.
		llsmsalertdialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new SmsFillClickListener(this, result));
		llsmsalertdialog.show();
	}
}
