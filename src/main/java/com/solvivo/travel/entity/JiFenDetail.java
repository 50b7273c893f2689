/*
 * One row of a points history: its time, the balance, how the points were earned, the amount and a
 * description, all as strings.
 */
package com.solvivo.travel.entity;

import java.io.Serializable;

public class JiFenDetail implements Serializable {
    private static final long serialVersionUID = 1L;
    public String datetime;//时间
    public String yue;//账号余额
    public String fangshi;//获取积分类型
    public String jifen;//积分
    public String content;//明细详情描述
}
