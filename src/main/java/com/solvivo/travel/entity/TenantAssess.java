/*
 * Tenant assessment bean: order and user ids, a recommend flag, a talktomastercanlook string,
 * three score strings (qjd, jltcd, zsgzd), and three fixed five-entry phrase tables for tidiness,
 * communication and rule keeping.
 */
package com.solvivo.travel.entity;

import java.io.Serializable;

/**
 * 租客评价信息
 *
 */
public class TenantAssess implements Serializable {
	public String orderid;
	public String userid;
	public boolean isrecommend;
	public String talktomastercanlook;
	public String qjd;
	public String jltcd;
	public String zsgzd;
	
	/**
	 * Each table holds five phrases running from worst to best, so an index from 0 to 4 picks one;
	 * for example, index 2 gives the middle, acceptable phrase.
	 */
	public String[] tidy = { "租客邋遢，房间弄的很脏，很难收拾", "租客不大爱干净，收拾有点费力", "马马虎虎，可以接受",
			"租客比较注重卫生，满意", "租客相当注重卫生，干净整洁，很满意" };
	public String[] communication = { "租客不太友好，容易与人起冲突", "租客不太友好，很少与人交流", "交流正常，可以接受", "租客交流流畅清楚，满意",
			"租客热情友好，交流很流畅，很满意" };
	public String[] rule = { "租客一点也不遵守，解释也不听", "租客不大遵守规则，强调了才遵守", "没怎么违规，还可以接受", "租客很规矩，满意",
			"租客相当规矩，一点不用我担心，非常满意" };

	/**
	 * Prints ids, the flag and the scores, but not the phrase tables.
	 */
	@Override
	public String toString() {
		return "TenantAssess [userid=" + userid + ", orderid=" + orderid + ", isrecommend=" + isrecommend
				+ ", talktomastercanlook=" + talktomastercanlook + ", qjd=" + qjd + ", jltcd=" + jltcd + ", zsgzd="
				+ zsgzd + "]";
	}
}
