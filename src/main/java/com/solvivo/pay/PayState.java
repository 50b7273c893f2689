/*
 * Maps Alipay resultStatus codes to messages; get returns null for any code not listed.
 */
package com.solvivo.pay;

import java.util.HashMap;
import java.util.Map;

public class PayState {
	/** 支付宝返回的resultStatus对应的提示 */
	public static final Map<String, String> ali_map = new HashMap<String, String>();
	static {
		ali_map.put("9000", "支付成功");
		ali_map.put("6001", "支付未完成");
	}
}
