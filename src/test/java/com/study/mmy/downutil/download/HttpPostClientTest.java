/*
 * Checks, under Robolectric, that posting a one-field form to a locally started stub server
 * returns a body containing the expected domain line.
 */
package com.study.mmy.downutil.download;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HttpPostClientTest {

	@Test
	public void postsTheFormAndReturnsTheBody() throws Exception {
		// The value from StubServer.start() is used as the port in the loopback URL.
		String body = HttpPostClient.getInstance().post("http://127.0.0.1:" + StubServer.start() + "/whois.php",
				new String[] { "u" }, new String[] { "example.com" });
		// Passing the body as the assertion message prints the whole response when the check
		// fails.
		assertTrue(body, body.contains("Domain Name: example.com"));
	}
}
