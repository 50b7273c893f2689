/*
 * Two text fields, with no declared serialVersionUID.
 */
package com.solvivo.util.entity;

import java.io.Serializable;

public class MessageForDetail implements Serializable {
	public String content;
	public String datetime;
}
