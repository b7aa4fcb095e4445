/*
 * Tests the driver's socket layer without Android: IoUtility.makePacket's byte layout, and
 * SocketClient.sendMsg against loopback ServerSocket threads that read a request and write a
 * scripted reply. The replies show the framing sendMsg reads. It expects a two-byte big-endian
 * body length, then a two-character numeric status, then that many body bytes. A reply cut short
 * gives null, and a non-numeric status throws NumberFormatException.
 */
package com.alvilix.driver;

import static org.junit.Assert.*;

import com.alvilix.driver.socket.IoUtility;
import com.alvilix.driver.socket.SocketClient;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

/** IoUtility's packet layout and SocketClient's reply parsing, against a local ServerSocket. */
public class SocketTest {
	@Test
	public void packetLayoutCarriesEachCallsPhone() {
		byte[] p = IoUtility.makePacket("SITE", new Vector<>(Arrays.asList("ab", "位")), "13800000001");
		// The header is 24 bytes: byte 1, a two-byte big-endian body length (here 7), then 21
		// characters. Those are the phone, A16., the command cut to four characters and zero
		// padding. Each body field is followed by byte 3, so 2 + 1 + 3 + 1 = 7 bytes, the
		// character taking three.
		assertEquals(24 + 7, p.length);
		assertArrayEquals(new byte[] {1, 0, 7}, Arrays.copyOf(p, 3));
		assertEquals("13800000001A16.SITE\0\0", new String(p, 3, 21));
		assertArrayEquals(new byte[] {'a', 'b', 3, (byte) 0xE4, (byte) 0xBD, (byte) 0x8D, 3}, Arrays.copyOfRange(p, 24, 31));

		char[] body = new char[299];
		Arrays.fill(body, 'x');
		// 299 characters plus the terminator make 300 = 0x012C, so the length bytes are 1 and
		// 0x2C. The command GPSX1 is cut to GPSX.
		byte[] q = IoUtility.makePacket("GPSX1", new Vector<>(Arrays.asList(new String(body))), "13900000002");
		assertEquals(24 + 300, q.length);
		assertArrayEquals(new byte[] {1, 1, 0x2C}, Arrays.copyOf(q, 3));
		assertEquals("13900000002A16.GPSX\0\0", new String(q, 3, 21));
		// Index 24 + 300 - 1 = 323 is the last byte, the terminator of the only field.
		assertEquals(3, q[323]);

		byte[] e = IoUtility.makePacket("SITE", new Vector<String>(), "13800000001");
		// With no fields the length is 0, so the empty packet must equal the first header with its
		// low length byte zeroed; the high byte was already 0.
		p[2] = 0;
		assertArrayEquals(Arrays.copyOf(p, 24), e);
	}

	/** Accepts one client, reads its 3-byte packet, answers and closes. */
	private static Thread answer(ServerSocket server, byte[] reply) {
		Thread t = new Thread(() -> {
			try (Socket s = server.accept()) {
				// Reads exactly the 3 bytes every test sends before replying.
				new DataInputStream(s.getInputStream()).readFully(new byte[3]);
				s.getOutputStream().write(reply);
			} catch (Exception ignored) {
			}
		});
		t.start();
		return t;
	}

	@Test(timeout = 10000)
	public void eachClientKeepsItsConnectionAndFailuresGiveNoReply() throws Exception {
		InetAddress lo = InetAddress.getByName("127.0.0.1");
		int port;
		// Port 0 lets the system pick free loopback ports with a backlog of 1. a's port is kept to
		// check that connecting fails once the servers are closed.
		try (ServerSocket a = new ServerSocket(0, 1, lo); ServerSocket b = new ServerSocket(0, 1, lo)) {
			port = a.getLocalPort();
			// a announces 2 body bytes after status 00 and sends them. b announces 5 but sends
			// only one before closing.
			Thread ta = answer(a, new byte[] {0, 2, '0', '0', 'A', 'A'});
			Thread tb = answer(b, new byte[] {0, 5, '0', '0', 'B'}); // the connection closes mid-reply
			SocketClient ca = new SocketClient("127.0.0.1", a.getLocalPort());
			SocketClient cb = new SocketClient("127.0.0.1", b.getLocalPort());
			// Both clients connect before either sends, and each reply must come from its own
			// server, so each client keeps its own socket.
			assertArrayEquals(new byte[] {'A', 'A'}, ca.sendMsg(new byte[] {1, 2, 3}));
			// A reply shorter than its announced length gives null, not an exception.
			assertNull(cb.sendMsg(new byte[] {1, 2, 3}));
			ca.closeSocket();
			cb.closeSocket();
			ta.join();
			tb.join();
		}
		// Both servers closed with the try block, so the constructor itself fails with IOException
		// when connecting to a's old port.
		assertThrows(IOException.class, () -> new SocketClient("127.0.0.1", port));
	}

	@Test(timeout = 10000)
	public void replyParsing() throws Exception {
		// 300 bytes need both length bytes, 0x01 and 0x2C, so a length read from one byte only
		// would fail.
		byte[] body = new byte[300];
		for (int i = 0; i < body.length; i++)
			body[i] = (byte) i;
		byte[] sent = {1, 2, 3};
		byte[][] got = new byte[3][3];
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			Thread t = new Thread(() -> {
				try (Socket s = server.accept()) {
					DataInputStream in = new DataInputStream(s.getInputStream());
					OutputStream out = s.getOutputStream();
					// Three replies: 300 body bytes with status 00, an empty body with status 01,
					// and a status of letters.
					byte[][] replies = {{1, 0x2C, '0', '0'}, {0, 0, '0', '1'}, {0, 2, 'O', 'K', 'x', 'y'}};
					for (int i = 0; i < 3; i++) {
						// Each request is read in full before its reply, so the three sendMsg
						// calls are answered in order on one connection.
						in.readFully(got[i]);
						out.write(replies[i]);
						if (i == 0)
							out.write(body);
					}
					// Blocks until the client closes, keeping the socket open until closeSocket
					// runs.
					in.read();
				} catch (Exception ignored) {
				}
			});
			t.start();
			SocketClient c = new SocketClient("127.0.0.1", server.getLocalPort());
			assertArrayEquals(body, c.sendMsg(sent));
			// Status 01 still returns the body, here of length 0.
			assertEquals(0, c.sendMsg(sent).length);
			assertThrows(NumberFormatException.class, () -> c.sendMsg(sent));
			c.closeSocket();
			t.join();
		}
		// Each recorded request must equal sent, so sendMsg writes the given bytes unchanged.
		for (byte[] g : got)
			assertArrayEquals(sent, g);
	}
}
