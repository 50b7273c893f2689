/*
 * Serializable holder for a reply's result and message with title, content and desc.
 */
package com.solvivo.util.entity;

import java.io.Serializable;

public class Punishment implements Serializable{

	private static final long serialVersionUID = 350954527188831321L;
	public String result,message;
	public String title, content, desc;

}
