/*
 * Routes the Countly SDK's internal logging into Log4j, with each SDK level method mapped to the
 * matching Log4j level and wtf mapped to fatal.
 */
package com.meldevo.util.analytics;

import ly.count.sdk.java.internal.Log;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CountlyLogAdapter extends Log {

	private static final Logger logger = LogManager.getLogger(CountlyLogAdapter.class);

	public CountlyLogAdapter() {
		logger.debug("CountlyLogAdapter() - constructor");
	}

	/**
	 * The tag is ignored; all output goes through the one class logger.
	 */
	public CountlyLogAdapter(String tag) {
		logger.debug("CountlyLogAdapter(String tag) - constructor");
	}

	@Override
	public void d(String msg) {
		logger.debug(msg);
	}

	@Override
	public void d(String msg, Throwable t) {
		// Logs only the throwable's class and localized message, not its stack trace; a null t
		// throws here.
		logger.debug("{} ->{}:{}", msg, t.getClass(), t.getLocalizedMessage());
	}

	@Override
	public void e(String msg) {
		logger.error(msg);
	}

	@Override
	public void e(String msg, Throwable t) {
		logger.error("{} ->{}:{}", msg, t.getClass(), t.getLocalizedMessage());
	}

	@Override
	public void i(String msg) {
		logger.info(msg);
	}

	@Override
	public void i(String msg, Throwable t) {
		logger.info("{} ->{}:{}", msg, t.getClass(), t.getLocalizedMessage());
	}

	@Override
	public void w(String msg) {
		logger.warn(msg);
	}

	@Override
	public void w(String msg, Throwable t) {
		logger.warn("{} ->{}:{}", msg, t.getClass(), t.getLocalizedMessage());
	}

	@Override
	public void wtf(String msg) {
		logger.fatal(msg);
	}

	@Override
	public void wtf(String msg, Throwable t) {
		// Unlike the other two-argument methods, passes the throwable itself, so Log4j records its
		// stack trace.
		logger.fatal(msg, t);
	}

}
