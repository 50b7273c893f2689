/*
 * Holds only the result and message strings of an owner review call.
 */
package com.solvivo.travel.entity;

//房东评价
public class PJfanddong
{
	public String result;
	public String message;
}
