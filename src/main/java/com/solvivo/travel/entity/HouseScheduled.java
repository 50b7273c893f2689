package com.solvivo.travel.entity;

import java.io.Serializable;

public class HouseScheduled implements Serializable {
    /**
     * Fixed serial id; changing it stops older serialized instances from loading.
     */
    private static final long serialVersionUID = 1L;
    public String houseid;//房源id
    /**
     * All amounts are strings and must be parsed before any arithmetic.
     */
    public String cost;//客户端计算的客户需要付的金额
    public String margin;//保证金,计算方式：如果设置了保证金，为实际的金额,如果没有设置保证金，则显示为订单总金额   
    /**
     * Example: an amount of 600 with a 30% ratio gives 180.
     */
    public String punishment;//定金，为实际的金额*房东设置的定金比例
    public String punishmentnew;//实际支付的定金，为实际的金额*系统固定的定金比例
    public String cashpledge;//押金，为实际的金额*房东设置的押金比例
    public String otherpay;//其他费用，为实际的金额*房东设置的其他费用比例
    public String increase;//周末加价+节假日加价+长住加价，只是预订的房间的条件下
    public String orderfee;//订单手续费，按系统设置的手续费比例
    public String specialprice;//特殊日期加价，只在预订的房间的条件下
    public String intime;//入住日期
    public String outtime;//离店日期
    public String username;//房主姓名
    public String telephone;//房主电话
    public String taoshu;//要预定的房间数
    public String result;//success:预订成功，failed:预订失败(此房源不支持双12优惠)
    public String message;//result返回success时，结果如下：  
    //message为“预订失败！应付金额与实付不符，请重新订房”， 因为双12优惠需要一个付费的过程，付费成功后如果有空房，才会出现“预订成功”
    public String telephonecheck;//手机号码是否认证，1：已认证，0：未认证  
    public String mailcheck;//邮箱是否认证，1：已认证，0：未认证
    public String guide;//fy_state字段值
    public String dayprice;//民宿工作日常规价格
    public String weekprice;//民宿周末价格
    public String cleanprice;//民宿清洁费用
    public String weekcost;//周末特殊日期加价
    public String weekcashpledge;//周末押金
    /**
     * Held as text, so compare codes as strings; "0" means no promotion.
     */
    public String promotiontypeid;//优惠类型ID，1：限时优惠，2：双12优惠，3：民宿新年促销，4：民宿清明节促销,5:周末特价 6:双十一 7:新年 8:新春 9:情人节 10:清明节 11:五一 12:端午 13:中秋 14:期房看房优惠 为0表示没有优惠
    public String fanpromotionprice;//房返现促销价格
}
