/*
 * Launches a main class in a separate JVM built from the current java.home and class path. It runs
 * in a chosen working folder with extra environment variables, and both output streams go to
 * out.txt in that folder. start returns the running Process for the caller to manage. run waits up
 * to 60 seconds, killing the process and failing on timeout, and otherwise returns its exit code
 * and everything it wrote.
 */
package com.meldevo.testutil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Runs one of the project's programs as a user would: its own JVM, in a folder of the test's. */
public final class Program {
    public final int exitCode;
    public final String output;

    private Program(int exitCode, String output) {
        this.exitCode = exitCode;
        this.output = output;
    }

    /**
     * Uses an empty map, so the child inherits this JVM's environment unchanged.
     */
    public static Process start(File dir, String mainClass, String... args) throws IOException {
        return start(dir, java.util.Map.of(), mainClass, args);
    }

    public static Process start(File dir, java.util.Map<String, String> env, String mainClass, String... args) throws IOException {
        List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java",
                "-cp", System.getProperty("java.class.path"), mainClass));
        cmd.addAll(List.of(args));
        // stderr is merged into stdout, so out.txt holds both in the order written. A file already
        // there from an earlier launch in that folder is overwritten.
        ProcessBuilder pb = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true)
                .redirectOutput(new File(dir, "out.txt"));
        // putAll adds to the inherited environment and replaces any variables with the same names.
        pb.environment().putAll(env);
        return pb.start();
    }

    /** Runs a program that ends by itself (bounded at 60 s). */
    public static Program run(File dir, String mainClass, String... args) throws Exception {
        return run(dir, java.util.Map.of(), mainClass, args);
    }

    public static Program run(File dir, java.util.Map<String, String> env, String mainClass, String... args) throws Exception {
        Process p = start(dir, env, mainClass, args);
        // waitFor returns false when the timeout passes with the process still running.
        if (!p.waitFor(60, TimeUnit.SECONDS)) {
            p.destroyForcibly();
            throw new AssertionError(mainClass + " did not end");
        }
        // out.txt is read only after the process has ended, so the file is complete.
        return new Program(p.exitValue(), Files.readString(new File(dir, "out.txt").toPath()));
    }
}
