/*
 * Describes one bank logo download for BankItemAdapter. The URL comes from the caller, while the
 * code and checksum are read from the item's bankcode and icon_md5 fields. Results are marked
 * cacheable, and the checksum also forms half of the view tag.
 */
package com.zenbevio.secure.bankcard;

import com.zenbevio.secure.domain.BankCardItem;
import com.zenbevio.secure.util.BitmapRequest;

class BankLogoRequest extends BitmapRequest {
    public String code;
    public String iconMd5;
    public String logoUrl;
    public BankCardItem item;
    final BankItemAdapter adapter;

    public BankLogoRequest(BankItemAdapter a, BankCardItem bc, String url) {
        adapter = a;
        item = bc;
        code = bc.bankcode;
        logoUrl = url;
        iconMd5 = bc.icon_md5;
    }

    public String getBankCode() {
        return code;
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
