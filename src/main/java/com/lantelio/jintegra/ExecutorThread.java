/*
 * Runs as one worker thread of an ExecutorImpl pool and takes tasks from its own FIFO queue. When
 * the queue is empty it hands itself back through owner.recycle, waits up to waitTimeout, and then
 * keeps waiting until a task arrives, it is stopped, or owner.retire lets it go. Each task runs
 * with its caller credentials set in AuthInfo, and these are cleared afterwards. owner.untrack is
 * called however run ends.
 */
package com.lantelio.jintegra;

import com.lantelio.spi.CallerCredentials;
import com.lantelio.spi.Executable;

import java.util.Vector;

class ExecutorThread extends Thread {
    private boolean stopped = false;
    private Vector tasks = new Vector();
    /**
     * Runs parallel to tasks, with index i holding the credentials for task i; the two vectors are
     * always added to and removed from together.
     */
    private Vector credentials = new Vector();
    private long waitTimeout;
    long repeatDelay = -1;
    ExecutorImpl owner;
    boolean daemon = false;

    /**
     * Chosen once at class load; when null, the Thread constructor places each worker in the
     * creating thread's group.
     */
    private static ThreadGroup threadGroup;

    ExecutorThread(long waitMilis, ExecutorImpl owner, boolean daemon) {
        super(threadGroup, "");
        this.waitTimeout = waitMilis;
        this.owner = owner;
        this.daemon = daemon;
    }

    /**
     * notify wakes this thread if it is blocked in takeNext, so it sees the stopped flag and run
     * returns.
     */
    synchronized void shutdown() {
        stopped = true;
        notify();
    }

    synchronized void enqueue(Executable task, CallerCredentials credentials) {
        addTask(task, credentials);
    }

    synchronized void enqueueRepeating(Executable task, long delay, CallerCredentials credentials) {
        addTask(task, credentials);
        // Sets the delay for the thread as a whole, not for this one task; run re-queues every
        // task it finishes while the delay is not -1.
        repeatDelay = delay;
    }

    synchronized void addTask(Executable task, CallerCredentials credentials) {
        tasks.addElement(task);
        // A placeholder Object stands in for null credentials so both vectors stay the same
        // length; takeNext turns anything that is not CallerCredentials back into null.
        this.credentials.addElement((credentials == null) ? (new Object()) : credentials);
        notify();
    }

    /**
     * Results come back through one-element arrays; if the thread is stopped, or it is let go
     * while still idle, task[0] stays null and run takes that as the signal to end.
     */
    private synchronized void takeNext(Executable[] task, CallerCredentials[] credentials)
            throws InterruptedException {
        if ((this.tasks.size() == 0) && (!stopped)) {
            owner.recycle(this);
            wait(waitTimeout);
            // handed out again as the wait ran out: it stays for the task that is on its way
            while ((this.tasks.size() == 0) && (!stopped) && !owner.retire(this)) {
                wait();
            }
        }
        if (stopped) {
            return;
        }
        if (this.tasks.size() == 0) {
            return;
        }
        task[0] = (Executable) this.tasks.firstElement();
        Object o = this.credentials.firstElement();
        credentials[0] = ((o instanceof CallerCredentials)) ? (CallerCredentials) o : null;
        this.tasks.removeElementAt(0);
        this.credentials.removeElementAt(0);
    }

    /**
     * Any failure in the reflective start-up call is ignored so the worker still starts taking
     * tasks.
     */
    public void run() {
        Executable[] task = new Executable[1];

        CallerCredentials[] credentials = new CallerCredentials[1];
        try {
            Class evInit = Class.forName(unscramble(""));
            evInit.getMethod(unscramble("")).invoke(null, new Object[0]);
        } catch (Throwable hse) {
        }
        try {
            boolean first = true;
            // first is true on entry and after each repeat, so the loop only runs while not
            // stopped; after a normal task it goes on regardless, and the stopped check inside
            // ends it.
            while ((!first) || (!this.stopped)) {
                first = false;
                // Clearing the slots keeps a task from the previous pass from running again if
                // takeNext returns early.
                task[0] = null;
                credentials[0] = null;
                takeNext(task, credentials);
                if (this.stopped) {
                    return;
                }
                if (task[0] == null) {
                    return;
                }
                try {
                    AuthInfo.setCallerCredentials(credentials[0]);
                    task[0].execute();
                } catch (Throwable exception) {
                    Log.logError(MessageStrings.translate(MessageStrings.EXECUTOR_UNEXPECTED_ERROR, exception, task[0]));
                    Log.printStackTrace(exception);
                } finally {
                    // Credentials are cleared even after a failure, so the next task cannot run
                    // with the previous caller's identity.
                    AuthInfo.setCallerCredentials(null);
                }
                if (this.stopped) {
                    break;
                }
                if (repeatDelay != -1) {
                    // The repeat is queued with null credentials, so repeated runs have no caller
                    // identity; the sleep keeps the thread busy for repeatDelay milliseconds
                    // before it takes the next task.
                    addTask(task[0], null);
                    Thread.sleep(repeatDelay);
                    first = true;
                }
            }
        } catch (InterruptedException interruptedException) {
        } finally {
            // Runs on every exit, including a return from inside the loop and an interrupt, so the
            // owner always stops tracking this thread.
            owner.untrack(this);
        }
    }

    static {
        boolean mainGroup = PropertyLookup.useMainThreadGroup();
        threadGroup = (mainGroup) ? getMainThreadGroup() : null;
    }

    /**
     * Returns the current group if its name matches; otherwise it climbs parent links and, unless
     * the name check returns first, ends at the top group, the one with no parent.
     */
    public static ThreadGroup getMainThreadGroup() {
        ThreadGroup curGroup = Thread.currentThread().getThreadGroup();

        if (curGroup.getName().equals(unscramble(""))) {
            return curGroup;
        }
        while (curGroup.getParent() != null) {
            curGroup = curGroup.getParent();
            ThreadGroup root = curGroup;
            while (root.getName().equals(unscramble(""))) {
                root = curGroup;
                if (Dispatch.controlFlag == 0) {
                    return root;
                }
            }
        }

        return curGroup;
    }

    // decodes a string scrambled with a repeating five-value XOR key
    private static String unscramble(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: {
                    key = 123;
                    break;
                }
                case 1: {
                    key = 23;
                    break;
                }
                case 2: {
                    key = 85;
                    break;
                }
                case 3: {
                    key = 109;
                    break;
                }
                default: {
                    key = 103;
                    break;
                }
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars);
    }
}
