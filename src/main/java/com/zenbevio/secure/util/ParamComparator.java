/*
 * Orders name/value pairs by name ignoring case; the Object overload casts, so other types throw
 * ClassCastException.
 */
package com.zenbevio.secure.util;

import java.util.Comparator;

import org.apache.http.NameValuePair;

class ParamComparator implements Comparator<Object> {

	public int compare(NameValuePair o1, NameValuePair o2) {
		return o1.getName().compareToIgnoreCase(o2.getName());
	}

	@Override
	public int compare(Object o1, Object o2) {
		return compare((NameValuePair)o1 , (NameValuePair)o2);
	}

}
