/*
 * Reply holder that ChatHttpApi.getTemCustomer fills from JSON, carrying command, message, return
 * code and a list of imusername and nickname pairs.
 */
package com.calderel.zxchat.entity;

import java.io.Serializable;
import java.util.List;

public class TemCustomerInfos  implements Serializable {
	private static final long serialVersionUID = 1L;
	public String command;
	public List<dataBeam> data;
	public String msg;
	public String ret_code;
	
	@Override
	public String toString() {
		// Prints command, msg and ret_code only; none of the data entries appear.
		return "TemCustomerInfos {command=" + command+", data={, {msg="+msg+", {ret_code="+ret_code+"}}";
	}
	public class dataBeam implements Serializable{
		public String imusername;
		public String nickname;
	}
}
