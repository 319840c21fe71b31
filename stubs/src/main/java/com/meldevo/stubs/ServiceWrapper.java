/*
 * Stand-in for the OS service wrapper that hosts the agent (not part of this product, not available here).
 * Like the wrapper it starts PicardApplication.main and calls the agent's service hooks: SERVICE_STOPPED on
 * SIGTERM or Ctrl-C, and, on a line of standard input: "stop", "suspend", "resume", "shutdown" or "status".
 */
package com.meldevo.stubs;

import com.meldevo.m11.application.PicardApplication;
import java.io.BufferedReader;
import java.io.InputStreamReader;

public class ServiceWrapper
{
	private static volatile boolean theStopped = false;

	public static void main(String[] args) throws Exception
	{
		Runtime.getRuntime().addShutdownHook(new Thread(ServiceWrapper::stop, "ServiceWrapper stop"));
		PicardApplication.main(args);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line = in.readLine(); line != null; line = in.readLine()) {
			switch (line.trim()) {
			case "stop":
				stop();
				break;
			case "suspend":
				PicardApplication.notifyPowerSuspend();
				break;
			case "resume":
				PicardApplication.notifyPowerResume();
				break;
			case "shutdown":
				PicardApplication.notifyShutdown();
				break;
			case "status":
				System.out.println("startup complete: " + PicardApplication.isStartupComplete());
				break;
			default:
				System.out.println("commands: stop, suspend, resume, shutdown, status");
			}
		}
	}

	private static synchronized void stop()
	{
		if (!theStopped) {
			theStopped = true;
			PicardApplication.dispatchSCMEvent(PicardApplication.SERVICE_STOPPED);
		}
	}
}
