package com.zenbevio.secure.util;

import java.util.Comparator;

import org.apache.http.NameValuePair;

class ParamComparator implements Comparator<Object> {

	public int compare(NameValuePair o1, NameValuePair o2) {
		NameValuePair i1 =  o1;
		NameValuePair i2 = o2;
		return i1.getName().compareToIgnoreCase(i2.getName());
	}

	@Override
	public int compare(Object o1, Object o2) {
		return compare((NameValuePair)o1 , (NameValuePair)o2);
	}

}
