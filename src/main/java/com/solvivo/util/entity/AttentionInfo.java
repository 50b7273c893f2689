/*
 * A Serializable holder of four public text fields, with no behaviour.
 */
package com.solvivo.util.entity;

import java.io.Serializable;

public class AttentionInfo implements Serializable{

	private static final long serialVersionUID = -3689337682020920334L;
	public String projname;
	public String newcode;
	public String count;
	public String registdate;
}
