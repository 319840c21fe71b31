/*
 * Reads and rewrites keys in a Shift_JIS-encoded INI file at utils/pcbeproxy.ini under an install
 * directory. The read methods scan for a bracketed section header and take the first key=value
 * line inside it. Every publish goes through one synchronized entry point. It either creates the
 * file with a single section and key, or copies the existing file to a temporary file with the key
 * replaced or added, then deletes the original and renames the copy into its place. Reads and
 * publishes synchronize on the same instance, so a read never overlaps a replace made by this
 * object. An optional background thread compares the file's port with the last published port and
 * rewrites the port when they differ.
 */
package com.meldevo.m11.components.PCBEProxy;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.Charset;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * pcbeproxy.ini file updater.
 */
public class IniWriter {

    private static final Logger theLogger = LogManager.getLogger(IniWriter.class);

    /**
     * Prefix joined directly to the relative paths below with no separator added, so it must
     * already end with a separator for the file to land inside the install directory.
     */
    private String theInstallDir = null;
    private ValidationWorker  theValidationWorker;
    private int               thePortNo;
    /**
     * Both paths are relative to theInstallDir; the temporary file is written beside the INI file
     * and later renamed over it.
     */
    private static final String kIniFileName = "utils" + File.separator + "pcbeproxy.ini";
    private static final String kIniTempFile = "utils" + File.separator + "sleepini.tmp";
    private static final String kSectionSocket = "Socket";
    private static final String kKeyPort       = "Port";
    private static final String kKeyTimeOut    = "Timeout";
    private static final String kKeyTotalDelay = "TotalDelay";
    private static final String kSectionUPS = "UPSSleep";
    private static final String kXSleep     = "SupportXSleep";
    private static final String kKeyOutletGroup = "OutletGroup";
    private static final String SJIS = "Shift_JIS";

    /**
     * Lower bound for the timeout read back from the file, and the value readTimeOut returns when
     * it finds nothing usable.
     */
    private static final int kMinTimeout = 15;

    /**
     * constructor
     *
     * @param[in] theInstallDir String installation directory path
     */
    public IniWriter(final String theInstallDir) {
        this.theInstallDir = theInstallDir;
    }


    /**
     * start the worker that checks the port no. in the pcbeproxy.ini file
     */
    public void startValidationWorker() {
        // Each call creates and starts a separate worker thread.
        theValidationWorker = new ValidationWorker();
        theValidationWorker.start();
    }


    /**
     * publish and update the XSleep key value in the pcbeproxy.ini file
     */
    boolean publishXSleepSupport(final boolean theValue) {
        final boolean ok = true;
        String value = null;

        if (theValue) {
            // Stored as the literal text Yes or No under the UPSSleep section.
            value = "Yes";
        } else {
            value = "No";
        }
        return publishAKey(kSectionUPS, kXSleep, value);
    }


    /**
     * publish and update the port no. in the pcbeproxy.ini file
     */
    boolean publishPortNo(final int thePortNo) {
        final boolean ok = true;

        // Kept so the validation worker can later compare the file's port with the one last
        // published.
        this.thePortNo = thePortNo;

        return publishAKey(kSectionSocket, kKeyPort, Integer.valueOf(thePortNo).toString());
    }


    /**
     * read the Port no. from the pcbeproxy.ini file
     */
    public synchronized int readPortNo() {
        int portNo = 0;

        try (final FileReader   fileReader   = new FileReader(theInstallDir + kIniFileName, Charset.forName("Shift_JIS"));
             final BufferedReader bufReader = new BufferedReader(fileReader)) {
            String sectionName = null;
            String line = bufReader.readLine();
            while (line != null) {
                // The header must contain Socket after its first character; for example,
                // "[Socket]" gives index 1.
                if (line.startsWith("[") && line.indexOf("Socket") > 0) {
                    line = bufReader.readLine();
                    // Scans only the lines of this section and stops at the next header.
                    while (line != null && !line.startsWith("[")) {
                        if (line.startsWith(kKeyPort)) {
                            int index = line.indexOf("=");
                            // Requires '=' at or after the end of the key name; for example,
                            // "Port=8080" gives index 4, which equals the key length 4.
                            if (index >= kKeyPort.length()) {
                                // A non-numeric value throws NumberFormatException, which is not
                                // an IOException, so it reaches the caller instead of being
                                // logged.
                                portNo = Integer.valueOf(line.substring(index + 1).trim());
                                // Leaves only the inner loop; the outer scan keeps reading, so a
                                // later Socket section would set portNo again.
                                break;
                            }
                        }
                        line = bufReader.readLine();
                    }
                }
                line = bufReader.readLine();
            }
        } catch (IOException e) {
            theLogger.warn(e);
        }

        return portNo;
    }


    /**
     * read the Timeout from the pcbeproxy.ini file
     */
    public synchronized int readTimeOut() {
        // 15 is returned when the file, the section or the key is missing, or when the stored
        // value is too small.
        int timeOut = kMinTimeout; // return timeout fix 15sec, when unexpected error occur.

        try (final FileReader   fileReader   = new FileReader(theInstallDir + kIniFileName, Charset.forName("Shift_JIS"));
             final BufferedReader bufReader = new BufferedReader(fileReader)) {
            String sectionName = null;
            String line = bufReader.readLine();
            while (line != null) {
                if (line.startsWith("[") && line.indexOf("UPSSleep") > 0) {
                    line = bufReader.readLine();
                    while (line != null && !line.startsWith("[")) {
                        if (line.startsWith(kKeyTimeOut)) {
                            int index = line.indexOf("=");
                            if (index >= kKeyTimeOut.length()) {
                                Integer tmptimeout = Integer.valueOf(line.substring(index + 1).trim());
                                theLogger.warn("PCBEProxy timeout read: {}", tmptimeout);
                                // For example, "Timeout = 10" is logged and ignored, leaving 15,
                                // while "Timeout = 30" returns 30.
                                if (tmptimeout >= kMinTimeout) {
                                    timeOut = tmptimeout;
                                } else {
                                    theLogger.warn("PCBEProxy timeout is invalid - setting timeout to the minimum limit: {}", kMinTimeout);
                                }
                                break;
                            }
                        }
                        line = bufReader.readLine();
                    }
                }
                line = bufReader.readLine();
            }
        } catch (IOException e) {
            theLogger.warn(e);
        }

        return timeOut;
    }

    /**
     * read the OutletGroup from the pcbeproxy.ini file
     */
    public synchronized String readOutletGroups() {
        try (final FileReader fileReader = new FileReader(theInstallDir + kIniFileName, Charset.forName("Shift_JIS"));
             final BufferedReader bufReader = new BufferedReader(fileReader)) {
            String sectionName = null;
            String line = bufReader.readLine();
            while (line != null) {
                if (line.startsWith("[") && line.indexOf("UPSSleep") > 0) {
                    line = bufReader.readLine();
                    while (line != null && !line.startsWith("[")) {
                        if (line.startsWith(kKeyOutletGroup)) {
                            int index = line.indexOf("=");
                            if (index >= kKeyOutletGroup.length()) {
                                // Returns the trimmed text after '=', which may be empty;
                                // try-with-resources closes both readers on this early return.
                                return line.substring(index + 1).trim();
                            }
                        }
                        line = bufReader.readLine();
                    }
                }
                line = bufReader.readLine();
            }
        } catch (IOException e) {
            theLogger.warn(e);
        }

        // Null means the key was not found or the file could not be read.
        return null;
    }

    public boolean publishTotalDelay(final int totalDelay){
        final boolean ok = true;

        // Written to the UPSSleep section, the same section readTimeOut and readOutletGroups scan.
        return publishAKey(kSectionUPS, kKeyTotalDelay, Integer.valueOf(totalDelay).toString());
    }

    /**
     * Synchronized with the read methods and the only caller of the two writers below, so
     * concurrent publishes on one instance run one after another.
     */
    private synchronized boolean publishAKey(final String section, final String key, final String value) {
        final boolean ok = true;

        boolean isAKeyPublished = false;
        final String iniFilePathStr = theInstallDir + kIniFileName;
        final File iniFile = new File(iniFilePathStr);
        if(!iniFile.exists()) {
            // if original file doesn't exist.
            theLogger.error("org pcbeproxy.ini does not exist.");
            // A missing file is rebuilt with just this one section and key, so any other keys
            // exist only after later publishes.
            isAKeyPublished = newIniFileForKey(section, key, value);
        } else {
            isAKeyPublished = orgIniFileForKey(section, key, value);
        }
        return isAKeyPublished;
    }

    private boolean newIniFileForKey(final String section, final String key, final String value) {
        boolean ok = true;

        FileOutputStream out = null;
        PrintWriter  pw = null;
        final String iniFilePathStr = theInstallDir + kIniFileName;

        // If any argument is null, nothing is written and false is returned.
        if ((section != null) && (key != null) && (value != null)){
            //for error case, catch Exception.
            final String sectionName = "[" + section + "]";
            final String keyName = key;
            final String keyValue = value;
            try {
                // need to create new pcbeproxy.ini file
                out = new FileOutputStream(iniFilePathStr);
                // Auto-flush is off, so the content reaches the file when pw is closed in the
                // finally block.
                pw = new PrintWriter (out, false, Charset.forName("Shift_JIS"));
                pw.println(sectionName);
                // Uses the same "key = value" form as the rewrite path; the readers trim around
                // '=' so the spaces do not matter.
                pw.println(keyName + " = " + keyValue);
                theLogger.warn("updated {}={} in {}", keyName, keyValue, iniFilePathStr);
            } catch (Exception e) {
                // Catches failures such as FileOutputStream being unable to create the file, for
                // example when the utils directory does not exist.
                theLogger.warn("Exception when creating {}", iniFilePathStr);
                ok = false;
            } finally {
                if (pw != null) {
                    pw.close();
                }

                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                }
            }
        } else {
            theLogger.warn("null parameter");
            ok = false;
        }
        return ok;
    }

    /**
     * update or add a key
     *
     * @param[in] section the section name
     * @param[in] key the key name
     * @param[in] value the key value
     */
    private boolean orgIniFileForKey(final String section, final String key, final String value) {
        // Set to false by any write failure; from then on it decides whether the original file is
        // replaced.
        boolean ok = true;

        final String tempFilePathStr = theInstallDir + kIniTempFile;

        final String orgFilePathStr = theInstallDir + kIniFileName;
        // Set to 1 while the lines being copied belong to the target section.
        int iniSectionFound = 0;
        // Set to 1 once the key line has been written, whether replaced or inserted.
        int iniKeyFound = 0;
        // Set to 1 if the target section appears anywhere in the file; it decides which of the two
        // trailing appends below runs.
        int iniKeySectionFound =0;

        //for error case, catch Exception.
        // create the writer/reader
      try (PrintWriter pw = new PrintWriter(new FileOutputStream(tempFilePathStr), false, Charset.forName("Shift_JIS"));
           BufferedReader br = new BufferedReader(new FileReader(orgFilePathStr, Charset.forName("Shift_JIS")))) {
        theLogger.warn("File open successful: {} and {} (IniWriter)", tempFilePathStr, orgFilePathStr);

        try {
            String line;
            while ((line = br.readLine()) != null) {
                String trimLine = line.trim();
                // Matching uses this trimmed, upper-cased copy, so section and key names match
                // regardless of case, while the original line is what gets copied.
                String modLine = new String(trimLine).toUpperCase();
                String outputlines = line;
                if (modLine.startsWith("[")) {
                    // modLine is section header
                    if (modLine.indexOf(section.toUpperCase()) != -1) {
                        // modLine has a requested secion
                        iniKeySectionFound = 1;
                        // Matches any header containing the section name as a substring.
                        iniSectionFound = 1;
                    } else {
                        // modLine has a different section
                        if ((iniSectionFound != 0) && (iniKeyFound == 0)) {
                            // modLine is the next section after the target section
                            //write a new key here.
                            String keywrite = key + " = " + value;
                            // The key was missing from the target section, so it is inserted just
                            // before the next section header and stays inside the target section.
                            pw.println(keywrite);
                            iniKeyFound = 1;
                        }
                        iniSectionFound = 0;
                    }
                } else {
                    // modLine must be a key or a comment
                    if ((iniSectionFound != 0) && (modLine.startsWith(key.toUpperCase())) && (modLine.indexOf("=") != -1)) {
                        // modLine has the target key
                        outputlines = new String(key + " = " + value);
                        iniKeyFound = 1;
                        theLogger.warn("Replacing {} key in pcbeproxy.ini: {} (IniWriter)", key, outputlines);
                    }
                }
                // Every input line is copied in order, with at most this one line changed.
                pw.println(outputlines);
            }
            // For example, with only "[Socket]" and "Port = 1" in the file, publishing
            // UPSSleep/TotalDelay=30 finds no UPSSleep header, so "[UPSSleep]" and "TotalDelay =
            // 30" are appended at the end.
            if (iniKeySectionFound == 0) {
            // for no section case: the section was not found in the file
                String keywrite = "["+ section + "]";
                pw.println(keywrite);
                keywrite = key + " = " + value;
                pw.println(keywrite);
            } else if (iniKeyFound == 0) {
            //for no key case: the key section could be found, but included no key.
                String keywrite = key + " = " + value;
                pw.println(keywrite);
            }

            pw.flush();
        } catch (IOException | SecurityException e) {
            ok = false;
            theLogger.warn("Error accessing File: {}", e.getMessage());
        }
      } catch (IOException | SecurityException e) {
          ok = false;
          theLogger.warn("Error accessing File: {}", e.getMessage());
      }
        // Replace the INI file
        boolean rmPF = false;
        boolean rnPT = false;
        int retryCount = 0;
        try {
            File beforeFile = new File(orgFilePathStr);
            // When the copy failed, ok is false, so the original is never deleted and stays as it
            // was.
            rmPF = ok && beforeFile.delete();
            // A failed delete is retried up to three more times, 50 ms apart, before the replace
            // gives up.
            while(ok && !rmPF && retryCount < 3) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                rmPF = beforeFile.delete();
                retryCount++;
            }
            File newFile = new File(tempFilePathStr);
            // The rename runs even if every delete failed; success still needs both rmPF and rnPT
            // below.
            rnPT = ok && newFile.renameTo(beforeFile);
        } catch (Exception E) {
            ok = false;
            theLogger.warn(E);
        }
        // True is returned only if the copy succeeded, the old file was deleted and the temporary
        // file took its name.
        if(ok && rmPF && rnPT) {
            // all successful
            theLogger.warn("pcbeproxy.ini updated successfully. (IniWriter)");
        } else {
            theLogger.warn("Failed to update pcbeproxy.ini. (IniWriter)");
            ok = false;
        }

        return ok;
    }


    // inner class
    private class ValidationWorker extends Thread {

        /**
         * Runs until the file's port matches thePortNo, or until any exception, including an
         * interrupt during sleep, ends the loop.
         */
        @Override
        public void run() {
            try {
                theLogger.warn("start");
                // Waits 20 seconds before the first check.
                sleep(20000L);
                while (true) {
                    // A port of 0 means publishPortNo has not been called yet, so the worker waits
                    // and checks again.
                    if (thePortNo == 0) {
                        theLogger.warn("retry {} {}", thePortNo, readPortNo());
                        // Waits 3600000 ms, one hour, between checks.
                        sleep(3600000L);
                        continue;
                    } else if (thePortNo == readPortNo()) {
                        theLogger.warn("ok {}", thePortNo);
                        break;
                    } else {
                        // Rewrites the port and then reads it back to confirm the change reached
                        // the file.
                        publishPortNo(thePortNo);
                        if (thePortNo == readPortNo()) {
                            theLogger.warn("updated {}", thePortNo);
                            break;
                        } else {
                            theLogger.warn("retry {} {}", thePortNo, readPortNo());
                            sleep(3600000L);
                            continue;
                        }
                    }
                }
            } catch (Exception e) {
                // The exception is logged as text, and the thread then ends after logging done.
                theLogger.warn(e.toString());
            }

            theLogger.warn("done");

        }
    }
}
