package com.solvivo.travel.entity;

import java.io.Serializable;

public class HouseState implements Serializable {

    /**
     * Status codes arrive as strings, so compare them with equals, not as numbers.
     */
    public String ischeck;//审核状态  1:成功   2:未审核    3:审核未通过


    public String isshelves;//上下架状态 1:上架   2:下架


    public String xiaoqu;


    public String city;


    public String sBedRoomNum;//n者  1room    or  两者都有

    /**
     * Zero here means one room, not none.
     */
    public String bedroomnum;//1-5间卧室 0 : 1room  2:2room  3:3room ...

    public String rooms;//1-5间厅

    public String dayprice;


    public String housepublishplan;//1:已实现   0:未实现


    public String publishtime;//发布时间  


    public String housestate;//房源状态  1:已发布   0:未发布


    public String housepic;


    public String houseid;


    public String housetitle;


}
