/*
 * Unchecked exception for network failures; each constructor passes its message and cause straight
 * to RuntimeException.
 */
package com.solvivo.travel.base;

public class SolviVoNetException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public SolviVoNetException() {
	}

	public SolviVoNetException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public SolviVoNetException(String detailMessage) {
		super(detailMessage);
	}

	public SolviVoNetException(Throwable throwable) {
		super(throwable);
	}

}
