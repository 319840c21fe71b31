package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.SimpleSignalingPowerSource;

import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Exceptions.DeviceOpenException;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Interfaces.IAdapterPowerSource;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Interfaces.IUPSDetector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This is the SimpleSignalingUPSDetector detector for UPS devices that support Simple Signaling.
 */
public class SimpleSignalingUPSDetector implements Runnable, IUPSDetector {
    private static final Logger       theLogger       = LogManager.getLogger(SimpleSignalingUPSDetector.class);

    private SimpleSignalingUPSCommunicator  theUPSCommunicator;
    private IAdapterPowerSource       theIPowerSource;
    private Thread                    thisThread;

    public SimpleSignalingUPSDetector(SimpleSignalingUPSCommunicator theUPSCommunicator) {
        theLogger.entry(theUPSCommunicator);

        this.theUPSCommunicator = theUPSCommunicator;

        theLogger.exit();
    }

    /**
     * Starts the device detection thread.
     * Failure to open the device will not result in an exception, but will
     * prevent successful detection.
     */
    @Override
    public void start(IAdapterPowerSource aPowerSource) {
        theLogger.entry();

        // Only one instance of this thread should exist.
        synchronized (this) {
            try {
                while (thisThread != null) {
                    wait();
                }
            } catch (InterruptedException e) {
                return;
            }

            theIPowerSource = aPowerSource;
            thisThread = new Thread(this, getClass().toString());
            thisThread.start();
        }

        theLogger.exit();
    }

    @Override
    public synchronized void stop() {
        theLogger.entry();

        theUPSCommunicator.closeDevice();

        theLogger.info("Device detection stopped.");

        theLogger.exit();
    }

    /**
     * This method runs as its own thread.
     * This thread will attempt to open a device that it has been
     * configured to look out for.
     * If successful then the thread will terminate with a successful result.
     */
    @Override
    public void run() {
        theLogger.entry();

        try {
            // Brief pause before detection.
            Thread.sleep(10);
        } catch (InterruptedException e1) {}

        theUPSCommunicator.reset();
        if (!theUPSCommunicator.isDeviceOpen()) {
            try {
                theUPSCommunicator.openDevice();
                theLogger.debug("Device detection succeeded.");

                theIPowerSource.deviceDetected();
            } catch (DeviceOpenException e3) {
                theLogger.error("Failed to Open device: " + e3.getMessage());
            }
        }
        synchronized (this) { thisThread = null; notifyAll(); }

        theLogger.exit();
    }
}
