/*
 * Daemon thread that, every five minutes, appends a timestamped line with the active thread count
 * and heap figures to a text log in the working directory. Before each write it rotates the log to
 * a single backup once the log passes the size limit. An interrupt ends the loop, after which it
 * logs "interrupted" and "stop".
 */
package com.meldevo.m11.application;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.DecimalFormat;
import java.util.GregorianCalendar;

public class WatchDogThread extends Thread {
   private String theLogFileName = "proclog.txt";
   private final String kBackupFileExtension = ".bak";
   private final String kThreadName = "Watchdog Thread";
   /**
    * Limit in KiB; the file is rotated once it exceeds 5000 * 1024 = 5,120,000 bytes.
    */
   private final int kMaxLogSize = 5000;
   /**
    * Sleep interval in milliseconds, so 300000 is five minutes between samples.
    */
   private long theSleepTime = 300000;

   public WatchDogThread() {
      setName(kThreadName);
      // Daemon, so this thread never keeps the JVM alive on its own.
      setDaemon(true);
   }

   public WatchDogThread(String aThreadName) {
      setName(aThreadName);
      setDaemon(true);
   }

   public void run() {
      log("start");

      try {
         for (;;) {
            // Each line holds the active thread count followed by the memory figures.
            log(Thread.activeCount() + ", " + getMemoryInfo());

            Thread.sleep(this.theSleepTime);
         }
      } catch (InterruptedException e) {
         log("interrupted");
      }

      log("stop");
   }

   private String getMemoryInfo() {
      DecimalFormat df = new DecimalFormat("####");
      DecimalFormat df1 = new DecimalFormat("##.#");

      long freeMemory = Runtime.getRuntime().freeMemory() / 1024;
      long totalMemory = Runtime.getRuntime().totalMemory() / 1024;
      long maxMemory = Runtime.getRuntime().maxMemory() / 1024;

      long usedMemory = totalMemory - freeMemory;
      // This is the used share of the current heap. For example, a total of 65536 KiB with 16384
      // KiB free gives 49152 used and 75.0, which "##.#" prints as "75".
      double freePercent = (double) (usedMemory * 100) / (double) totalMemory;

      // Format is total, used, (percent) and max, all in KiB, e.g. "65536 49152 (75) 262144".
      String memoryInfo = df.format(totalMemory) + " "
            + df.format(usedMemory) + " (" + df1.format(freePercent) + ") "
            + df.format(maxMemory);

      return memoryInfo;
   }

   /**
    * The file is reopened in append mode on every call, so rotation can happen between any two
    * messages.
    */
   private synchronized void log(String aMessage) {
      GregorianCalendar currentTime = new GregorianCalendar();
      String timeString = "[" + currentTime.getTime().toString() + "] - ";
      FileOutputStream fOut = null;
      OutputStreamWriter writer = null;
      try {
         backupLogFile();

         fOut = new FileOutputStream(this.theLogFileName, true);
         writer = new OutputStreamWriter(fOut);
         writer.write(timeString + aMessage + "\n");
      } catch (Exception e) {
         // A write failure is printed to stderr and that message is lost.
         e.printStackTrace();
      } finally {
         try {
            if (writer != null) {
               writer.close();
            }
         } catch (IOException ioe) {
         }

         try {
            if (fOut != null) {
               fOut.close();
            }
         } catch (IOException ioe) {
         }
      }
   }

   private void backupLogFile() {
      File file = new File(this.theLogFileName);
      if (file.exists()) {
         long length = file.length();
         // Only one backup is kept: any older .bak file is deleted before the current log is
         // renamed.
         if (length > (this.kMaxLogSize * 1024)) {
            File newFile = new File(this.theLogFileName
                  + this.kBackupFileExtension);
            if (newFile.exists()) {
               newFile.delete();
            }
            file.renameTo(newFile);
         }
      }
   }
}
