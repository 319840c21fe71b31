/*
 * Maps HSM signal numbers to names for the log. decodeSignal looks a number up by its index in the
 * name table, so the table order must match the numbering; each constant here names its own index
 * in that table, for example 8 is ROW0_RECEIVED_SIG.
 */
package com.meldevo.lib.microlink;

/**
 * Names of the MicroLinkSlaveHSM signals, for the log.
 */
public final class MicroLinkHSMSignals
{
    public static final int RCV_TO_SIG = 4;
    public static final int ROW_RECEIVED_SIG = 5;
    public static final int ROW0_RECEIVED_SIG = 8;
    public static final int BAD_ROW_SIG = 9;

    private static final String[] kNames = { "Q_EMPTY_SIG", "Q_INIT_SIG", "Q_ENTRY_SIG", "Q_EXIT_SIG", "RCV_TO_SIG",
        "ROW_RECEIVED_SIG", "EXIT_HSM_SIG", "UPDATE_SIG", "ROW0_RECEIVED_SIG", "BAD_ROW_SIG", "QUEUE_MESSAGE_SIG",
        "COMM_RESET_SIG", "AUTHENTICATION_REQUIRED_SIG", "AUTHENTICATION_SUCCEEDED_SIG", "MESSAGE_TO_SEND_SIG",
        "MESSAGE_SENT_SIG", "WATCHDOG_TIMEOUT_SIG", "SHUTDOWN_STARTED_SIG" };

    private MicroLinkHSMSignals()
    {
    }

    public static String decodeSignal(int signal)
    {
        // Numbers outside 0 to 17, such as 18 or -1, come back as "UNKNOWN_SIG(18)" instead of
        // throwing.
        return (signal >= 0 && signal < kNames.length) ? kNames[signal] : "UNKNOWN_SIG(" + signal + ")";
    }
}
