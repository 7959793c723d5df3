/*
 * Captures standard output around SecurePassword.main. It checks that with -i the printed value
 * differs from the input and that Utilities.decryptString turns it back into the input. It also
 * checks that a bare argument throws IllegalArgumentException.
 */
package com.zalralix.gatorbulk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import COM.AldeNo.Interfaces.Utilities;

/** The SecurePassword command: its printed value decrypts back to the input. */
public class SecurePasswordTest {

	@Test
	public void printsTheEncryptedValue() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		// Restoring the old stream in finally keeps later output uncaptured even if main throws;
		// trim drops the line ending.
		System.setOut(new PrintStream(out, true));
		try {
			SecurePassword.main(new String[] { "-i", "s3cret" });
		} finally {
			System.setOut(stdout);
		}
		String printed = out.toString().trim();
		assertNotEquals("s3cret", printed);
		assertEquals("s3cret", Utilities.decryptString(printed));
	}

	@Test(expected = IllegalArgumentException.class)
	public void refusesOtherArguments() {
		SecurePassword.main(new String[] { "s3cret" });
	}
}
