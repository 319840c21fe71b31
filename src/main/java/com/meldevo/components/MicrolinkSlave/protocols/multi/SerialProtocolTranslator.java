/*
 * Serial-port variant of the multi-protocol translator. It takes the base set of sub-translators
 * and puts a MicroLink translator in slot 2, built without a resource loader. Each time the list
 * of comm parameters is requested, it first scans serial-port lock files and deletes those whose
 * recorded process no longer appears in ps output, then reports "SerialPort" as its single
 * parameter. Start and stop monitoring simply pass through to the base class.
 */
package com.meldevo.components.MicrolinkSlave.protocols.multi;

import com.meldevo.components.AgentHSM.IAgentHsm;
import com.meldevo.components.MicrolinkSlave.Interfaces.ICommParameters;
import com.meldevo.components.MicrolinkSlave.Interfaces.IDeviceIdentity;
import com.meldevo.components.MicrolinkSlave.Interfaces.IProtocolTranslatorClient;
import com.meldevo.components.MicrolinkSlave.protocols.microlink.MicroLinkProtocolTranslator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

final public class SerialProtocolTranslator extends BaseMultiProtocolTranslator
{
	
	private static final Logger theLogger = LogManager.getLogger(SerialProtocolTranslator.class);
	
	public SerialProtocolTranslator(
			IProtocolTranslatorClient clientRef,
			Object theMutex,
			Map<String, Serializable> theUsageMap,
			IAgentHsm theAgentHsm)
	{
		super(clientRef, theMutex, theUsageMap, theAgentHsm);
		
	}
	
	
	@Override
	protected ISubprotocolTranslator[] initSupportedPTs()
	{
		ISubprotocolTranslator[] ret = super.initSupportedPTs();
		// Slot 2 of the array from the base class is overwritten. A null resource loader is
		// passed, unlike the USB variant, which passes its own.
		ret[2] = new MicroLinkProtocolTranslator(
				this,
				theMutex,
				null,
				theMicrolinkUsageMap,
				theAgentHsm
				);
		return ret;
	}
	

	@Override
        public String[] getCommParameterList()
	{
			// Runs on every call, so stale lock files are gone before a caller lists the serial
			// parameter and tries to open a port.
			cleanupLocksOnSuseLinux();
            return new String[] { "SerialPort" };
	}
	
	/* removes serial port lock files whose owning process is no longer running */
	private void cleanupLocksOnSuseLinux() {
		// When the lock directory does not exist the scan is skipped entirely, so systems without
		// it pay no cost.
		if (!new File("/var/spool/locks").exists()) {
			return;
		}
		
		// Probes the lock files for ttyS0 through ttyS99; missing files are skipped with continue.
		for (int i=0; i < 100; i++) {
			FileInputStream fis = null;
			InputStream is = null;
			try {
				String file = "/var/spool/locks/LCK..ttyS" + i;
				File lockfile = new File(file);
				
				if (!lockfile.exists()) {
					continue;
				}
				
				byte[] buff = new byte[(int)lockfile.length()];
				fis = new FileInputStream(lockfile);
				fis.read(buff);
				String pidString = new String(buff);
				// Keeps only the digits, so a lock file holding "  4711\n" becomes "4711", ready
				// to pass as the argument to ps.
				pidString = pidString.replaceAll("[^0-9]+", "");
				
				
				// ps lists the process only while it is alive. When the PID is absent from the
				// captured output, the lock is treated as orphaned and deleted.
				Process p = Runtime.getRuntime().exec(new String[] {"ps", pidString});
				is = p.getInputStream();
				
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// Reads ps stdout byte by byte until end of stream, which also waits for the
				// process to finish writing.
				int waste = is.read();
				while (waste != -1) {
					baos.write(waste);
					waste = is.read();
				}
				String stdout = new String(baos.toByteArray());
				
				if (!stdout.contains(pidString)) {
					lockfile.delete();
				}
				
				
			} catch (Exception e) {
				// Any failure for one port is logged at debug level and the loop moves on to the
				// next port number.
				theLogger.debug(e);
			} finally {
				try {
					// Both streams are closed in finally, even when a read or exec fails, and
					// close errors are ignored.
					if (fis != null) {
						fis.close();
					}
				} catch (IOException e1) { }
				
				try {
					if (is != null) {
						is.close();
					}
				} catch (IOException e1) { }
			}
		}
	}
	
        
        
    @Override
    public void startMonitoring(ICommParameters theCommParameters, IDeviceIdentity theDeviceIdentity)
    {
        super.startMonitoring( theCommParameters, theDeviceIdentity );
    }
    
        
	@Override
	public void stopMonitoring()
	{
            super.stopMonitoring();
	}
}
