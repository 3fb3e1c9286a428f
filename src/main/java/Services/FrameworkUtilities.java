/*
 * Static helpers that walk the host's network interfaces. One returns the first non-loopback IPv4
 * address, one lists all of them, and one checks whether a given string matches any local address.
 * The last also records a host address in a static field, which it uses as a fallback match if
 * later scans find nothing.
 */
package Services;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;

public class FrameworkUtilities {

	public static final String LOOP_BACK_ADDRESS = "127.0.0.1";
	private static String HOST_IP_ADDRESS = "";

	public static String getLocalHostAddress() {

		try {

			Enumeration<NetworkInterface> networkInterfaces = NetworkInterface
					.getNetworkInterfaces();
			while (networkInterfaces.hasMoreElements()) {

				NetworkInterface networkInterface = networkInterfaces
						.nextElement();
				Enumeration<InetAddress> inetAddresses = networkInterface
						.getInetAddresses();

				while (inetAddresses.hasMoreElements()) {
					InetAddress address = inetAddresses.nextElement();
					if (address.isLoopbackAddress() == true) {
						continue;
					}
					if (!(address instanceof Inet4Address)) {
						continue;
					}
					return address.getHostAddress();
				}
			}
			// means no non local host address is found, then return loop back
			// address
			return LOOP_BACK_ADDRESS;
		} catch (Exception ex) {
			return null;
		}
	}

	public static ArrayList<String> getLocalHostAddressList() {

		ArrayList<String> list = new ArrayList<String>();
		try {

			Enumeration<NetworkInterface> networkInterfaces = NetworkInterface
					.getNetworkInterfaces();
			while (networkInterfaces.hasMoreElements()) {

				NetworkInterface networkInterface = networkInterfaces
						.nextElement();
				Enumeration<InetAddress> inetAddresses = networkInterface
						.getInetAddresses();

				while (inetAddresses.hasMoreElements()) {

					InetAddress address = inetAddresses.nextElement();
					if (address.isLoopbackAddress() == true) {
						continue;
					}
					if (!(address instanceof Inet4Address)) {
						continue;
					}

					list.add(address.getHostAddress());
				}
			}
		} catch (Exception ex) {
			list.add(LOOP_BACK_ADDRESS);
			return list;
		}
		if (list.size() == 0) {
			list.add(LOOP_BACK_ADDRESS);
		}
		return list;
	}

	/**
	 * Matches by exact string equality against every interface address of any family, including
	 * loopback addresses.
	 */
	public static boolean checkIfLocalAddress(String ipAddress) {

		try {

			Enumeration<NetworkInterface> networkInterfaces = NetworkInterface
					.getNetworkInterfaces();
			while (networkInterfaces.hasMoreElements()) {

				NetworkInterface networkInterface = networkInterfaces.nextElement();
				Enumeration<InetAddress> inetAddresses = networkInterface
						.getInetAddresses();

				while (inetAddresses.hasMoreElements()) {

					String localAddress = (inetAddresses.nextElement()).getHostAddress();
					if(localAddress.equals(LOOP_BACK_ADDRESS) == false) {
						HOST_IP_ADDRESS = localAddress;
					}
					if(localAddress.equals(ipAddress)) {
						return true;
					}
				}
			}
		}catch (Exception ex) {
		}

		// Fallback match against the remembered address, which can come from an earlier call if
		// this scan found no match; a null ipAddress yields false.
		if(HOST_IP_ADDRESS.equals(ipAddress)) {
			return true;
		}
		return false;

	}
}
