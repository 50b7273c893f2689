/*
 * Describes one card logo download for BankCardAdapter, carrying the card so onLoaded can key the
 * bitmap by its agreement number. Unlike BankLogoRequest, the checksum is passed in by the caller,
 * which takes it from the cache manager by bank code and card type.
 */
package com.zenbevio.secure.bankcard;

import com.zenbevio.secure.domain.BankCard;
import com.zenbevio.secure.util.BitmapRequest;

class CardLogoRequest extends BitmapRequest {
    public String bankCode;
    public String iconMd5;
    public String logoUrl;
    public BankCard card;
    final BankCardAdapter adapter;

    public CardLogoRequest(BankCardAdapter a, BankCard c, String url, String iconMD5) {
        adapter = a;
        card = c;
        bankCode = c.getBank_code();
        logoUrl = url;
        iconMd5 = iconMD5;
    }

    public String getBankCode() {
        return bankCode;
    }

    @Override
    public boolean isCacheable() {
        return true;
    }

    @Override
    public String getUrl() {
        return logoUrl;
    }

    @Override
    public String getChecksum() {
        return iconMd5;
    }

}
