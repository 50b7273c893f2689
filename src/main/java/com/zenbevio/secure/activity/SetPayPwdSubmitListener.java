/*
 * Serves the refresh and submit buttons of the set-pay-password screen. Refresh just finishes the
 * screen. Submit checks the name, ID number and password in that order before sending the request.
 */
package com.zenbevio.secure.activity;

import android.view.View;
import android.widget.Toast;

import com.zenbevio.secure.util.FieldValidator;
import com.zenbevio.secure.util.IdCardValidator;

/**
 * 点击监听
 */
class SetPayPwdSubmitListener implements View.OnClickListener
{
    
    final SetPayPwd setPayPwd;
    
    SetPayPwdSubmitListener(SetPayPwd setpaypwd)
    {
        setPayPwd = setpaypwd;
    }
    
    public void onClick(View view)
    {
        if (view == setPayPwd.refreshButton)
        {
            setPayPwd.finish();
        }
        else if (view == setPayPwd.submitButton)
        {
            final String name = setPayPwd.nameInput.getText().toString();
            // Each check returns right after its own toast, so only the first bad field is
            // reported and no request is sent.
            if (!FieldValidator.isValidName(name))
            {
                Toast.makeText(setPayPwd, "请输入有效中文姓名!", Toast.LENGTH_LONG).show();
                return;
            }
            final String idNo = setPayPwd.idCardInput.getText().toString();
            if (!IdCardValidator.getInstance().isValid(idNo))
            {
                Toast.makeText(setPayPwd, "请输入有效身份证号!", Toast.LENGTH_LONG).show();
                return;
            }
            final String payPwd = setPayPwd.payPwdInput.getText().toString();
            // The password is validated by reading the field again, which yields the same text as
            // payPwd.
            if (!FieldValidator.isValidPayPassword(setPayPwd.payPwdInput.getText().toString()))
            {
                Toast.makeText(setPayPwd, "请输入有效支付密码!", Toast.LENGTH_LONG).show();
                return;
            }
            // The request carries the screen's bank card and the three values just checked.
            setPayPwd.requestSetPayPwd(setPayPwd.bankCard, name, idNo, payPwd);
        }
    }
}
