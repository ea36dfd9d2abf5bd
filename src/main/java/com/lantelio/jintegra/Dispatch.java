package com.lantelio.jintegra;

/** The runtime's entry points for callers of COM objects. */
public class Dispatch {
    /** The version of the runtime that the log reports. */
    static final String versionInfo = MessageStrings.CONFIG_VERSION;
}
