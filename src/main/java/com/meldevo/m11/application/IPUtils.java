/*
 * Finds this machine's network addresses and names from the interfaces reported by
 * NetworkInterface and from the JDK's local host lookup. getLocalhostAddresses builds the list of
 * usable non-loopback addresses, which isValidAddress, getLocalhostAddressCount and the host name
 * methods reuse. getLocalhostAddress and the name methods fall back on that list and on
 * getLoopbackAddress when the normal lookup fails or yields only a loopback address or a
 * "localhost" name. The methods are static and keep no state beyond the logger, so each call
 * re-reads the interfaces.
 */
package com.meldevo.m11.application;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class stores various tools for IP address
 * 
 *
 */

public class IPUtils {

	private static final Logger logger = LogManager.getLogger(IPUtils.class);

	/**
	 * getHostName and getHostFQDN match this case-insensitively as a prefix, so
	 * "localhost.localdomain" also counts.
	 */
	public static final String LOCALHOST_NAME = "localhost";
	public static final String LOCALHOST_IP = "127.0.0.1";
	public static final String IPV6_LOOPBACK = "0:0:0:0:0:0:0:1";
	public static final String IPV6_LOOPBACK_SHORT = "::1";
	
	@SuppressWarnings("unchecked")
	public static InetAddress getLoopbackAddress() {
		InetAddress loopback = null;
		
		try {
			// Find localhost
			Enumeration<NetworkInterface> e = NetworkInterface.getNetworkInterfaces();
			// There is no break after a hit, so with several IPv4 loopback addresses the last one
			// enumerated is returned; IPv6 loopback addresses are never chosen.
			while (e.hasMoreElements()) {
				NetworkInterface n = e.nextElement();
				if(n.isLoopback()) {
					Enumeration<InetAddress> ee = n.getInetAddresses();
					while (ee.hasMoreElements()) {
						InetAddress i = ee.nextElement();
						if(i.isLoopbackAddress() && i instanceof Inet4Address) {
							loopback = i;
						}
					}
				}
			}	
		}
		catch(SocketException se) {
			// A SocketException ends the scan and is only logged; whatever was found before it is
			// returned, which may be null.
			logger.error(se);
		}
			
		if(loopback != null) {
			logger.debug("getLoopbackAddress() - returning " + loopback.getHostAddress());
		}
		else {
			logger.debug("getLoopbackAddress() - failed to find loopback address");
		}
		return loopback;
	}
	
	public static boolean isValidAddress(String ip_address) {
        if (ip_address != null) {
            ip_address = ip_address.trim();
        }
        logger.debug("Checking if " + ip_address + " is a valid localhost address.");

        boolean result = false;

        // Null or blank input is rejected without querying the interfaces.
        if(ip_address != null && !ip_address.isEmpty()) {
            List<InetAddress> ip_list = getLocalhostAddresses();

            for(InetAddress ip: ip_list) {
                String start_ip = ip.getHostAddress();

                if (start_ip.equalsIgnoreCase(ip_address)) {
                    result = true;
                    logger.debug(ip_address + " matches " + start_ip);
                    break;
                }
                logger.debug(ip_address + " does not match " + start_ip);
            }
        }

        if (result) {
            logger.debug(ip_address + " is a valid localhost address.");
        }
        else {
            logger.debug(ip_address + " is not a valid localhost address.");
        }

        return result;
    }
	
	public static InetAddress getLocalhostAddress() {
		InetAddress local = null;
		
		// Find localhost address
		try {
			local = InetAddress.getLocalHost();
		}
		catch (UnknownHostException uhe) {
			// Fallback order when the host name cannot be resolved: the first usable non-loopback
			// address, else the IPv4 loopback, else null.
			Vector<InetAddress> ips = getLocalhostAddresses(true);
			
			if(ips.isEmpty()) {
				local = getLoopbackAddress();
			}
			else {
				local = ips.firstElement();
			}
		}
		
		if(local != null) {
			logger.debug("getLocalhostAddress() - returning " + local.getHostAddress());
		}
		else {
			logger.debug("getLocalhostAddress() - failed to find local host address.");
		}
		return local;
	}

    public static InetAddress getBroadcastAddress(InetAddress address) {
        InetAddress broadcast = null;

        try {
            for(Enumeration<NetworkInterface> e = NetworkInterface.getNetworkInterfaces(); e.hasMoreElements();) {
                NetworkInterface n = e.nextElement();
                // The break leaves only the inner loop, so the remaining interfaces are still
                // scanned. The result is null when no interface owns the address or the matching
                // entry has no broadcast address, as with IPv6.
                for(InterfaceAddress ii : n.getInterfaceAddresses()) {
                    if (ii.getAddress().equals(address)) {
                        broadcast = ii.getBroadcast();
                        break;
                    }
                }
            }
        }
        catch(SocketException se) {
            logger.error(se);
        }

        return broadcast;
    }
	
	/**
	 * Get a list of all localhost addresses. (All non-loopback
	 * IPs that are assigned to the system).
	 * 
	 * @return all IP addresses.
	 */
	@SuppressWarnings("unchecked")
	public static Vector<InetAddress> getLocalhostAddresses() {
		return getLocalhostAddresses(true);
	}
	public static Vector<InetAddress> getLocalhostAddresses(boolean includeIPv6) {
		Vector<InetAddress> ips = new Vector<InetAddress>();
		
		try {
			Enumeration<NetworkInterface> e = NetworkInterface.getNetworkInterfaces();
			while (e.hasMoreElements()) {
				NetworkInterface n = e.nextElement();
				// Interfaces that are down, loopback or virtual are skipped entirely; addresses on
				// the remaining interfaces are still filtered one by one below.
				if(!n.isLoopback() && !n.isVirtual() && n.isUp()) {
					Enumeration<InetAddress> ee = n.getInetAddresses();
					while (ee.hasMoreElements()) {
						InetAddress i = ee.nextElement();
						if ( (i instanceof Inet6Address && !includeIPv6) // Skip if IPv6 not needed.
							|| i.isAnyLocalAddress() || i.isLoopbackAddress() // Skip if loopback or ANY address.
						   ) {
							// don't add.
						}
						else {
							logger.debug("Adding " + i.getHostAddress() + " to ip set.");
							// Addresses are kept in enumeration order, which decides what
							// firstElement returns in the callers.
							ips.add(i);
						}
					}
				}
			}
		}
		catch (SocketException se) {
			logger.error(se);
		}
		
		return ips;
	}
	
	public static String getHostName() {
		InetAddress localhost = getLocalhostAddress();
		assert(localhost != null);
		
		String localName = localhost.getHostName();
		
		if(localName.toLowerCase().startsWith(LOCALHOST_NAME)) {
			if(localhost.isLoopbackAddress()) {
				Vector<InetAddress> ips = getLocalhostAddresses(true);
				
				if(ips.isEmpty()) {
					localName = localhost.getHostAddress();
				}
				else {
					localName = ips.firstElement().getHostAddress();
				}
			}
			else {
				localName = localhost.getHostAddress();
			}
		}
		
		return localName;
	}

	public static String getHostFQDN() {
		InetAddress localhost = getLocalhostAddress();
		assert(localhost != null);
		
		String localName = localhost.getCanonicalHostName();
		
		// Applies the same substitution as getHostName, but a canonical name ending in
		// ".localdomain" also triggers it; for example, "myhost.localdomain" becomes its IP text.
		if(localName.toLowerCase().startsWith(LOCALHOST_NAME) || localName.toLowerCase().endsWith(".localdomain")) {
			if(localhost.isLoopbackAddress()) {
				Vector<InetAddress> ips = getLocalhostAddresses(true);
				
				if(ips.isEmpty()) {
					localName = localhost.getHostAddress();
				}
				else {
					localName = ips.firstElement().getHostAddress();
				}
			}
			else {
				localName = localhost.getHostAddress();
			}
		}
		
		return localName;
	}
	
	public static int getLocalhostAddressCount() {
		// IPv6 addresses are counted too, because the no-argument overload passes true.
		int count = getLocalhostAddresses().size();
		
		logger.debug("getLocalhostAddressCount() - returning " + count);
		return count;
	}
}
