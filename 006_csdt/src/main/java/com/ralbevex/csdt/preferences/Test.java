/*
 * Checks a connection to a server by pinging it with a base URL and credentials, then shows or
 * reports the result. Call test() first: it stores the Echo reply that report(), success() and
 * ticket() read, and those methods throw NullPointerException on a null echo.
 */
package com.ralbevex.csdt.preferences;

import com.ralbevex.csdt.exceptions.ServerAccessException;
import com.ralbevex.csdt.server.ServerAccess;
import com.ralbevex.csdt.valueobject.service.Echo;
import com.ralbevex.csdt.widgets.ConnectionFeedbackDialog;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.widgets.Shell;

public class Test {

	private Echo echo;

	public static Test create() {
		return new Test();
	}

	private Test() {
	}

	private Echo ping(final String baseUrl, final String username, final String password) {
		try {
			this.echo = ServerAccess.INSTANCE.ping(baseUrl, username, password).entity();
		} catch (ServerAccessException cause) {
			this.echo = Echo.failed();
			this.echo.message(
				StringUtils.defaultIfEmpty(
					cause.getCause().getMessage(), 
					"Connection to WebCenter Sites failed!"
				)
			);
		}
		return this.echo;
	}

	/**
	 * Returns this, so calls can be chained, e.g. create().test(url, user, pass).report(shell).
	 */
	public Test test(final String baseUrl, final String username, final String password) {
		ping(baseUrl, username, password);
		return this;
	}

	public Test report(final Shell shell) {
		report(shell, echo);
		return this;
	}

	private void report(final Shell shell, final Echo echo) {
		ConnectionFeedbackDialog.show(shell, echo.success(), echo.message());
	}
	
	public boolean success() {
		return echo.success();
	}
	
	public String ticket() {
		return echo.ticket();
	}

}
