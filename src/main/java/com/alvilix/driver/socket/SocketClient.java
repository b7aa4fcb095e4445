/*
 * Wraps one TCP connection for request and reply exchange. A constructor connects, and sendMsg
 * writes a packet and then blocks in receiveData until a reply arrives. closeSocket ends the
 * connection. A reply is a 4-byte header, whose first two bytes give the body length big-endian,
 * followed by that many body bytes; any I/O failure is printed and gives null.
 */
package com.alvilix.driver.socket;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;

public class SocketClient {
	/**
	 * Each SocketClient has its own socket.
	 */
	Socket client;
	DataInputStream input;
	DataOutputStream output;
	/**
	 * Reused for each reply, while data is replaced by a new array each time.
	 */
	private byte[] header = new byte[4];
	private byte[] data;

	public SocketClient(String site, int port) throws IOException {
		try {
			client = new Socket(site, port);
		} catch (UnknownHostException e) {
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Connects to a fixed built-in host and port, and prints and rethrows failures as the other
	 * constructor does.
	 */
	public SocketClient() throws IOException {
		 try {
			 client = new Socket("203.0.113.34", 9994);
			} catch (UnknownHostException e) {
			  e.printStackTrace();
			  throw e;
			} catch (IOException e) {
			  e.printStackTrace();
			  throw e;
		}
	}

	public byte[] sendMsg(byte[] packet) {
		try {
			  // receiveData reads from the input set here, so it needs a prior sendMsg.
			  output = new DataOutputStream(client.getOutputStream());
			  input = new DataInputStream(client.getInputStream());
			    
			  output.write(packet);
			  output.flush();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		return receiveData();
	}

	public void closeSocket() {
		try {
			client.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public byte[] receiveData() {
		for (int i = 0; i < header.length; i++) {
			try {
				// A failed read is printed and ends the reply with null, as a failed send does.
				header[i] = input.readByte();
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}

		// A header starting 00 05 gives a body of 5 bytes, and the largest possible body is 65535
		// bytes.
		int length = parseShort(header, 0);
		// Throws NumberFormatException unless header bytes 2-3 decode to a decimal number.
		Integer.parseInt(new String(header, 2, 2));

		data = new byte[length];
		for (int i = 0; i < length; i++) {
			try {
				data[i] = input.readByte();
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}

		return data;
	}

	private int parseShort(byte[] src, int offset) {
		return ((src[offset] & 0xff) << 8) | ((src[offset + 1] & 0xff));
	}
	
}
