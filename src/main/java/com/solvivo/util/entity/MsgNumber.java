/*
 * Serializable holder for a reply's result and message plus three more strings.
 */
package com.solvivo.util.entity;

import java.io.Serializable;

public class MsgNumber implements Serializable{

	private static final long serialVersionUID = 1L;
	public String result,message,phoney,phonel,phoned;

}
