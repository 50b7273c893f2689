/*
 * Finds a verification code in SMS text and offers it in a dialog on the find-password screen.
 * parse() builds an SmsCodeResult with the code and a highlighted copy of the message, and
 * showResult() shows that message with a confirm button whose SmsCodeDialogClick copies the code
 * into smsCodeEdit.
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

class FindPasswdSmsListener implements SmsCodeParser {
    final PayFindPayPasswd passwd;

    FindPasswdSmsListener(final PayFindPayPasswd passwd) {
        this.passwd = passwd;
    }

    /**
     * Wraps each occurrence of key, as replaced by CommonUtils.replaceAll, in a green font tag and
     * parses the whole string as HTML, so the code stands out in the dialog text.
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
        // Each find() overwrites code, so the last match wins: in "ref 123456 code 654321" code
        // ends as 654321. A longer run of digits such as "12345678" yields only 123456, because
        // matching resumes after it.
        while (m.find()) { // 取最后一个六位数字
            code = m.group();
        }

        // With no match found stays false and code and message are not set, so they keep
        // SmsCodeResult's defaults.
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
        final LLSmsAlertDialog builder = new LLSmsAlertDialog(passwd);
        builder.setTitle("\u63d0\u793a");
        builder.setIcon(0);
        builder.setMessageIcon(0);
        // message is only filled in by parse() when a code was found, so this should be called
        // with results whose found flag is true.
        builder.setMessage(msg.message);
        builder.setButton(DialogInterface.BUTTON_POSITIVE, "\u786e\u5b9a",
                new SmsCodeDialogClick(this, msg));
        builder.show();
    }
}
