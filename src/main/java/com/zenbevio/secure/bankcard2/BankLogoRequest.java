/*
 * Describes one bank logo fetch for BitmapLoader: the URL to load, caching turned on, and the icon
 * checksum. BankCardPanel.onLoaded joins getBankCode and getChecksum to match the result to the
 * logo view's tag.
 */
package com.zenbevio.secure.bankcard2;

import com.zenbevio.secure.domain.BankCardItem;
import com.zenbevio.secure.util.BitmapRequest;

class BankLogoRequest extends BitmapRequest {
    public BankCardItem bankItem;
    public String bankCode, logoUrl, iconMd5;
    final BasePanel panel;
    
    public BankLogoRequest(BasePanel panel, BankCardItem item, String url) {
        this.panel=panel;
        bankItem = item;
        bankCode = item.bankcode;
        logoUrl = url;
        iconMd5 = item.icon_md5;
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
