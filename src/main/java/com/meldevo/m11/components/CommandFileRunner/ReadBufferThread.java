/*
 * Copies one process stream into the log file a line at a time, adding a timestamp in front of
 * each line. Bytes are gathered until a newline, and that line, including the newline, is appended
 * to the file. Any partial line left when the stream ends is written too, and the stream is then
 * closed. disableExecution stops the loop before its next read.
 */
package com.meldevo.m11.components.CommandFileRunner;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ReadBufferThread extends Thread {
	private static final Logger theLogger = LogManager.getLogger(ReadBufferThread.class);
	private static final String kDefaultLogFile = "cmdfile.log";
	private BufferedInputStream theBis;
	/**
	 * Replaced by the file name given to the constructor.
	 */
	private String theLogFile = kDefaultLogFile;
	private boolean theExecutionIsEnabled = true;
	
	public ReadBufferThread(BufferedInputStream aBufferedInputStream,
							String aLogFile) {
		theBis = aBufferedInputStream;
		theLogFile = aLogFile;
	}

	public void run() {
		int aRead;
		Vector<Byte> aByteSet = null;
		
		try {
			aByteSet = new Vector<Byte>();
			
			// The flag is checked only between reads, so a read blocked waiting for data is not
			// affected.
			while(true && theExecutionIsEnabled) {
				aRead = theBis.read();
				if( aRead == -1)
					break;
				aByteSet.addElement(new Byte((byte)aRead));
				// The newline is kept in the line so the file keeps the process's line breaks.
				// Each line opens, writes and closes the file.
				if (aRead == '\n') { 
					fileOut(aByteSet);
					aByteSet.removeAllElements();
				}
			}
			// Writes the last line when the stream ends without a newline.
			if (aByteSet.isEmpty() == false) {
				fileOut(aByteSet);
			}
			theBis.close();
		} catch (Exception e) {
			theLogger.warn("Exception :"+e);
		}
	}
	
	public synchronized void disableExecution() {
		theExecutionIsEnabled = false;
	}
	
	private synchronized void fileOut(Vector<Byte> aByteSet) {
		byte[] aLineBytes;
		
		aLineBytes = new byte[aByteSet.size()];		
		for (int i = 0; i < aByteSet.size(); i++) {
		  aLineBytes[i] = ((Byte)aByteSet.get(i)).byteValue();
		}
		
		Date aNow = (new GregorianCalendar()).getTime();
		// Date.toString gives the local date and time. getBytes uses the platform's default
		// charset.
		String aTimestamp = "["+aNow.toString()+"] - ";
		byte[] aTimestampBytes = aTimestamp.getBytes();
				
		FileOutputStream fos = null;
		try {
			// true opens the file in append mode, so lines from both readers pile up, and the file
			// is created if it is missing.
			fos = new FileOutputStream(theLogFile,true);
			fos.write(aTimestampBytes);
			fos.write(aLineBytes);
			fos.flush();
		} catch (Exception e) {
			theLogger.warn("Exception :"+e);
		} finally {
			try {if(fos!=null) fos.close();} catch (IOException ioe) {}
		}
	}
}
