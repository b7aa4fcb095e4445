/*
 * Builds request packets: a 24-byte header followed by a body of UTF-8 fields. The public
 * makePacket turns the Vector into an array. The array overload then has the two-argument overload
 * build the header, encodes the fields, writes the body length into header bytes 1-2 and appends
 * the body. Header layout: byte 0 is 1, bytes 1-2 the length, 3-13 the phone number, 14-17 fixed
 * ASCII text, 18-21 the service code and 22-23 zero.
 */
package com.alvilix.driver.socket;

import java.io.ByteArrayOutputStream;
import java.util.Vector;

public class IoUtility {
	private static byte SEPARATOR = 3;
	private static byte[] packetHeader;

	private static byte[] makePacket(String service, String mobile) {
		byte[] byBuf;
		// The header is built on each call, so the phone bytes are this call's mobile.
		packetHeader = new byte[24];
		packetHeader[0] = 0;
		// Bytes 0-2 are left for the packet type and the body length, so the phone number starts
		// at 3.
		int nPos = 3;

		// Phone Number설정
		int nIndex = 0;
		// Exactly 11 bytes are copied: a longer mobile is cut off, and a shorter one throws
		// ArrayIndexOutOfBoundsException.
		int PhoneLength = 11;
		byBuf = mobile.getBytes();

		while (nIndex < PhoneLength) {
			packetHeader[ nPos++ ] = byBuf[ nIndex++ ];
		}

		byBuf = "A1".getBytes();
		nIndex = 0;
		while (nIndex < byBuf.length) {
			packetHeader[ nPos++ ] = byBuf[ nIndex++ ];
		}

		// Only the first two bytes, '6' and '.', are stored, at positions 16-17.
		byte[] byShort = "6.5".getBytes();
		packetHeader[ nPos++ ] = byShort[ 0 ];
		packetHeader[ nPos++ ] = byShort[ 1 ];

		// Service 설정
		byBuf = service.getBytes();
		// service must give at least four bytes, and only the first four are used, so "AB12X"
		// stores AB12.
		packetHeader[ 18 ] = byBuf[ 0 ];
		packetHeader[ 19 ] = byBuf[ 1 ];
		packetHeader[ 20 ] = byBuf[ 2 ];
		packetHeader[ 21 ] = byBuf[ 3 ];
		packetHeader[ 22 ] = 0;
		packetHeader[ 23 ] = 0;


		// Packet type 설정
		packetHeader[ 0 ] = 1;
		packetHeader[ 1 ] = 0;
		packetHeader[ 2 ] = 0;

		return packetHeader;
	}

	private static byte[] makePacket(String service, String[] data, String mobile){
		byte[] header = makePacket(service, mobile);
		// Each field is UTF-8 followed by SEPARATOR: ["ab","c"] gives 61 62 03 63 03.
		byte[] dataByte = stringArrayToByteArray(data, SEPARATOR);
		// This writes into the header; only the low 16 bits are kept.
		setShort(dataByte.length, header, 1);  // set data length
		int packetLen = header.length + dataByte.length;


		byte[] packet = new byte[packetLen];

		System.arraycopy(header, 0, packet, 0, header.length);
		System.arraycopy(dataByte, 0, packet, header.length, dataByte.length);

		return packet;
	}

	public static byte[] makePacket(String service, Vector<String> data, String mobile){
		String[] stringData = convertVectorToStringArray(data);
		return makePacket(service, stringData, mobile);
	}

	private static byte[] stringArrayToByteArray(String[] data, byte separator){
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] byData = null;

		try{
			for(int i=0; i<data.length; i++){
				out.write(data[i].getBytes("UTF-8"));
				out.write(separator);
			}

			byData = out.toByteArray();
		}catch(Exception e) {

		}finally{
			try{
				if(out!=null) out.close();
			}catch(Exception e2){}
		}

		return byData;
	}

	private static String[] convertVectorToStringArray(Vector<String> data) {
		String[] stringArray = new String[data.size()];
		for(int i=0; i<stringArray.length; i++){
			stringArray[i] = data.elementAt(i);
		}

		return stringArray;
	}

	 /**
	  * Big-endian: 300 (0x012C) puts 0x01 at offset and 0x2C at offset+1.
	  */
	 private static void setShort(int s, byte[] dest, int offset){
		 dest[offset+1] = (byte)(s & 0xff);
		 dest[offset+0] = (byte)((s >>> 8) & 0xff);
	 }

}
