package com.meldevo.util.thread;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** M11OSShutdown's call: {shutdown executable, power-off flag "" or "1"}; the executable here records its arguments. */
class DelayedExeRunnerTest
{
    @TempDir
    File dir;

    private File script(String name) throws Exception
    {
        File script = new File(dir, name);
        Files.writeString(script.toPath(), "#!/bin/sh\necho \"$# $*\" > \"$0.args\"\n");
        Files.setPosixFilePermissions(script.toPath(), PosixFilePermissions.fromString("rwx------"));
        return script;
    }

    @Test
    void runsTheShutdownExecutableWithThePowerOffFlag() throws Exception
    {
        File powerOff = script("poweroff.sh");
        File plain = script("shutdown.sh");
        DelayedExeRunner withFlag = new DelayedExeRunner(new String[] { powerOff.getPath(), "1" });
        DelayedExeRunner withoutFlag = new DelayedExeRunner(new String[] { plain.getPath(), "" });
        withFlag.start();
        withoutFlag.start();
        withFlag.join(30_000);
        withoutFlag.join(30_000);
        assertEquals("1 1", Files.readString(new File(dir, "poweroff.sh.args").toPath()).trim());
        assertEquals("0", Files.readString(new File(dir, "shutdown.sh.args").toPath()).trim());
    }
}
