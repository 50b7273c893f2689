/*
 * Routes messages to the main payment screen by their what code: 1 shows a card selection, 2
 * selects a card, and 4 submits a card payment.
 */
package com.zenbevio.secure.activity;

import android.os.Handler;
import android.os.Message;

import com.zenbevio.secure.bankcard2.BankCardSelection;
import com.zenbevio.secure.domain.BankCard;

class PayMainHandler extends Handler
{
    final PayMain main;
    
    PayMainHandler(PayMain payMain)
    {
        main = payMain;
    }
    
    @Override
    public void handleMessage(Message msg)
    {
        // Other codes are ignored here. Each case casts obj to the type it expects and skips null,
        // so an object of another type would throw ClassCastException.
        switch (msg.what)
        {
            case 1:
                BankCardSelection obj = (BankCardSelection) msg.obj;
                if (obj != null)
                {
                    main.showCardSelection(obj.item, obj.cardNo);
                }
                break;
            case 2:
                BankCardSelection selection = (BankCardSelection) msg.obj;
                if (selection != null)
                {
                    main.selectCard(selection.item, selection.cardNo);
                }
                break;
            
            case 4:
                BankCard bankCard = (BankCard) msg.obj;
                if (bankCard != null)
                {
                    main.submitCardPay(bankCard);
                }
                break;
        }
        // The base handleMessage runs after every message, whatever its code.
        super.handleMessage(msg);
    }
}
