/*
 * Serializable description of a shop and its owner: logo, name, star level, info, picture,
 * position, services, address and review count, the owner's id, icon, name and call number, and a
 * result and message.
 */
package com.solvivo.travel.entity;

import java.io.Serializable;

public class MallBaseInfo implements Serializable{

	private static final long serialVersionUID = -9107290518375070401L;

	public String malllogo;

	public String fdid;

	public String mallname;

	public String fdicon;
 
	public String fdname;
	public String fd400call;

	public String mallstarlevel;

	public String mallinfo;

	public String mallpic;
	public String mallpostion;
	public String mallservers;
	
	public String malladdress;

	public String mallassesscount;

	public String result;

	public String message;

}
