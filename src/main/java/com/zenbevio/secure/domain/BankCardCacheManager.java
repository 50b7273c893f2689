/*
 * Keeps the bank list for one merchant in memory and in a JSON file under the app cache directory.
 * loadCache should run first: it sets the merchant and reads the file, and getCacheVersion then
 * reports the cached version. When a reply carries a bank_list, checkNeedupdateCache replaces both
 * the memory copy and the file if the version changed. The query methods search only the in-memory
 * list, so they find nothing until one of those two calls has filled it.
 */
package com.zenbevio.secure.domain;

import android.content.Context;
import android.text.TextUtils;

import com.zenbevio.secure.util.JsonUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 银行列表缓存：按商户保存在缓存目录，初始化时带上版本号，服务端有新版本时才下发列表
 */
public class BankCardCacheManager {

    /**
     * One instance per process; get ignores the context it is passed on later calls.
     */
    private static BankCardCacheManager instance;

    private final Context context;
    private String partner = "";
    private String version = "";
    private final List<JSONObject> banks = new ArrayList<JSONObject>();

    private BankCardCacheManager(Context context) {
        // Keeps the application context, so the singleton does not hold on to the first activity
        // that asked for it.
        this.context = context.getApplicationContext();
    }

    public static synchronized BankCardCacheManager get(Context context) {
        if (instance == null) {
            instance = new BankCardCacheManager(context);
        }
        return instance;
    }

    private File cacheFile(String oid_partner) {
        // For example, merchant P1 gives the file banklist_P1.json.
        return new File(context.getCacheDir(), "banklist_" + oid_partner + ".json");
    }

    /**
     * 读取商户的银行列表缓存
     */
    public void loadCache(String oid_partner) {
        // State is reset before reading, so a missing file or an IOException leaves an empty list
        // and an empty version for this merchant.
        partner = oid_partner == null ? "" : oid_partner;
        version = "";
        banks.clear();
        File file = cacheFile(partner);
        if (!file.exists()) {
            return;
        }
        try {
            FileInputStream in = new FileInputStream(file);
            byte[] data = new byte[(int) file.length()];
            try {
                int read = 0;
                // read can return fewer bytes than asked for, so it loops until the buffer is full
                // or the stream ends.
                while (read < data.length) {
                    int n = in.read(data, read, data.length - read);
                    if (n < 0) {
                        break;
                    }
                    read += n;
                }
            } finally {
                in.close();
            }
            // The bytes are decoded as UTF-8, matching how checkNeedupdateCache writes them.
            load(JsonUtil.parse(new String(data, "UTF-8")));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void load(JSONObject bankList) {
        version = JsonUtil.getString(bankList, "version");
        banks.clear();
        // A null object or a missing "banks" array leaves the list empty.
        JSONArray array = bankList == null ? null : bankList.optJSONArray("banks");
        for (int i = 0; array != null && i < array.length(); i++) {
            banks.add(array.optJSONObject(i));
        }
    }

    public String getCacheVersion() {
        return version;
    }

    /**
     * 服务端下发了新版本的银行列表时替换缓存
     */
    public void checkNeedupdateCache(String oid_traderno, JSONObject bank_list) {
        if (bank_list == null || bank_list.optJSONArray("banks") == null) {
            return;
        }
        String version = JsonUtil.getString(bank_list, "version");
        // The same version and a non-empty list mean there is nothing to do. An empty list is
        // refilled even when the versions match.
        if (version.equals(this.version) && !banks.isEmpty()) {
            return;
        }
        load(bank_list);
        // Written under the trader number when one is given, and otherwise under the merchant from
        // the last loadCache.
        String owner = TextUtils.isEmpty(oid_traderno) ? partner : oid_traderno;
        File file = cacheFile(owner);
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(bank_list.toString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // The memory copy has already been replaced. Only the file is removed, so a
            // half-written file is not read back by the next loadCache.
            file.delete();
        }
    }

    /**
     * Returns the first entry with this bank code; a null cardType matches any card type.
     */
    private JSONObject find(String bankcode, String cardType) {
        for (JSONObject bank : banks) {
            if (JsonUtil.getString(bank, "bankcode").equals(bankcode)
                    && (cardType == null || JsonUtil.getString(bank, "card_type").equals(cardType))) {
                return bank;
            }
        }
        return null;
    }

    private static BankCardItem toItem(JSONObject bank) {
        BankCardItem item = new BankCardItem();
        item.bankcode = JsonUtil.getString(bank, "bankcode");
        item.bankname = JsonUtil.getString(bank, "bankname");
        item.card_type = JsonUtil.getString(bank, "card_type");
        item.icon_md5 = JsonUtil.getString(bank, "icon_md5");
        return item;
    }

    public BankCardItem queryBankCardItem(String bankcode, String cardType) {
        JSONObject bank = find(bankcode, cardType);
        // null when the bank is not in the list.
        return bank == null ? null : toItem(bank);
    }

    /**
     * 银行参数：第2位 开户姓名，第6位 CVV2，第7位 有效期，第8位 短信验证码
     */
    public String getBankPara(String bankcode, String cardType) {
        return JsonUtil.getString(find(bankcode, cardType), "bank_para");
    }

    public String getIconMD5(String bankcode, String cardType) {
        return JsonUtil.getString(find(bankcode, cardType), "icon_md5");
    }

    public String getLogoUrlByCode(String bankcode) {
        // Matches on bank code alone, so the first entry of either card type supplies the URL.
        return JsonUtil.getString(find(bankcode, null), "logo_url");
    }

    /**
     * 内置的银行图标，没有时返回 0
     */
    public int getLogoByCode(String bankcode) {
        if (TextUtils.isEmpty(bankcode)) {
            return 0;
        }
        // getIdentifier returns 0 when no drawable has that name; for example, code "XYZ" looks up
        // ll_stand_bank_xyz.
        return context.getResources().getIdentifier("ll_stand_bank_" + bankcode.toLowerCase(),
                "drawable", context.getPackageName());
    }

    private List<BankCardItem> listOf(String cardType) {
        List<BankCardItem> list = new ArrayList<BankCardItem>();
        for (JSONObject bank : banks) {
            // Card type "0" is debit and "1" is credit, as the two methods below pass. Each call
            // builds a new list.
            if (JsonUtil.getString(bank, "card_type").equals(cardType)) {
                list.add(toItem(bank));
            }
        }
        return list;
    }

    public List<BankCardItem> getDebitList() {
        return listOf("0");
    }

    public List<BankCardItem> getCreditList() {
        return listOf("1");
    }
}
