/*
 * A second IM client on a raw socket. The constructor connects to the stub IM port, starts a
 * daemon reader that splits the stream at "$$" into got, then logs in and waits for the server's
 * login reply. Tests send raw commands and wait for replies by prefix while Host runs, so the app
 * keeps working while the peer waits.
 */
package com.xy.aliguli.app.voice;

import com.xy.aliguli.app.Host;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A second carer's phone on the IM link, as a raw socket speaking the app's framing: it sends
 * "cmd$...$$" and a newline, and reads replies that end in "$$".
 */
class ImPeer implements Closeable {

	final String user;
	/**
	 * The reader thread appends to it while the test thread reads it; iterating needs its lock, as
	 * all takes.
	 */
	final List<String> got = Collections.synchronizedList(new ArrayList<String>());
	private final Socket socket;

	ImPeer(String user, Host host) throws IOException {
		this.user = user;
		// The port comes from the stub.im.port system property, or 9988 when it is unset.
		socket = new Socket("127.0.0.1", Integer.getInteger("stub.im.port", 9988));
		Thread reader = new Thread(new Runnable() {
			public void run() {
				read();
			}
		});
		reader.setDaemon(true);
		// Started before the login is sent, so the reply cannot be missed; as a daemon it does not
		// keep the JVM alive.
		reader.start();
		send("login$" + System.currentTimeMillis() + "$" + user + "$USERTYPE=0$PHONETYPE=peer$$");
		await("login$", host);
	}

	void send(String message) throws IOException {
		OutputStream out = socket.getOutputStream();
		out.write((message + "\n").getBytes("UTF-8"));
		out.flush();
	}

	/** The first message received that starts with the prefix, after running the host until one is there. */
	String await(final String prefix, Host host) {
		host.until(new Host.Condition() {
			public boolean met() {
				return find(prefix) != null;
			}
		}, 15000);
		return find(prefix);
	}

	List<String> all(String prefix) {
		List<String> list = new ArrayList<String>();
		synchronized (got) {
			for (String message : got) {
				if (message.startsWith(prefix)) {
					list.add(message);
				}
			}
		}
		return list;
	}

	String find(String prefix) {
		List<String> list = all(prefix);
		// The earliest match in arrival order.
		return list.isEmpty() ? null : list.get(0);
	}

	private void read() {
		StringBuilder text = new StringBuilder();
		byte[] buf = new byte[4096];
		try {
			InputStream in = socket.getInputStream();
			int n;
			while ((n = in.read(buf)) != -1) {
				text.append(new String(buf, 0, n, "UTF-8"));
				int end;
				// Takes every complete message in the buffer and drops its "$$"; a trailing
				// partial one waits for more bytes, e.g. "a$$b" adds "a" and keeps "b".
				while ((end = text.indexOf("$$")) >= 0) {
					got.add(text.substring(0, end));
					text.delete(0, end + 2);
				}
			}
		} catch (IOException closed) {
			// the test ended the link
		}
	}

	public void close() throws IOException {
		// Closing the socket ends the reader's blocking read, and with it the reader thread.
		socket.close();
	}
}
