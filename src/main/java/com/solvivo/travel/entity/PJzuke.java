/*
 * Holds only the result and message strings of a tenant review call.
 */
package com.solvivo.travel.entity;

//租客评价
public class PJzuke
{
	public String result;
	public String message;
}
