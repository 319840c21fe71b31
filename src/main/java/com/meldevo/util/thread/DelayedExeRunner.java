package com.meldevo.util.thread;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Runs an executable (the OS shutdown executable) on its own thread after a short delay,
 * so that the caller can finish (log the event, answer the UPS) first.
 * Arguments: the executable path, then its arguments; empty arguments are left out.
 */
public class DelayedExeRunner extends Thread
{
    private static final Logger theLogger = LogManager.getLogger(DelayedExeRunner.class);
    private static final long kDelayMillis = 2000;

    private final String[] theCommand;

    public DelayedExeRunner(String[] aCommand)
    {
        super("DelayedExeRunner");
        // The array is cloned so later changes to the caller's array cannot alter the command.
        theCommand = aCommand.clone();
    }

    @Override
    public void run()
    {
        List<String> command = new ArrayList<String>();
        for (String part : theCommand)
        {
            // Null and empty parts are dropped. For example, {"cmd", "", "-h"} runs as [cmd, -h].
            if (part != null && part.length() > 0)
            {
                command.add(part);
            }
        }
        if (command.isEmpty())
        {
            theLogger.error("run() - no executable given");
            return;
        }
        try
        {
            // An interrupt during this delay means the executable is never started.
            Thread.sleep(kDelayMillis);
            theLogger.info("run() - executing {}", command);
            // The child writes to this process's streams. waitFor blocks only this runner thread.
            Process process = new ProcessBuilder(command).inheritIO().start();
            int exitCode = process.waitFor();
            theLogger.info("run() - {} exited with {}", command.get(0), exitCode);
        }
        catch (InterruptedException e)
        {
            theLogger.warn("run() - interrupted, {} not run to its end", command.get(0));
            Thread.currentThread().interrupt();
        }
        catch (Exception e)
        {
            theLogger.error("run() - cannot execute {}: {}", command.get(0), e.toString());
        }
    }
}
