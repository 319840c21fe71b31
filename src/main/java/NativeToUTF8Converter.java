/*
 * Re-encodes one text file in place from the JVM's native charset to UTF-8 and reports each stage
 * on standard output. A single argument replaces the default file name. Each outcome ends the
 * process with its own exit status: 0 on success, 2 to 6 for the stop conditions.
 */
import java.io.File;
import java.nio.charset.Charset;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class NativeToUTF8Converter {

    private static String fileToConvert = "pcssconfig.ini";

    public static void main(String[] args) {

        writeLn("Starting Excecution");
        String commandLine = "NativeToUTF8Converter";
        for (int i = 0; i < args.length; i++) {
            commandLine = commandLine + " " + args[i];
        }
        writeLn(commandLine);

       // With no arguments the default name is kept.
       if (args.length == 1) {
           fileToConvert = args[0]; 
       } else if (args.length > 1) {
           writeLn("Usage: NativeToUTF8Converter <file_to_convert>");
           System.exit(2);
       }
        
        File file = new File(fileToConvert);
        if (!file.exists()) {
            writeLn("File " + fileToConvert + " does not exist"); 
            System.exit(3);
        }

        String nativeEncoding = System.getProperty("native.encoding");

        if (nativeEncoding == null) {
            writeLn("native.encoding system property is not set");
            System.exit(4);
        }

        // The match is exact and case-sensitive.
        if (nativeEncoding.equals("UTF-8")) {
            writeLn(fileToConvert + " is already in UTF-8 encoding");
            System.exit(5);
        }

        try {
            writeLn("Converting " + fileToConvert + " from " + nativeEncoding + " to UTF-8 encoding");
            // The whole file is read into memory before the same file is overwritten.
            List<String> lines = FileUtils.readLines(file, Charset.forName(nativeEncoding));
            FileUtils.writeLines(file, "UTF-8", lines);
            System.exit(0);
        } catch(Exception e) {
          writeLn("failed to convert " + fileToConvert + " to UTF-8 encoding: " + e.getMessage());
          System.exit(6);
        }
    }

    private static void writeLn(String msg) {
        System.out.println(msg);
    }
}
