package com.lantelio.spi;

/** Runs tasks on worker threads. */
public interface Executor {
    /**
     * Runs the task once, on the thread kept for the context key, or on any free thread when the key is null.
     * @return false when the task could not be handed to a thread
     */
    boolean executeOnce(Executable task, Object contextKey, CallerCredentials credentials);

    void executeRepeatedly(Executable task, long intervalMillis);

    Object getCurrentThreadContext();

    void setIdleThreadTimeout(long millis);
}
