/*
 * Static helpers for files: a copy through NIO channels, thin wrappers over the java.io.File
 * permission setters, readable and executable checks, and a recursive delete.
 */
package com.meldevo.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class FileUtils {

    private FileUtils() {
    	throw new IllegalStateException("Utility class");
    }
    
    /**
     * Both streams sit in try-with-resources, so they are closed even when the transfer throws;
     * FileOutputStream creates the destination or truncates an existing one.
     */
    public static void copyFile(File sourceFile, File destFile) throws IOException {
        try(FileInputStream fileInputStream = new FileInputStream(sourceFile);
        	FileOutputStream fileOutputStream = new FileOutputStream(destFile)) {
			FileChannel sourceChannel = fileInputStream.getChannel();
			FileChannel destinationChannel = fileOutputStream.getChannel();
			long size = sourceChannel.size();
			long position = 0;
			// transferTo may move fewer bytes than asked for, so the loop keeps going from the new
			// position; e.g. for 10 MB, a first call moving 8 MB leaves a second call asking for
			// the remaining 2 MB. A zero or negative count ends the loop so it cannot spin.
			while (position < size) {
				long transferred = sourceChannel.transferTo(position, size - position, destinationChannel);
				if (transferred <= 0) {
					break;
				}
				position += transferred;
			}
		}
    }

    public static void copyFile(String source, String dest) throws IOException {
        copyFile(new File(source), new File(dest));
    }    
    
	public static boolean setReadable(String path, boolean readable, boolean ownerOnly) {
		return new File(path).setReadable(readable, ownerOnly);
	}

	public static boolean setWritable(String path, boolean writable, boolean ownerOnly) {
		return new File(path).setWritable(writable, ownerOnly);
	}
	
	public static boolean setExecutable(String path, boolean executable, boolean ownerOnly) {
		return new File(path).setExecutable(executable, ownerOnly);
	}
	
	/**
	 * False for null, for a missing or unreadable path, and for a directory.
	 */
	public static boolean isReadable(String path) {
		
		boolean result = false;
		
		if(path != null) {
			
			File f = new File(path);
			
			result = (f.exists() && f.canRead() && (!f.isDirectory()));
		}
		
		return (result);
	}
	
	public static boolean isExecutable(String path) {
		
		boolean result = false;
		
		if(path != null) {
			
			File f = new File(path);
			
			// A directory is rejected even when canExecute is true; a missing file gives false
			// from canExecute.
			result = ((!f.isDirectory()) && f.canExecute());
		}
		
		return (result);
	}	
    
    /**
     * Deletes the file; a directory is emptied recursively first.
     * @param file
     */
    public static void deleteDir(File file) {
        // listFiles returns null for a plain file, which ends the recursion there. Children are
        // deleted first because File.delete fails on a non-empty directory, and its result is
        // ignored.
        File[] contents = file.listFiles();
        if (contents != null) {
            for (File f : contents) {
                deleteDir(f);
            }
        }
        file.delete();
    }
}
