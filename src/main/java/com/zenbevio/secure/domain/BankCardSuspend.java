/*
 * Keeps, in a static set, the bank and card-type pairs that init marked as suspended, and answers
 * lookups against that set. Both methods lock the class, so a lookup never sees a set that is half
 * rebuilt.
 */
package com.zenbevio.secure.domain;

import com.zenbevio.secure.util.JsonUtil;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 暂停服务的银行（初始化时随 bank_list 下发）
 */
public class BankCardSuspend {

    private static final Set<String> suspended = new HashSet<String>();

    public static synchronized void init(JSONObject bank_list) {
        // Each call replaces the previous set; a null bank_list or a missing "suspend" array
        // leaves the set empty.
        suspended.clear();
        JSONArray array = bank_list == null ? null : bank_list.optJSONArray("suspend");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject bank = array.optJSONObject(i);
            // The key is the bank code, an underscore and the card type. For example, code X with
            // type 1 gives "X_1", which isSuspend builds the same way.
            suspended.add(JsonUtil.getString(bank, "bankcode") + "_" + JsonUtil.getString(bank, "card_type"));
        }
    }

    public static synchronized boolean isSuspend(String bankcode, String cardType) {
        return suspended.contains(bankcode + "_" + cardType);
    }
}
