package com.lantelio.jintegra;

/** The runtime's entry points for callers of COM objects. */
public class Dispatch {
    /** The version of the runtime that the log reports. */
    static final String versionInfo = MessageStrings.CONFIG_VERSION;
    /** Steers the branches that write or read the other byte order after the first; 0, so they never run. */
    static final int controlFlag = 0;
}
