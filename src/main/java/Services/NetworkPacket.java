/*
 * Packs a textual WWN into a fixed binary form with the address, port and type at fixed offsets.
 */
package Services;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class NetworkPacket {

	public static final int WWN_SIZE = 24;

	/**
	 * Encodes a WWN string "ip:port:type" in 24 bytes: the address as 16 bytes (an IPv4 address
	 * as ::ffff:a.b.c.d), then the port and the type as ints.
	 */
	public static byte[] convertWWNStringToByteArray(String wwn) {
		int typeAt = wwn.lastIndexOf(':');
		int portAt = wwn.lastIndexOf(':', typeAt - 1);
		byte[] address;
		try {
			address = InetAddress.getByName(wwn.substring(0, portAt)).getAddress();
		} catch (UnknownHostException e) {
			throw new IllegalArgumentException("not a WWN: " + wwn, e);
		}
		byte[] bytes = new byte[WWN_SIZE];
		// A 4-byte address gets 0xff at bytes 10 and 11 and is copied to bytes 12 to 15. A 16-byte
		// address fills bytes 0 to 15.
		if (address.length == 4) {
			bytes[10] = (byte) 0xff;
			bytes[11] = (byte) 0xff;
		}
		System.arraycopy(address, 0, bytes, 16 - address.length, address.length);
		NetworkToJavaConverter.intToByteArray(Integer.parseInt(wwn.substring(portAt + 1, typeAt)), bytes, 16);
		NetworkToJavaConverter.intToByteArray(Integer.parseInt(wwn.substring(typeAt + 1)), bytes, 20);
		return bytes;
	}
}
