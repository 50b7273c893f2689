/*
 * Holds one house picture's id, url, cover flag and upload state; picID starts as "0" until it is
 * set.
 */
package com.solvivo.travel.entity;

import java.io.Serializable;

public class HousePicDetail implements Serializable {
    public String picID = "0";// 图片ID，默认为“0”
    public String url;
    public String sd;
    public String isCover;
    public int UploadState;//图片上传状态

}
