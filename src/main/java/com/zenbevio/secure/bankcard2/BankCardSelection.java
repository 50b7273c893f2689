/*
 * Value pair carried in handler messages: the chosen bank item, possibly null, and the card
 * number.
 */
package com.zenbevio.secure.bankcard2;

import com.zenbevio.secure.domain.BankCardItem;

public class BankCardSelection {
    public BankCardItem item;
    public String cardNo;
    
    BankCardSelection(BankCardItem item, String cardNo) {
        this.item = item;
        this.cardNo = cardNo;
    }
}
