/*
 * Serializable reply carrying only a result, a message and content text.
 */
package com.solvivo.travel.entity;

import java.io.Serializable;

public class DreamResult implements Serializable{

	public String result;
	public String message;
	public String content;
}
