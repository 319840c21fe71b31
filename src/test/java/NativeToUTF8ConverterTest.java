/*
 * Runs NativeToUTF8Converter in a temporary folder and checks its exit codes. With no argument
 * under the C locale it reports converting pcssconfig.ini from ANSI_X3.4-1968 and leaves ASCII
 * content byte for byte the same.
 */
import static org.junit.jupiter.api.Assertions.*;

import com.meldevo.testutil.Program;
import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NativeToUTF8ConverterTest {
    @TempDir File dir;

    @Test
    void convertsFromTheNativeEncodingAndRefusesWhatItCannot() throws Exception {
        Files.writeString(dir.toPath().resolve("pcssconfig.ini"), "[General]\nUI_Language=en\n");
        Program converted = Program.run(dir, Map.of("LC_ALL", "C"), "NativeToUTF8Converter");
        assertEquals(0, converted.exitCode, converted.output);
        assertTrue(converted.output.contains("Converting pcssconfig.ini from ANSI_X3.4-1968 to UTF-8"), converted.output);
        assertEquals("[General]\nUI_Language=en\n", Files.readString(dir.toPath().resolve("pcssconfig.ini")));

        // Under a UTF-8 native locale the named file is not converted, and exit code 5 is
        // expected.
        assertEquals(5, Program.run(dir, Map.of("LC_ALL", "C.UTF-8"), "NativeToUTF8Converter", "pcssconfig.ini").exitCode);
        // A missing file must give 3, and two file arguments must give 2.
        assertEquals(3, Program.run(dir, "NativeToUTF8Converter", "missing.ini").exitCode);
        assertEquals(2, Program.run(dir, "NativeToUTF8Converter", "a.ini", "b.ini").exitCode);
    }
}
