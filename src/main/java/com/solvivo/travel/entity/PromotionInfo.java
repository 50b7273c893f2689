/*
 * Serializable promotion entry: its name, type, redirect url, expiry and creation times, and push
 * task id, all as strings.
 */
package com.solvivo.travel.entity;

import java.io.Serializable;

public class PromotionInfo implements Serializable{
    private static final long serialVersionUID = 1L;

    public String name;

    public String type;

    public String redirecturl;

    public String expiretime;

    public String createtime;

    public String pushtaskid;

}
