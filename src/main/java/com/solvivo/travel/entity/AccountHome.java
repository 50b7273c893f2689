/*
 * Plain holder for an account summary: two input amounts, a result status, three counts, an
 * available amount and an error message. Every field is a public String that starts null, so
 * numeric values must be parsed by whoever reads them.
 */
package com.solvivo.travel.entity;

/*
    <fxmoney>输入人民币金额</fxmoney>
    <redmoney>输入宾馆或者机票红包金额</redmoney>
    <result>返回状态
        <fdordercount>返回房东可确认订单量</fdordercount>
        <zukordercount>返回租客待支付订单量</zukordercount>
        <djqcount>返回可用代金券张数</djqcount>
        <money>返回可用余额金额	</money>
    </result>
    <message>错误信息</message>

 */
@SuppressWarnings("serial")
public class AccountHome {			
	
	public String fxmoney;
	
	public String redmoney;
	
	public String result;
	
	public String fdordercount;
	
	public String zukordercount;
	
	public String djqcount;
		
	public String money;
	
	public String message;

}
