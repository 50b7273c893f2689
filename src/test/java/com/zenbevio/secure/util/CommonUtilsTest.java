/*
 * Checks that CommonUtils.signParams MD5-signs the non-empty values, form-URL-encoded and in key
 * order, with sign_type=MD5 added and sign_key appended last, and that it writes the encoded
 * values back into the params.
 */
package com.zenbevio.secure.util;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {

    @Test
    public void signatureCoversSortedEncodedNonEmptyValues() throws Exception {
        JSONObject params = new JSONObject();
        params.put("transcode", "bankcard_pay");
        params.put("Acctname", "李 四");
        params.put("cvv2", "");
        params.put("bind_mob", "13900000002");

        CommonUtils.signParams(params, "key1");

        // cvv2 is absent because its value is empty, and "Acctname" comes before "bind_mob"
        // because uppercase letters sort before lowercase.
        String signed = "Acctname=%E6%9D%8E+%E5%9B%9B&bind_mob=13900000002&sign_type=MD5&transcode=bankcard_pay&sign_key=key1";
        assertEquals(new Md5Signer().sign(signed), params.getString("signature"));
        assertEquals("MD5", params.getString("sign_type"));
        assertEquals("%E6%9D%8E+%E5%9B%9B", params.getString("Acctname"));
    }
}
