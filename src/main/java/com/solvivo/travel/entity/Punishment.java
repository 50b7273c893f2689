/*
 * Serializable bean of public strings: title, policy, content and description text, plus result
 * and message.
 */
package com.solvivo.travel.entity;

import java.io.Serializable;

public class Punishment implements Serializable {

	private static final long serialVersionUID = 350954527188831321L;
	public String title;
	public String policy;
	public String content;
	public String desc;
	public String result;
	public String message;
}
