package com.meldevo.m11.components.DataLogger.Logger;

import com.meldevo.m11.debug.M11Debug;
import com.meldevo.m11.ds.services.dataLoggingGroup.FileLogAccessor;
import com.meldevo.m11.ds.services.dataLoggingGroup.FileLogRangeAccessor;
import com.meldevo.m11.ds.services.dataLoggingGroup.ILogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Methods that use the file handle are synchronized on the instance. The handle is opened lazily
 * and set to null whenever it is closed.
 */
public class FileLogger implements ILogger {
    //
    // Line-oriented log file: a header line followed by one record per line,
    // accessed by record index.
    //
    private static final Logger theLog4jLogger = LogManager.getLogger(FileLogger.class);
    private static final String kDefaultLogFile = "DataLog";
    private static final int kBufferSize = 512;

    private String theLogFileName;
    private RandomAccessFile theRandomFile;

    /**
     * These cache the last line read as a 1-based file line number, where 0 is the header,
     * together with that line's byte offset. Both start at 0, the header's start.
     */
    private int theCurrentLineNumber;
    private long theCurrentLinePosition;
    private int theLineCount;
    private String newHeader;
    /**
     * appendLine sets these when an incoming header is longer than the stored one, and purgeFile
     * consumes and clears them.
     */
    protected boolean     writeNewHeader;

    /*
     * Public Methods
     */

    
    public FileLogger() throws IOException  {
        theLogFileName = kDefaultLogFile;
        theRandomFile = null;
        writeNewHeader = false;
        initLog();
    }

    public FileLogger(String logFileLocation) throws IOException {
        theLogFileName = logFileLocation;
        theRandomFile = null;
        writeNewHeader = false; 
        initLog();
    }
    
    /*
     * Set/Get LogFileLocation
     */
    synchronized public void setLogFileLocation(String newLogFileLocation) throws IOException {
        theLogFileName = newLogFileLocation;
        initLog();
    }

    synchronized public String getLogFileLocation() {
        return theLogFileName;
    }
    
    /*
     * Erase the current logfile and reset the line count
     */
    synchronized public void eraseLogFile() throws IOException {
        // The handle is released before deleting. getLineAt and appendLine reopen it when it is
        // null.
        if (null != theRandomFile) {
            theRandomFile.close();
            theRandomFile = null;
        }
        File file = new File(theLogFileName);
        file.delete();
        initLog();
    }

    synchronized public Object getLoggedData() {
    	FileLogAccessor accessor = new FileLogAccessor(this);

        return accessor;
    }

    /**
     * Returns null if reading the range throws.
     */
    synchronized public Object getRangeLoggedData(int min,int max,String filter) {

    	FileLogRangeAccessor accessor = new FileLogRangeAccessor(this,min,max,filter);
    	
    	Vector result =null;
    	try {
    		result=	accessor.getAll();
    	} catch (Exception ex) { 
            if (M11Debug.Development) {
                M11Debug.log("Exception getting range: " + ex);
            }    		
    	}
        return result;
    }


    /*
     * Query Metadata type methods 
     */ 
    synchronized public int size() {
        return theLineCount;
    }

    // This is a class that will filter the File Purging method
    public abstract class PurgeFilter {
        public abstract boolean discardRecord(String line);
    }


    /***
     * This is a method that will prune a file of any records that the PurgeFilter object
     * says must be discarded. If a new header is pending, it replaces the old header.
     */
    synchronized public void purgeFile(PurgeFilter purgeFilter) throws IOException {
 
        long startTimeMS = System.currentTimeMillis();
        
        if (theLog4jLogger.isDebugEnabled()) {
            theLog4jLogger.debug(String.format("purgeFile() - called from thread: %s", Thread.currentThread().getName()));         
        }
        
        // Create a temp file to copy records into.
        File tmpFile = File.createTempFile("UPS", null);

        if (theLog4jLogger.isDebugEnabled()) {
            theLog4jLogger.debug(String.format("purgeFile() - created Temp file: %s", tmpFile));
        }
        
        // Copy the non-truncated records into the temp file.
        FileOutputStream tmpFileOutputStream = null;
        PrintWriter tmpPrintWriter = null;
        try {
            tmpFileOutputStream = new FileOutputStream(tmpFile);
            tmpPrintWriter = new PrintWriter(tmpFileOutputStream);
            // The count is rebuilt from the records kept, so after a purge it matches the new
            // file.
            theLineCount = 0;
            
            // Open the original file if needed.
            if (theRandomFile == null) {
                theRandomFile = new RandomAccessFile(theLogFileName, "rw");
            }

            String nextLine = null;
            String nextHeaderLine = null;
            theRandomFile.seek(0);
            nextHeaderLine = theRandomFile.readLine();

            // A pending header is written here because only a full rewrite can lengthen the first
            // line without losing a record.
            if(writeNewHeader) {
                tmpPrintWriter.println(newHeader);
            }
            else tmpPrintWriter.println(nextHeaderLine);

            // Copy non-truncated records from the original to the temp file, 
            // closing both files as we finish writing.  
            nextLine = theRandomFile.readLine();
            while (nextLine != null) {
                boolean discardRecord = purgeFilter.discardRecord(nextLine);
                if (!discardRecord) {
                    // Not an old record, write the line.
                    tmpPrintWriter.println(nextLine);
                    theLineCount++;
                }
                else {
                    if (theLog4jLogger.isDebugEnabled()) {
                        theLog4jLogger.debug(String.format("Discarding record because of Filter rule, record: %s", nextLine));
                    }
                }
                
             nextLine = theRandomFile.readLine();
            }

            // Closing releases the original so it can be deleted. Setting the field to null makes
            // later calls reopen the replacement file.
            try {
                theRandomFile.close();
            } catch (IOException ignore) {
            }
           
            theRandomFile = null;
        } finally {
            // Close the temp file - if allocated.
            if (tmpPrintWriter != null) {
                tmpPrintWriter.close();
            }

            // Close the output stream - if allocated
            try {
                if (tmpFileOutputStream != null) {
                    tmpFileOutputStream.close();
                }
            } catch (IOException ignore) {
            }
        }

        // Delete the original file.
        File originalFile = new File(theLogFileName);
        // The original is deleted first because renameTo onto an existing file can fail. The temp
        // file lives in the system temp directory, possibly on another file system where renameTo
        // also fails, so a copy is the fallback.
        originalFile.delete();

        try {
            // Move the temp file into place, falling back to a copy if renaming fails.
            if (!tmpFile.renameTo(originalFile)) {
                theLog4jLogger.info(String.format("Unable to rename %s to %s",tmpFile.getCanonicalPath(), originalFile.getCanonicalPath()));
                // Recreate the original file and copy the temp file into it
                originalFile.createNewFile();
                if (!copyFile(tmpFile, originalFile)) {
                    theLog4jLogger.info(String.format("Unable to rename %s to %s",tmpFile.getCanonicalPath(), originalFile.getCanonicalPath()));
                }
                tmpFile.delete();
            }
        } catch (Exception e) {
            theLog4jLogger.info(String.format("Unable to rename %s to %s, Exception %s" , tmpFile.getCanonicalPath(), originalFile.getCanonicalPath(), e));
        }

        if(writeNewHeader) {
            // The file is reopened only when a new header was written, and the position is left
            // just past that header.
            theRandomFile = new RandomAccessFile(theLogFileName, "rw");
            theRandomFile.seek(0);
            String header;
            header = theRandomFile.readLine();
            theCurrentLinePosition = theRandomFile.getFilePointer();

            writeNewHeader = false;
            newHeader = "";
        }
    }

	/**
	 * Copies file from existing path to target path, replacing the target.
	 *
	 * @param orig
	 *            file path to copy from
	 * @param dest
	 *            file path to copy to
	 * @return true if successfully copied, false otherwise
	 */
	private boolean copyFile(File orig, File dest) {
		try {
			Files.copy(Paths.get(orig.getAbsolutePath()), Paths.get(dest.getAbsolutePath()),
					StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			theLog4jLogger.warn("Failed to copy " + orig.getAbsolutePath() + " to " + dest.getAbsolutePath() + " due to "
					+ e.getMessage());
			return false;
		}
		return true;
	}

    /*
     * virtual to return a Line as a class
     */
    public Object getElementAt(int index) throws IOException {
        return getLineAt(index);
    }
                
    /*
     * Query - returns the Line of the Logger at position Index (0-based index)
     */
    protected synchronized String getLineAt(int index) throws IOException {
        // Convert index to 1-based index.
        index += 1;
        
        // Open a RandomAccessFile to manipulate.
        if (theRandomFile == null) {
            theRandomFile = new RandomAccessFile(theLogFileName, "rw");
        }
        
        // Adjust our current-position as needed.
        if (index < theCurrentLineNumber) {
            // skip backwards to correct value
            theCurrentLinePosition = SkipLinesBackward(theCurrentLinePosition,
                                                       (theCurrentLineNumber - index));
        }
        else {
            if (index > theCurrentLineNumber) {
                // skip forward to current value
                theCurrentLinePosition = SkipLinesForward(theCurrentLinePosition,
                                                  (index - theCurrentLineNumber));
            }
        }
        
        // Update the state and return the line read.
        theCurrentLineNumber = index;
        theRandomFile.seek(theCurrentLinePosition);
        String nextLine = theRandomFile.readLine();        
        return nextLine;
    }

    
    /*
     * Modifyer to append a line to the logfile
     * This method updates the state of the Logger.
     * It is important that the count be updated.
     * ?Should?  we assume that the logger is locked?
     */
    protected synchronized void appendLine(String header,String nextline) throws IOException {
        // Make sure the file exists.
        File fdLogFile = new File(theLogFileName);
        if (!fdLogFile.exists()) {
            theLog4jLogger.info("DataLog file can not be found, constructing one..");
            theRandomFile = new RandomAccessFile(theLogFileName,"rw");
            String line_seperator1 = System.getProperty("line.separator");
            theRandomFile.write(header.getBytes());
            theRandomFile.write(line_seperator1.getBytes());
        } else if (null == theRandomFile) {
            theRandomFile = new RandomAccessFile(theLogFileName,"rw");
            // Only write 1 header at the start of the file.
            theRandomFile.seek(0);
            String nextHeaderLine;
            nextHeaderLine = theRandomFile.readLine();
            // A longer header cannot be written in place, because it would run over the first
            // record. It is kept pending until purgeFile rewrites the file. A header that is not
            // longer is written again at offset 0.
            if(  (null != nextHeaderLine) &&
                 ( (null != header) && nextHeaderLine.length() < header.length()) ) {
                newHeader = header;
                writeNewHeader = true;
            } else {
                theRandomFile.seek(0);
                if(null != header) {
                    theRandomFile.write(header.getBytes());                    
                }
                String line_seperator = System.getProperty("line.separator");
                theRandomFile.write(line_seperator.getBytes());
            }
        } else if (!theRandomFile.getFD().valid())  {
            theLog4jLogger.info("invalid DataLog FileHandle, constructing new one...");
            theRandomFile.close();
            theRandomFile = new RandomAccessFile(theLogFileName,"rw");
            theRandomFile.seek(0);
            if( theRandomFile.readLine().length() < header.length() ) {
                newHeader = header;
                writeNewHeader = true;
            } else {
                theRandomFile.seek(0);
                theRandomFile.write(header.getBytes());
                String line_seperator = System.getProperty("line.separator");
                theRandomFile.write(line_seperator.getBytes());
            }
        } else {
            theRandomFile.seek(0);
            if( theRandomFile.readLine().length() < header.length() ) {                
                newHeader = header;
                writeNewHeader = true;
            } else {
                theRandomFile.seek(0);
                theRandomFile.write(header.getBytes());
                String line_seperator = System.getProperty("line.separator");
                theRandomFile.write(line_seperator.getBytes());
            }
        }

        // Records always go at the end of the file, wherever the header was just written.
        long endOfDataLocation = theRandomFile.length();
        theRandomFile.seek(endOfDataLocation);
        theRandomFile.write(nextline.getBytes());
        String line_seperator2 = System.getProperty("line.separator");
        theRandomFile.write(line_seperator2.getBytes());

        theLineCount++;
    }
    
    
    /****   private methods ****/
    
    /*
     * private to load a buffer in memory with up to kBufferSize bytes
     * ending at buffposition; returns the position in the file
     * of the first byte in the buffer
     */
    private synchronized long LoadBuffer(long buffposition,byte buff[]) throws IOException {
        
        // We first need to determine what our first location will be.
        int bytesUnread = (int)(buffposition % kBufferSize);        
        if (bytesUnread == 0) {
            // An exact multiple of the block size, such as 1024, reads the whole preceding block,
            // 512 to 1023.
            bytesUnread = kBufferSize;            
            
        }
        long firstReadLocation = buffposition - bytesUnread;

        // Move to our first read location and read the bytes remaining.  
        theRandomFile.seek(firstReadLocation);
        theRandomFile.readFully(buff,0,bytesUnread);

        return firstReadLocation;
    }
    
    /*
     * private to skip the currentposition number of lines backwards
     */
    private synchronized long SkipLinesBackward(long currentposition,long numlines) throws IOException {

        // allocate a buffer to use, reading file would be too slow
        byte buff[] = new byte[kBufferSize];
        long startofline = currentposition;
        long newstartofline = currentposition;
        long buffposition = currentposition;
        long buffstartposition = currentposition;

        theRandomFile.seek(buffstartposition);

        // The linecount that we are reading into is one greater than the line we
        // actually want to rewind.
        // The start of the new file is actually one before the return..
        if (numlines != 0) {
            numlines = numlines + 1;
        }

        while (numlines != 0) {
            buffposition--;
            // Stepping below the loaded block reloads the block that ends where the old one began.
            // The caller's offsets stay absolute because LoadBuffer returns the new block start.
            if(buffposition < buffstartposition) {
                // we walked off of the back of the buffer and need to refill it
                // NOTE: This call will modify the position of the ranfile
                buffstartposition = LoadBuffer(buffstartposition, buff);
            }
            
            // check to see if the newposition is the newlinestart
            if (buff[(int)(buffposition-buffstartposition)] == (byte)'\n') {
                newstartofline = buffposition + 1;
                numlines--;
            }
        }
        return newstartofline;        
    }

    /*
     * private to skip the current position number of lines forward
     */
    private synchronized long SkipLinesForward(long currentposition, long numlines) throws IOException {

        long startofline = currentposition;
        long newstartofline = currentposition;
        theRandomFile.seek(currentposition);

        while (numlines != 0) {
            // readByte throws EOFException at the end of the file, so requesting more lines than
            // remain throws instead of stopping early.
            byte charread = theRandomFile.readByte();
            currentposition++;
            
            // Only '\n' is counted, which works for both "\n" and "\r\n" separators.
            if (charread == (byte)'\n') {
                newstartofline = currentposition;
                numlines--;
            }
        }
        
        return newstartofline;        
    }


    /*
     * Count the records of the existing log file, excluding the header line
     */
    private void initLog() throws IOException {
        theLineCount = 0;
        
        // Count the number of lines in the file.
        File fd = new File(theLogFileName);
        if (fd.exists()) {
            FileInputStream fs = null;
            InputStreamReader ir = null;
            BufferedReader br = null;
            try {
                fs = new FileInputStream(theLogFileName);
                ir = new InputStreamReader(fs);
                br = new BufferedReader(ir);
                String theLine = null;
                int nextChar = br.read();
                while (nextChar != -1) {
                    // Lines are counted by newline, so a last line with no trailing newline is not
                    // counted.
                    if (nextChar == (int)'\n') {
                        theLineCount++;
                    }
                    nextChar = br.read();
                }
                // This excludes the header line, so a file holding only the header gives 0.
                theLineCount--; // discard the header line.  
            } finally {
                try {
                    if (br != null) {
                        br.close();
                    }
                    
                } catch (IOException ignore) {}
                try {
                    if (ir != null) {
                        ir.close();
                    }
                } catch (IOException ignore) {}
                try {
                    if (fs != null) {
                        fs.close();
                    }
                } catch (IOException ignore) {}
            }
        }
    }
}
