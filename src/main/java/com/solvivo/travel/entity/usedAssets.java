/*
 * Serializable used-asset record of tid, type, finish time and money, whose equality and hash code
 * depend on tid alone.
 */
package com.solvivo.travel.entity;

import java.io.Serializable;

public class usedAssets implements Serializable {

	private static final long serialVersionUID = -6283768123092277625L;
	public String tid;
	public String type;
	public String finishtime;
	public String money;
	
	/**
	 * Overload taking usedAssets directly; two records with the same tid count as equal whatever
	 * their type, time or money.
	 */
	public boolean equals(usedAssets c){
		if(tid.equals(c.tid))
			return true;
		else
			return false;
	}

	@Override
	public boolean equals(Object o){
		if(!(o instanceof usedAssets))
			return false;
		return equals((usedAssets) o);
	}

	@Override
	public int hashCode(){
		// A null tid hashes to 0; otherwise the tid's own hash is used, in line with equals
		// comparing tid only.
		return tid == null ? 0 : tid.hashCode();
	}
}
