package com.solvivo.travel.entity;

import java.io.Serializable;

/*  
 *   <Bank>
        <bankname>建设银行</bankname>
    </Bank>
    <Province>
        <provincesname>广东</provincesname>
    </Province>
    <City>
        <cityname>广州</cityname>
    </City>
    <Subbranch>
        <subbranchname>天河支行</subbranchname>
    </Subbranch>
 */
@SuppressWarnings("serial")
public class ChooseBankInfo implements Serializable{

	/**
	 * Each field comes from a different element above; the annotation hides the absent
	 * serialVersionUID, which changes with any field edit.
	 */
	public String bankname;

	public String provincesname;
	
	public String cityname;
	
	public String subbranchname;
}
