/*
 * Base for app tests: each test instance gets a fresh Host, and a stub server starts before each
 * test. Afterwards the host shuts down before the server stops.
 */
package com.xy.aliguli.app;

import org.junit.After;
import org.junit.Before;

import stubserver.StubServer;

/**
 * A test of the app against the stand-in backend: the server starts before each test (before the test's own
 * set-up) and, after it, the host shuts the app down, then the server stops.
 */
public abstract class WithServer {

	protected final Host host = new Host();
	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		server = Host.startServer();
	}

	@After
	public void tearDown() throws Exception {
		host.shutdown();
		server.stop();
	}
}
