/*
 * Finds a verification code in an SMS and offers it in a dialog on FindPwdSendSMS. parse() returns
 * an SmsCodeResult holding the code and the message with that code highlighted, and showResult()
 * puts that message in an LLSmsAlertDialog whose confirm button is handled by
 * SmsFillConfirmListener.
 */
package com.zenbevio.secure.activity;

import android.content.DialogInterface;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import com.zenbevio.secure.sms.SmsCodeParser;
import com.zenbevio.secure.sms.SmsCodeResult;
import com.zenbevio.secure.util.CommonUtils;
import com.zenbevio.secure.widget.LLSmsAlertDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class FindPwdSmsListener implements SmsCodeParser {
    final FindPwdSendSMS sms;

    FindPwdSmsListener(final FindPwdSendSMS sms) {
        this.sms = sms;
    }

    /**
     * The code is wrapped in a green font tag at every place CommonUtils.replaceAll finds it, and
     * the text is then parsed as HTML for display.
     */
    private Spanned highlightKeyword(final String source, final String key) {
        return Html.fromHtml(CommonUtils.replaceAll(source, key, "<font color='#64c900'>"
                + key + "</font>"));
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.zenbevio.secure.sms.SmsCodeParser#parse(java.lang.String)
     */
    @Override
    public SmsCodeResult parse(final String source) {
        final SmsCodeResult result = new SmsCodeResult();

        String RgContent = "[0-9]{6}";
        String code = "";
        final Pattern p = Pattern.compile(RgContent);
        final Matcher m = p.matcher(source);
        boolean retVal = false;
        // The loop keeps only the last six-digit match: "123456 then 789012" gives 789012. In a
        // run of eight digits only the first six form a match.
        while (m.find()) { // 取最后一个六位数字
            code = m.group();
        }

        // If no match was found, found is false and code and message keep SmsCodeResult's
        // defaults.
        if (TextUtils.isEmpty(code)) {
            retVal = false;
        } else {
            result.code = code;
            result.message = highlightKeyword(source, code);
            retVal = true;
        }

        result.found = retVal;
        return result;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.zenbevio.secure.sms.SmsCodeParser#showResult(com.zenbevio.secure.sms.SmsCodeResult)
     */
    @Override
    public void showResult(final SmsCodeResult msg) {
        final LLSmsAlertDialog builder = new LLSmsAlertDialog(sms);
        builder.setTitle("\u63d0\u793a");
        builder.setIcon(0);
        builder.setMessageIcon(0);
        // msg.message is only set when parse() found a code, so this dialog expects a result whose
        // found flag is true.
        builder.setMessage(msg.message);
        builder.setButton(DialogInterface.BUTTON_POSITIVE, "\u786e\u5b9a",
                new SmsFillConfirmListener(this, msg));
        builder.show();
    }
}
