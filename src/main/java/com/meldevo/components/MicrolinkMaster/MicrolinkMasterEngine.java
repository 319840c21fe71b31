/*
 * Acts as a MicroLink master toward a UPS reached through an adapter power source, and as a device
 * translator that serves rows of a DataBlob to a slave. On device detection it loads the master
 * and factory dictionaries and a series file. It then polls each usage once to drop unsupported
 * ones and apply ranges and bitfield masks, builds the blob and starts a polling thread. The
 * polling thread queries every usage under the static writeLock, copies the answers into the blob,
 * and marks data live after each full pass. readRow, writeSingleByteCommand and
 * writeMultiByteMessage form the slave-facing side: a row cursor that ACK advances and that stop
 * or three NAKs reset, overridden by a forced row after each write. Writes are forwarded to the
 * device and the usage is re-polled, except the slave password usage, which is answered locally.
 */
package com.meldevo.components.MicrolinkMaster;

import com.meldevo.components.MicrolinkMaster.data.AbstractMicroLinkDataType;
import com.meldevo.components.MicrolinkMaster.data.DataBlob;
import com.meldevo.components.MicrolinkMaster.data.DataDictionary;
import com.meldevo.components.MicrolinkMaster.data.DataElement;
import com.meldevo.components.MicrolinkMaster.data.IMicroLinkDataType;
import com.meldevo.components.MicrolinkMaster.data.MicroLinkBitfield;
import com.meldevo.components.MicrolinkMaster.data.SeriesFile;
import com.meldevo.components.MicrolinkMaster.data.Usage;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Exceptions.DeviceClosedException;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Exceptions.DeviceLockException;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Exceptions.UnsupportedUsageException;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Interfaces.IAdapterPowerSource;
import com.meldevo.datamodel.DataModelRegistry;
import com.meldevo.datamodel.IUPSCapabilities;
import com.meldevo.lib.microlink.Checksum;
import com.meldevo.lib.microlink.MicroLinkAuthenticator;
import com.meldevo.lib.microlink.Row;
import com.meldevo.lib.microlink.Row0;
import com.meldevo.lib.microlink.TimeoutException;
import com.meldevo.lib.microlink.interfaces.IDeviceTranslator;
import com.meldevo.lib.microlink.interfaces.IMicroLinkTranslator;
import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.util.xml.Offuscate.XMLUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdom.Document;

public class MicrolinkMasterEngine implements IDeviceTranslator, IDeviceListener {

    private static final Logger theLogger = LogManager.getLogger(MicrolinkMasterEngine.class);

    /**
     * Built in deviceDetected and null until then; pollUsage checks it before writing, so polls
     * made before the blob exists store nothing.
     */
    private DataBlob theBlob;
    private IAdapterPowerSource ps = null;
    private IMicroLinkTranslator theSlave = null;
    private String theSerialNumber = null;
    /**
     * Static, so it serializes device access across every engine instance; the polling thread and
     * writeMultiByteMessage both hold it around queries and writes.
     */
    private static final Object writeLock = new Object();
    /**
     * Guards nextRowNumber, nextRow and nextRowRead. writeMultiByteMessage takes it nested inside
     * writeLock, so no other path should take writeLock while holding this lock, or the two could
     * deadlock.
     */
    private final Object rowLock = new Object();
    /**
     * Lets deviceDetected call the slave's doReadRow only on the first detection;
     * startReadRowTimer runs on every detection.
     */
    boolean first = true;

    /**
     * Set by closeDevice or by a communication failure in pollUsage; the polling loop checks it
     * before each usage and before each pass.
     */
    AtomicBoolean stopPolling = new AtomicBoolean();
    /**
     * Becomes true only after the polling thread completes a full pass; readRow refuses rows while
     * it is false, and deviceDetected waits for it.
     */
    AtomicBoolean liveData = new AtomicBoolean(false);

    Vector<Usage> usages = null;

    /**
     * Row handed to the slave when no forced row is pending; ACK advances it, while stop or three
     * NAKs reset it to 0.
     */
    private Integer nextRowNumber = 0;
    /**
     * Forced row set after a write so the slave reads back the updated row; nextRowRead records
     * whether readRow has handed it out since it was set.
     */
    Row nextRow = null;
    boolean nextRowRead = false;

    Thread pollingThread = null;

    /**
     * Counts consecutive NAKs; only an ACK resets it.
     */
    int nakCount = 0;

	
	// Special usages that we use for certain functions
    public static final String kSlavePasswordUsageID = "02:04.08.05";
    /**
     * Writes to the slave password usage never reach the device: writeMultiByteMessage computes
     * this master usage's value locally instead.
     */
    public static final String kMasterPasswordUsageID = "02:04.08.06";

    public MicrolinkMasterEngine(IMicroLinkTranslator slave, IAdapterPowerSource ps) throws Exception {
        this.ps = ps;
        theSlave = slave;

        // Registers this engine as the adapter's listener; polling and the blob are set up only
        // later, in deviceDetected.
        ps.startCommunicating(this);
    }


    /**
     * Runs synchronized on the engine, so readRow and both write methods block until it returns,
     * including the closing wait for the first full polling pass.
     */
    @Override
    public synchronized void deviceDetected() {

        theLogger.debug("Device Detected");

        // Need to wait for the series to be set
	    while(ps.getSeries() == null) {
		    // Waits with no time limit for the adapter to report a series; interrupts are
		    // swallowed and the wait continues.
		    try {Thread.sleep(500); } catch(InterruptedException ie) {}
	    }
	    String series = ps.getSeries();
        theLogger.info("Device Detected got series:" + series);
        String mySeriesName = series;

        IUPSCapabilities upsCapabilities = (IUPSCapabilities) DataModelRegistry.getDataModel(IUPSCapabilities.class);

        // Retries up to 60 times at 500 ms, about 30 seconds, for the capabilities data model to
        // be registered; if it never appears, no series flag is set.
        int count = 0;
        while (upsCapabilities == null && count < 60) {
            try {
                theLogger.info("Waiting to get upsCapabilities...");
                Thread.sleep(500);
            }
            catch (InterruptedException ignore) {
            }
            upsCapabilities = (IUPSCapabilities) DataModelRegistry.getDataModel(IUPSCapabilities.class);
            count++;
        }

        if (upsCapabilities == null) {
            theLogger.error("Could not get UPSCapabilities DM, unit will be treated as non Medium Offer UPS");
        } else {
            // Series strings are compared exactly, so any other name leaves both capability flags
            // untouched.
            if (series.equals("SerialMedium") || series.equals("USBMedium")) {
                theLogger.info("Detected Medium Offer UPS ");
                upsCapabilities.setMediumOffer(true);
            }
            else if (series.equals("USBCougar") || series.equals("SerialCougar")) {
                theLogger.info("Detected Cougar UPS ");
                upsCapabilities.setCougar(true);
            }
        }

        // Load Microlink Data Dictionary
        String currentMaster = "53";
        String masterDictionaryFilename = "ulDictMaster-" + currentMaster + ".xml";

        String factoryDictionaryFilename = "ulDictFactorySeries18-9.xml";

        // current seriesfile
        String seriesFileName;
        // Only the SimpleSignaling series uses its own series file; every other series name shares
        // the default file.
        if (mySeriesName.equals("SimpleSignaling")) {
            seriesFileName = "ulFactorySeries1201-1-SimpleSignaling.xml";
        }
        else {
            seriesFileName = "ulFactorySeries1201-1.xml";
        }


        theLogger.debug("Create blob from seriesfile:" + seriesFileName + ", UPSSeries:");
        try {
            Vector<Exception> theExceptions = new Vector<Exception>();

            // Build the dictionary
            DataDictionary dictionary = new DataDictionary();
			
			Document d = null;
			try {
				theLogger.debug("Decrypt MasterDict");
				// If decryption throws or runs out of memory, d stays null and the plain local
				// copy of the same file is parsed instead.
				d = XMLUtil.decryptMicrolinkFile(masterDictionaryFilename);
			} catch(OutOfMemoryError oom) {
				theLogger.error("Out Of Memory errror decrypting dictionary");
			} catch (Exception e) {
				theLogger.error("error decrypting Master Disctionary:"+e.getClass()+"  " + e.getMessage());
			}			
            
            
            if(d != null) {
				theLogger.debug("Parse Master Dictionary");
                dictionary.parseDictionaryFile(d, theExceptions);
            }
            else {
                theLogger.error("Unable to decode Dictionary File, Loading local version instead");

                // Looks first under ../dev/microLinkData/ relative to the working directory, then
                // falls back to the bare file name in the working directory.
                File f = new File("../dev/microLinkData/" + masterDictionaryFilename);
                if(!f.exists()) {
                    f = new File(masterDictionaryFilename);
                }
                dictionary.parseDictionaryFile(f.getAbsolutePath(), theExceptions);
            }
			// Drops the master dictionary's document and requests a collection, so its memory can
			// be reclaimed before the factory dictionary is decrypted.
			d = null;
			System.gc();

			try {
				theLogger.debug("Decrypt Factory Dict.");
				d = XMLUtil.decryptMicrolinkFile(factoryDictionaryFilename);
			} catch(OutOfMemoryError oom) {
				theLogger.error("Out Of Memory errror decrypting factory dictionary");
			} catch (Exception e) {
				theLogger.error("error decrypting factory dictionary:"+e.getClass()+"  " + e.getMessage());
			}            
            if(d != null) {
				theLogger.debug("Parse Factory Dictionary");
                // Parsed into the same dictionary after the master file, so the series file below
                // resolves against both sets of entries.
                dictionary.parseDictionaryFile(d, theExceptions);
            }
            else {
				theLogger.error("Unable to decode Factory File, Loading local version instead");

				File f = new File("../dev/microLinkData/" + factoryDictionaryFilename);
				if(!f.exists()) {
					f = new File(factoryDictionaryFilename);
				}
                dictionary.parseDictionaryFile(f.getAbsolutePath(), theExceptions);
            }
 			d = null;
			System.gc();


            theLogger.debug("loading series file");
            SeriesFile seriesFile = new SeriesFile(dictionary);


            theLogger.debug("Device Detected got series");

			Document sd = null;
			try {
				theLogger.debug("Decrypt Series File.");
				sd = XMLUtil.decryptMicrolinkFile(seriesFileName);
			} catch(OutOfMemoryError oom) {
				theLogger.error("Out Of Memory errror decrypting series file");
			} catch (Exception e) {
				theLogger.error("error decrypting Series File:"+e.getClass()+"  " + e.getMessage());
			}

			if(sd != null) {
				theLogger.debug("Parse Series File");
				// Parsing gets the raw series name, so it, not the chosen file name alone, selects
				// the series inside the file.
				seriesFile.parse(sd, mySeriesName);
			}
			else {
				File f = new File("../dev/microLinkData/" + seriesFileName);
				if(!f.exists()) {
					f = new File(seriesFileName);
				}
				seriesFile.parse(f.getAbsolutePath(),mySeriesName);
			}

            // Series errors are collected and logged but do not stop detection; the blob is still
            // built from whatever parsed.
            if (seriesFile.hasExceptions()) {
                theExceptions.addAll(seriesFile.getExceptions());
                theLogger.error("Exceptions creating the blob from the series file.  Functionality may not work");
            }

            // get the list of usages that the translator wants to overwrite and the UPS Master specifies them
            ArrayList<String> overrideList = ps.getTranslatorsOverridingSeriesFile();

            // Each usage is checked against the live device before the blob is built, so the blob
            // only holds usages the UPS accepts.
            Vector<Usage> theSupportedUsages = seriesFile.getAllUsages();
            for (Usage u : theSupportedUsages) {

                // Force set Min/Max
                String usage = u.getNewFquid();
                theLogger.debug("Row:" + u.getParentRef().getBlobRow() + " " + usage + "\t\t" + u.getFormattedFqun() + "\t\t Type:" + u.getDataType() + u.getByteWidth());

                // If this usage was not supported by the UPS then remove it
                try {
                    long pollTime = System.nanoTime();
                    // On the first detection theBlob is still null, so this poll only checks that
                    // the device answers the usage; an UnsupportedUsageException here removes it
                    // from the series file.
                    pollUsage(u);


                    long numMS = (System.nanoTime() - pollTime) / 1000000;

                    if (numMS > 200) {
                        theLogger.debug("CHECK: Polling is slow.  Usage:" + u.getFqun() + " took: \t\t\t\t" + numMS);
                    }


                    IMicroLinkDataType obj = u.getDataObject();


                    theLogger.trace("Force set Usages");
                    if (obj instanceof AbstractMicroLinkDataType) {
                        AbstractMicroLinkDataType alObj = (AbstractMicroLinkDataType) obj;
                        if (alObj.hasMaxMinValue()) {
                            // queryRange may return null, in which case the series file's range
                            // stays; otherwise element 0 is taken as the minimum and element 1 as
                            // the maximum.
                            Integer[] minMax = ps.queryRange(usage);
                            if (minMax != null) {
                                ((AbstractMicroLinkDataType) alObj).setMinMaxFromInt(minMax[0], minMax[1]);
                            }
                        }

                        // Get bitfield mask bits from translator
                        if (alObj instanceof MicroLinkBitfield) {
                            // The mask is replaced only when the adapter lists this usage as
                            // overriding the series file and its query returns a bitfield;
                            // otherwise the series file's mask stays.
                            if (overrideList.contains(usage)) {
                                theLogger.debug("Overwriting bitfield bitmask with value from UPS for " + usage);
                                IMicroLinkDataType fieldFromUPS = ps.queryDevice(usage);
                                if (fieldFromUPS instanceof MicroLinkBitfield) {
                                    String maskFromTranslator = ((MicroLinkBitfield) fieldFromUPS).getMaskHexStr();
                                    theLogger.trace("maskFromTranslator: " + maskFromTranslator);
                                    ((MicroLinkBitfield) alObj).setMaskHex(maskFromTranslator);
                                }
                            }
                            else {
                                theLogger.debug("Using bitfield bitmask from series file for " + usage);
                            }
                        }
                    }

                }
                catch (UnsupportedUsageException ue) {
                    // The PS detected that this usage is not supported 
                    seriesFile.removeUsage(u);
                    theLogger.error("Removing unsupported feature:" + u.getFqun());

                }
                catch (Exception e) {
                       theLogger.error("ERROR setting the range on:" + u.getFqun() + " " + e.getLocalizedMessage());


                }
                catch (Throwable e) {
                    theLogger.error("ERROR setting the range on:" + u.getFqun() + " " + e.getLocalizedMessage());
                }
            }

            theLogger.debug("Create Blob");
            // Built from the pruned series file, so removed usages get no place in any row.
            theBlob = new DataBlob(seriesFile);


            // Initialized under the blob's monitor; from here on usages is the list polled by the
            // thread and searched by both getUsage methods.
            synchronized (theBlob) {
                theBlob.initialize();
                usages = theBlob.getAllUsages();
            }

            theLogger.warn("Blob created with " + usages.size() + " usages");



            stopPolling.set(false);

            // Start the polling thread
            if( pollingThread == null || !pollingThread.isAlive()) {
                theLogger.debug("Device Detected: Starting Polling thread");
                pollingThread = new Thread() {

                    public void run() {
                        devicePollingThread();
                    }
                };

                pollingThread.start();
            }

        }
        catch (Exception e) {
            theLogger.error("Exception detecting device  " + e. getClass() + ":" + e.getMessage());
            theLogger.error("Exception detecting device  " , e);
        }


        if (theSlave != null) {

            // Waits until one full pass sets liveData, or the thread has died, before the slave
            // starts reading, so its first readRow does not throw IOException.
            while (pollingThread.isAlive() && !liveData.get()) {
                try {
                    Thread.sleep(100);
                }
                catch (InterruptedException ie) {
                    theLogger.debug("Waiting for live data");
                }
            }

            theLogger.debug("Detected, start the readRow");
            theSlave.startReadRowTimer();
            if (first) {
                first = false;
                theLogger.debug("Detected, start the readRow2");
                theSlave.doReadRow();
                theLogger.debug("Detected, start the readRow3");
            }
        }

        theLogger.debug("Device Detected DONE");

    }

    /**
     * Loops until stopPolling is set. Each pass polls every usage under writeLock, sleeping 10 ms
     * between usages without holding the lock so writeMultiByteMessage can get in, then marks data
     * live and sleeps one second. A usage that throws is logged and the pass goes on; only
     * pollUsage's communication-failure path or closeDevice ends the loop.
     */
    private void devicePollingThread() {
        theLogger.debug("-------------Supported Usages---------------------");

        for (Usage u : usages) {
            theLogger.debug("Row:" + u.getParentRef().getBlobRow() + " " + u.getNewFquid() + "\t\t" + u.getFormattedFqun() + "\t\t Type:" + u.getDataType() + u.getByteWidth());
        }
        theLogger.debug("------------------------------------------------------");

        stopPolling.set(false);
        while (!stopPolling.get()) {
            // loop through the each usage and poll it


            theLogger.debug("------------Poll the USB UPS------------------");


            for (Usage u : usages) {
                long pollTime = System.nanoTime();
				// Checked per usage, so a stop takes effect after at most the usage in progress
				// instead of at the end of the pass.
				if(stopPolling.get()) {
					break;
				}

                try {
                    // Grab the lock, and poll the device
                    synchronized (writeLock) {
                        theLogger.trace("poll gotWriteLock");
                        pollUsage(u);
                        theLogger.trace("poll gotWriteLock DONE");

                    }
					// Wait a few msec outside the write lock
					Thread.sleep(10);

                }
                catch (Throwable e) {
                    theLogger.error("Error polling for usage:" + u.getFqun() + ". " + e.getLocalizedMessage());
                }

                long numMS = (System.nanoTime() - pollTime) / 1000000;

                if (numMS > 200) {
                    theLogger.debug("CHECK: Polling is slow.  Usage:" + u.getFqun() + " took: \t\t\t\t" + numMS);
                }

            }
            theLogger.trace("-------------Poll DONE--------------------------");

            // A pass cut short by a stop leaves liveData false, as pollUsage or closeDevice set
            // it.
            if (!stopPolling.get()) 
			{
                liveData.set(true);

				try {
					Thread.sleep(1000);
				} catch(InterruptedException e) {
					theLogger.debug("poll loop sleep got intereupted");
				}
            }
        }


        theLogger.debug("-------------Poll LOOP EXIT-------------------");

    }

	/**
	 * Queries the adapter for one usage and copies the answer's bytes into the blob at the usage's
	 * row and offset. A closed device or communication failure stops polling, clears liveData and
	 * reports the device as not responding. Lock, value and id errors are only logged, while
	 * UnsupportedUsageException propagates to the caller.
	 */
	private void pollUsage(Usage u) throws UnsupportedUsageException {
		try {
			theLogger.trace("pollUsage:" + u.getNewFquid());
			IMicroLinkDataType obj = ps.queryDevice(u.getNewFquid());
			if (obj != null && theBlob != null) {
				writetoBlob(u, obj.getValueByteArray());
			}
			else {
				theLogger.trace("query device returned null for " + u.getName());
			}
		}
		catch (DeviceClosedException | CommunicationException e) {
			theLogger.debug("Communication with the device failed:" + e.getLocalizedMessage());
			stopPolling.set(true);
			liveData.set(false);
			ps.deviceNotResponding();
		}
        catch (DeviceLockException | InvalidValueException | InvalidObjectIdException e) {
            theLogger.error("Error polling for usage:" + u.getNewFquid() + ". " + e.getLocalizedMessage());
        }
	}


    /**
     * Row, offset and width are cast to byte, so each must be 0..127 to reach masterSetData
     * unchanged; row 130, for example, would arrive as -126. Returns masterSetData's result.
     */
    private int writetoBlob(Usage usage, byte[] bytes) {
        int retval = 1;
        DataElement de = usage.getParentRef();
        int rowNumber = de.getBlobRow();
        int offset = de.getBlobOffsetInRow();

        // check the bytelength
        if (usage.getByteWidth() != bytes.length) {
            theLogger.error("Incorrect length Data provided by device for usage:" + usage.getName());
        }

        return theBlob.masterSetData((byte) rowNumber, (byte) offset, (byte) usage.getByteWidth(), bytes);
    }


	// Serial Translator Functions
	public void openDevice() {
        // Only logs; polling and the blob are set up by deviceDetected, not here.
        theLogger.debug("openDevice");
  }

	/**
	 * Stops the polling loop after the usage in progress and makes readRow throw until a later
	 * detection completes a full pass again.
	 */
	public void closeDevice() {
        theLogger.debug("closeDevice");

        stopPolling.set(true);
        liveData.set(false);
        ps.deviceNotResponding();

	}

	public boolean isDeviceOpen() {
        theLogger.debug("isDeviceOpen");
        // Reports the polling thread's state, not whether openDevice was called.
        return pollingThread != null && pollingThread.isAlive();
	}

	/**
	 * Returns the forced row if one is pending and marks it read, so the next ACK clears it;
	 * otherwise builds the row at nextRowNumber from the current blob. Throws IOException until a
	 * full poll pass has completed, and again after polling stops.
	 */
	public synchronized Row readRow() throws IOException, TimeoutException 
	{
        if (!liveData.get()) {
            theLogger.debug("Device is not active");
            throw new IOException();
        }

		Row row = null;

		synchronized(rowLock) {

            if (nextRow != null) {
                theLogger.trace("readRow(): Forced Row:" + nextRow.getRowNumber());
                // Return the forced row
                row = nextRow;

                nextRowRead = true;

            }
            else {
                // Return the currentRow
                theLogger.trace("readRow():" + nextRowNumber);
                row = getRow(nextRowNumber);
            }
		}


		return row;
	}

	public boolean isMicrolinkSupported() {
		theLogger.trace("isMicrolinkSupported");
		return true;
	}
	/**
	 * Moves the row cursor under rowLock. Stop resets it to row 0; a NAK leaves it, so the slave
	 * reads the same row again; an ACK clears the NAK count and either drops a read forced row or
	 * advances the cursor. Any other character changes nothing, and every call returns true.
	 */
	public synchronized boolean writeSingleByteCommand(char cmd) 
	{
        synchronized (rowLock) {
            /* Process reset command*/
            if (cmd == '\u00f7') {
                theLogger.debug("kSTOP");

                nextRowNumber = 0;
            }

                /* Process NAK command*/
            else if (cmd == '\u00fd') {
                theLogger.debug("NAK");
                nakCount++;
                // E.g. NAK, NAK, NAK reaches a count of 3 and resets to row 0; the count is not
                // cleared here, so each further NAK resets again until an ACK arrives.
                if(nakCount>=3) {
                    theLogger.debug("Too many naks, returning to row 0");

                    nextRowNumber = 0;
                }
            }

                /* Process ACK command*/
            else if (cmd == '\u00fe') {
                theLogger.trace("ACK");
                nakCount = 0;
                if (nextRow != null) {
                    // If we were reading the last row then don't clear it (nextRowNumber will not be incremented)
                    if (nextRowRead) {
                        nextRow = null;
                    }
                    else {
                        // nextRow is still set, read it again
                    }
                }
                else {
                    nextRowNumber++;

                    // Wraps to 1, not 0: with theNumRows 10 the cursor cycles 1..9, and row 0 is
                    // reached again only by stop or repeated NAKs.
                    if (nextRowNumber >= theBlob.theNumRows) {
                        nextRowNumber = 1;
                    }
                }

            }
		}


		return true;
	}

	/**
	 * Decodes a slave write, finds the usage that starts at its row and offset, and either answers
	 * the slave password locally or forwards the data to the device, re-polls the usage and forces
	 * its row to be read next. Returns false only when forwarding or re-polling throws; an unknown
	 * usage is logged and still returns true.
	 */
	public synchronized boolean writeMultiByteMessage(char[] msgArray) 
	{
        long theTime = System.nanoTime();
        theLogger.debug("=================writeMultiByteMessage:" + String.copyValueOf(msgArray));


		boolean success = true;
		// Layout is msgArray[0] row, [1] offset, [2] length, then length data chars; e.g. {5, 2,
		// 2, a, b} targets row 5, offset 2, with data {a, b}.
		char row = msgArray[0];
		char offset = msgArray[1];
		char length = msgArray[2];
		char[] data = new char[length];
		for(int i=0;i<length;i++) {
			data[i] = msgArray[i+3];
		}
		// Matches only a usage that begins exactly at this offset; a write landing inside a
		// multi-byte usage finds none.
		Usage u = getUsage(row,offset);


        if (u == null) {
            theLogger.warn("Writing to an unknown usage");
        }
        else {
            // Slave authentication
            String usageId = u.getNewFquid();
            if (usageId.equals(kSlavePasswordUsageID)) {

                // Found the slave password usage, we need to manually read back the master usage and set the nextRow
                synchronized(rowLock) {
                    Usage masterStatusUsage = getUsage(kMasterPasswordUsageID);
					assert masterStatusUsage != null;
                    // answer the slave's verification record with the master's (lib.microlink.MicroLinkAuthenticator)
                    char[] serial = new String(getUsage("02:04.09.40").getValueByteArray(), java.nio.charset.StandardCharsets.ISO_8859_1).toCharArray();
                    masterStatusUsage.setValue(new String(MicroLinkAuthenticator.calcMVR(data, serial, masterStatusUsage.getByteWidth())).getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
                    writetoBlob(masterStatusUsage, masterStatusUsage.getValueByteArray());
                    // Forces the master usage's row so the slave's next readRow returns the
                    // answer; nextRowRead false keeps it pending until it is read and
                    // acknowledged.
                    nextRow = getRow(masterStatusUsage.getParentRef().getBlobRow());
                    nextRowRead = false;


                    Usage validatedUsage = getUsage("02:04.08.09");
					assert validatedUsage != null;

                    DataElement de = validatedUsage.getParentRef();
                    int rowNumber = de.getBlobRow();
                    int offset2 = de.getBlobOffsetInRow();

                    byte data2[] = validatedUsage.getValueByteArray();

                    // Force the validated usage into the blob
                    try {
                        // Sets the first two bytes of usage 02:04.08.09 to 0 and 1 in both the
                        // usage and the blob; this value is never sent to the device.
                        data2[0] = 0;
                        data2[1] = 1;
                        validatedUsage.setValue(data2);
                        theBlob.masterSetData((byte) rowNumber, (byte) offset2, (byte) validatedUsage.getByteWidth(), validatedUsage.getValueByteArray());
                    } catch (Exception e) {
                        theLogger.error("Error setting the AuthenticationUsage:" + e.getLocalizedMessage());
                    }

                }


            }
            else {

                theLogger.debug("writeMultiByteMessage: usage:" + u.getName() + " Row:" + row + " Offset:" + (int) offset + " length:" + (int) length);
                try {

                    theLogger.debug("write message:" + u.getName());

                    theLogger.trace("write to the device");
                    // Holding writeLock keeps the polling thread from querying between this write
                    // and the re-poll; rowLock, nested inside, guards setting the forced row.
                    synchronized (writeLock) {
                        ps.writeToDevice(u.getNewFquid(), data);
                        theLogger.trace("write to the device: DONE");

                        // Poll this usage so the blob reflects the write

                        synchronized (rowLock) {
                            theLogger.trace("poll the device");
                            pollUsage(u);
                            theLogger.trace("poll the device done");

                            // The forced row is rebuilt from the blob after the re-poll, so it
                            // carries the value the device reports after the write, not the raw
                            // data sent.
                            nextRow = getRow(u.getParentRef().getBlobRow());
                            nextRowRead = false;
                        }
                    }
                    theLogger.trace("got Lock DONE");

                }
                catch (DeviceLockException | DeviceClosedException | InvalidValueException | InvalidObjectIdException | UnsupportedUsageException | CommunicationException e) {
                    theLogger.error("error writing to the device:" + e.getLocalizedMessage());

                    success = false;

                }
            }
        }

        // Measured in nanoseconds despite the name; the logged value is not converted.
        long numMS = (System.nanoTime() - theTime);


        theLogger.debug("end writeMultiByteMessage:" + numMS);

        return success;
	}
	
	/**
	 * Frames a blob row as chars: the row number, each data byte as 0..255, then two checksum
	 * chars computed over all preceding chars. An 8-byte row gives 11 chars, with the checksum
	 * taken over the first 9. Row 0 is wrapped as Row0, any other row as Row; an invalid result is
	 * logged but still returned.
	 */
	private Row getRow(Integer rowNumber) {
            byte[] rowValues = theBlob.getRowCopy(rowNumber);

            // build the char[]
            char[] intChars = new char[rowValues.length + 3];
            // Only the low 8 bits of the row number are kept, so row 256 would be framed as 0.
            intChars[0] = (char) (rowNumber.byteValue() & 0xFF);
            for (int i = 0; i < rowValues.length; i++) {
                intChars[i + 1] = (char) (rowValues[i] & 0xFF);
            }

            // calculate the checksum
            short[] checksum = Checksum.calcChecksum(intChars, intChars.length - 2);
			assert checksum != null;

            intChars[intChars.length - 2] = (char) (checksum[0] & 0xFF);
            intChars[intChars.length - 1] = (char) (checksum[1] & 0xFF);


            // create the row
            Row theRow = null;

            if (rowNumber == 0) {
                theRow = new Row0(intChars);
            }
            else {
                theRow = new Row(intChars);
            }

            if (!theRow.isValid()) {
                theLogger.error("something wrong creating the row:" + rowNumber);

            }


            return theRow;
	}

	public int getDelayBetweenWriteAndRead() {
		return 5;
	}
	
	/**
	 * Linear scan that returns the first usage whose element starts at this row and offset, or
	 * null; usages must already be set by deviceDetected.
	 */
	private Usage getUsage(int rowNumber, int offset) {
		Usage theUsage = null;

		for (Usage u : usages) {
			DataElement de = u.getParentRef();
			int r = de.getBlobRow();
			int off = de.getBlobOffsetInRow();

			if (r == rowNumber && off == offset) {
				theUsage = u;  
				break;
			}
		}

		return theUsage;
	}

    /**
     * Returns the first usage whose id equals fquid, or null if none matches.
     */
    private Usage getUsage(String fquid) {
        Usage theUsage = null;

        for (Usage u : usages) {

            if (u.getNewFquid().equals(fquid)) {
                theUsage = u;
                break;
            }
        }

        return theUsage;
    }

}
