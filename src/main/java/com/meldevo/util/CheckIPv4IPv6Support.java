package com.meldevo.util;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A class to check if IPv4 and IPv6 is supported on the backend.
 */
public class CheckIPv4IPv6Support {

	private static Logger logger = LogManager.getLogger(CheckIPv4IPv6Support.class);

	// An Array that will hold both IPv4 and IPv6 address from the DNS query.
	private static InetAddress[] ipAddresses = null;

	/**
	 * Flags only ever change from false to true.
	 */
	private static boolean ipv6 = false;
	private static boolean ipv4 = false;

	/**
	 * Method to check if IPv6 support is present on the linux box or not.
	 * 
	 * @return true if IPv6 is supported; false otherwise.
	 */
	public static boolean isIPv6Supported() {
		checkHostIpAddresses();
		return (ipv6);
	}

	/**
	 * Method to check if IPv4 support is present on the linux box or not.
	 * 
	 * @return true if IPv4 is supported; false otherwise.
	 */
	public static boolean isIPv4Supported() {
		checkHostIpAddresses();
		return (ipv4);
	}

	/**
	 * Check the Host IP Address from the DNS server and update the ipv6, ipv4
	 * boolean values respectively.
	 */
	private static void checkHostIpAddresses() {
		// The lookup runs once; later calls reuse the cached flags. If it throws, ipAddresses
		// stays null, both flags keep their current values and the next call retries.
		if (ipAddresses == null) {
			try {
				InetAddress host = InetAddress.getLocalHost();
				// Resolving the host name returns every address of both families, so a dual-stack
				// host sets both flags.
				ipAddresses = InetAddress.getAllByName(host.getHostName());
				System.out.println();
				for (int i = 0; i < ipAddresses.length; ++i) {
					logger.debug("IP Address = " + ipAddresses[i].toString());
					if (ipAddresses[i] instanceof Inet6Address) {
						ipv6 = true;
					}
					if (ipAddresses[i] instanceof Inet4Address) {
						ipv4 = true;
					}
				}
			} catch (UnknownHostException e) {
				e.printStackTrace();
			}
		}
	}
}
