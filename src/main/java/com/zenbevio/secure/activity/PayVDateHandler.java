/*
 * Passes message code 4 with a non-null card to the PayVDate screen's card payment. Every other
 * code is dropped, and the base handler is never called.
 */
package com.zenbevio.secure.activity;

import android.os.Handler;
import android.os.Message;

import com.zenbevio.secure.domain.BankCard;

class PayVDateHandler extends Handler {

    final PayVDate payVDate;

	PayVDateHandler(PayVDate payVDate) {
		this.payVDate = payVDate;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what)
		{
			case 4:
				BankCard bankCard = (BankCard) msg.obj;
				if (bankCard != null)
				{
					payVDate.submitCardPay(bankCard);
				}
				break;
		}
	}
    
}
