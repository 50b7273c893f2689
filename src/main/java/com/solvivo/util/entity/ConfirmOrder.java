/*
 * A result record of five text fields with no declared serialVersionUID.
 */
package com.solvivo.util.entity;

import java.io.Serializable;

/**
 * With no serialVersionUID, the runtime derives one from the class shape, so adding or removing a
 * field breaks older serialized forms.
 */
public class ConfirmOrder implements Serializable{
	public String result;
	public String message;
	public String timelimit;
	public String isshanding;
	public String orderid;
}
