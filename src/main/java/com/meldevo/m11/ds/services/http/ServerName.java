/*
 * Works out this machine's short host name once and hands it out through getName. getInstance
 * creates the single instance on its first call, and the constructor runs initialize. initialize
 * takes the local host address, or scans the network interfaces when that lookup fails. The name
 * never changes after construction and stays "*" when no address is found.
 */
package com.meldevo.m11.ds.services.http;

import com.meldevo.m11.arch.ObjectId;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The OID of this requirement <b>004</b>.
 * 
 */
public class ServerName {
	private static final String		kUniqueOid				= "4";
	public static final ObjectId	kOid					= new ObjectId( Group.kOid + "." + kUniqueOid );

	private static final Logger		logger					= LogManager.getLogger(ServerName.class);

	private static ServerName		theInstance				= null;

	private String serverName = null;
	
	
	/**
	 * Default Constructor
	 */
	protected ServerName() {
		initialize();
	}
	
	/**
	 * Get the Singleton instance
	 * @return the shared instance
	 */
	public static synchronized ServerName getInstance() {
		if( theInstance == null ) {
			theInstance = new ServerName();
		}
		
		return theInstance;
	}

	private synchronized void initialize(){
		// This default survives only when neither the local host lookup nor the interface scan
		// yields an address.
		serverName = "*";

		InetAddress localAddress = null;
		try {
		    localAddress = InetAddress.getLocalHost();
		} catch (UnknownHostException uhe) {
			
			logger.trace("UnknownHostException", uhe);
			// fall back to scanning the network interfaces, preferring non-loopback addresses
			try {
				Enumeration<NetworkInterface> enon = NetworkInterface.getNetworkInterfaces();
				while (enon.hasMoreElements()) {
					NetworkInterface intf = enon.nextElement();
					Enumeration<InetAddress> enip = intf.getInetAddresses();
					InetAddress ip = null;
					while (enip.hasMoreElements()) {
						ip = enip.nextElement();
						// Each non-loopback address overwrites the one before, so the last one met
						// across all interfaces wins.
						if (!ip.isLoopbackAddress())
							localAddress = ip;
					}
					// If nothing is chosen after an interface, that interface's last address is
					// taken even if it is loopback, or null if it had none.
					if (localAddress == null) {
						logger.trace("Use the loopback if there is one"+ip);
						localAddress = ip;
					}
				}
			} catch (SocketException se) {
				logger.trace("getName SocketException:", se);
			}

		}
		if(localAddress != null) {
			logger.trace("Using localhost");
			String ip = localAddress.getHostAddress();
			serverName = localAddress.getHostName();

			if(!ip.equalsIgnoreCase(serverName)){
				int dotPos = serverName.indexOf(".");
				if(dotPos > 0)
					serverName = serverName.substring(0,dotPos);
			}

			logger.trace("Using localhost done "+serverName); 

		}
	}
	
	public String getName() {
		return serverName;
	}

}
