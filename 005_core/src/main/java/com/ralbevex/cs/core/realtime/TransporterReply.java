/*
 * The answer of one remote system to a command a DataTransporter sent it.
 */
package com.ralbevex.cs.core.realtime;

public class TransporterReply {
	private final String target;
	private final String response;
	private final int errno;

	public TransporterReply(String target, String response, int errno) {
		this.target = target;
		this.response = response;
		this.errno = errno;
	}

	/** @return the remote system that answered */
	public String getTarget() {
		return target;
	}

	public String getResponse() {
		return response;
	}

	/** @return 0 on success, negative on failure */
	public int getErrno() {
		return errno;
	}

	@Override
	public String toString() {
		return target + " (" + errno + "): " + response;
	}
}
