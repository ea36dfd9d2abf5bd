/*
 * Runs Executable tasks on daemon ExecutorThreads, and executeOnce picks one of three routes. A
 * null context key gets a one-shot thread, a non-null key in keyed mode gets a thread bound to
 * that key, and any other key goes to a pool bounded by maxThreads. Every list and map is guarded
 * by this object's monitor. Threads report back through recycle when a task ends, retire when
 * their idle wait expires, and untrack to drop their bookkeeping. Each thread gets idleTimeout
 * when it is built, so setIdleThreadTimeout only affects threads created after the call.
 */
package com.lantelio.jintegra;

import com.lantelio.spi.CallerCredentials;
import com.lantelio.spi.Executable;
import com.lantelio.spi.Executor;

import java.util.Hashtable;
import java.util.Vector;

public class ExecutorImpl implements Executor
    {
    /**
     * Read once when the object is built; it decides whether non-null context keys get dedicated
     * threads instead of pool threads.
     */
    private boolean keyedMode = PropertyLookup.isThreadPerContext();

	/**
	 * The two maps form a two-way link between a context key and its dedicated thread, which
	 * executeOnce adds and untrack removes together; keysByThread also holds entries written by
	 * setCurrentThreadContext for whatever thread calls it.
	 */
	private Hashtable threadsByKey = new Hashtable();
	private Hashtable keysByThread = new Hashtable();

	/**
	 * Pooled threads are built with flag true and sit in exactly one of these lists; busyPooled
	 * never grows past maxThreads.
	 */
	private Vector busyPooled = new Vector();
	private Vector idlePooled = new Vector();

	/**
	 * One-shot threads are built with flag false and have no size limit.
	 */
	private Vector busyOneShot = new Vector();
	private Vector idleOneShot = new Vector();

	private int keyedCount;
	private long idleTimeout;

	private int maxThreads = PropertyLookup.getMaxThreads();
	private long threadNameSeq = 0;

	/**
	 * Branches on the thread's daemon field, which is the constructor flag and not setDaemon
	 * (always true here); in keyed mode the pool lists stay empty because every non-null key takes
	 * the keyed branch.
	 */
	synchronized void untrack(ExecutorThread thread)
	    {
		if (thread.daemon)
		    {
			if (keyedMode)
			    {
			        Object key = keysByThread.remove(thread);
			        if (key != null)
				        threadsByKey.remove(key);
				    else
				        return;
			    }
			else
			    {
				busyPooled.removeElement(thread);
				idlePooled.removeElement(thread);
			    }
		    }
		else
		    {
			busyOneShot.removeElement(thread);
			idleOneShot.removeElement(thread);
		    }
	    }
	
	// Drops a thread whose idle wait ran out; false if it was handed out meanwhile and must run the task that comes.
	synchronized boolean retire(ExecutorThread thread)
	    {
		// Runs under the same lock as the acquire methods, so a thread moved back to busy after
		// its timeout fired stays alive for its new task.
		if (busyPooled.contains(thread) || busyOneShot.contains(thread))
		    return false;
		untrack(thread);
		return true;
	    }

	/**
	 * Only a thread still listed as busy moves to idle; one already untracked stays out of every
	 * list.
	 */
	void recycle(ExecutorThread thread)
	    {
		if (thread.daemon)
		    {
			synchronized (this)
			    {
			        if (busyPooled.removeElement(thread))
			            {
				            idlePooled.addElement(thread);
				            // Wakes one caller blocked in acquirePooledThread; the one-shot branch
				            // needs no notify since nothing waits for one-shot threads.
				            notify();
				        }
				}
		    }
		else
		    {
			synchronized (this)
			    {
			        if (busyOneShot.removeElement(thread))
				    idleOneShot.addElement(thread);
			    }
		    }
	    }

	// Waits while all pooled threads are busy, then reuses an idle one or creates a new one.
	private synchronized ExecutorThread acquirePooledThread()
	{
		while (true)
		{
			// For example, with maxThreads 2 and two busy threads a third caller waits until
			// recycle moves one to idle, then reuses it. An interrupt is swallowed and the loop
			// checks again.
			if (busyPooled.size() == maxThreads)
			{
				try
				{
					wait();
				}
				catch (InterruptedException e) {}
			}
			else if (idlePooled.size() != 0)
			{
				// Takes the oldest idle thread first.
				ExecutorThread thread = (ExecutorThread)idlePooled.firstElement();
				idlePooled.removeElementAt(0);
				busyPooled.addElement(thread);
				return thread;
			}
			else
			{
				// New threads are not started here; executeOnce starts them after the task is
				// added, using isAlive to tell new threads from reused ones.
				ExecutorThread thread = new ExecutorThread(idleTimeout,this,true);
				thread.setDaemon(true);
				thread.setName(
					decodeString("")+threadNameSeq++);
				busyPooled.addElement(thread);
				return thread;
			}
		}
	}

	private synchronized ExecutorThread acquireOneShotThread()
	    {
		ExecutorThread thread;
		if (idleOneShot.size() != 0)
		    {
			thread = (ExecutorThread)idleOneShot.firstElement();
			idleOneShot.removeElementAt(0);
		    }
		else
		    {
			thread = new ExecutorThread(idleTimeout,this,false);
			thread.setDaemon(true);
			thread.setName(decodeString(""));
		    }
		busyOneShot.addElement(thread);
		return thread;
	    }

	public boolean executeOnce(Executable entry,Object contextKey,CallerCredentials creds)
	{
	    if (contextKey == null)
	    {
		    ExecutorThread thread = acquireOneShotThread();
		    thread.enqueue(entry,creds);
		    if (!thread.isAlive()) 
			{
				thread.start();
			}
			return true;
	    }

		ExecutorThread thread = null;
		if (keyedMode)
		{
		    // Lookup and creation share one lock so two callers with the same new key cannot
		    // create two threads. With maxThreads 3 and three keys bound, a fourth new key returns
		    // false while known keys still run.
		    synchronized (this)
			{
				thread = (ExecutorThread)threadsByKey.get(contextKey);
				if (thread == null)
				{
					if (threadsByKey.size() < maxThreads)
					{
						thread = new ExecutorThread(idleTimeout,this,true);
						thread.setDaemon(true);
						thread.setName(new StringBuffer()
							.append(decodeString(""))
							.append(keyedCount++).toString());
						thread.start();
						threadsByKey.put(contextKey,thread);
						keysByThread.put(thread,contextKey);
					}
					else
						return false;
				}
			}
			// Called outside the lock; the thread was already started when it was created.
			thread.addTask(entry,creds);
			return true;
	    }

		thread = acquirePooledThread();
		if (thread != null)
		{
			thread.addTask(entry,creds);
			if (!thread.isAlive()) 
			{
				thread.start();
			}
			return true;
		}
		else
			return false;
	}

	public Object getCurrentThreadContext()
	{
		// Keyed by the calling thread, so each thread sees only its own entry, and null if none
		// was set.
		return keysByThread.get(Thread.currentThread());
	}

	public void setCurrentThreadContext(Object key)
	{
		// Hashtable rejects null, so a null key throws NullPointerException.
		keysByThread.put(Thread.currentThread(),key);
	}

	public void clearCurrentThreadContext()
	{
	    keysByThread.remove(Thread.currentThread());
	}

	public void executeRepeatedly(Executable topLevelRepeater,long intervalMillis)
	{
		// Each call builds a fresh thread that is put in no list or map.
		ExecutorThread thread = new ExecutorThread(idleTimeout,this,false);
		thread.setDaemon(true);
		thread.setName(new StringBuffer()
			.append(decodeString("")).append(topLevelRepeater).toString());
		thread.enqueueRepeating(topLevelRepeater,intervalMillis,null);
		thread.start();
	}

	public void releaseThreadContext(Object contextKey)
	{
	    // Keys with no thread are ignored; the maps are not changed here.
	    ExecutorThread thread = (ExecutorThread)threadsByKey.get(contextKey);
		if (thread != null)
			thread.shutdown();
	}

	public boolean isThreadingAvailable()
	{
		try
		{
			// Starting a throwaway thread with no Runnable probes whether this environment allows
			// thread creation; any Throwable means no.
			Thread threadingCheck = new Thread(decodeString(""));
			threadingCheck.setDaemon(true);
			threadingCheck.start();
		}
		catch (Throwable t)
		{
			return false;
		}
		return true;
	}

	public void setIdleThreadTimeout(long millis)
	{
		idleTimeout = millis;
	}
	
// Decodes an obfuscated string literal.
private static String decodeString(String encoded)
{
    // XORs each char with one of five constants picked by its position mod 5; applying it twice
    // returns the input.
    char[] array=encoded.toCharArray();
    int i=array.length;
    for (int j=0;j<i;j++) {
        switch (j%5) {
            case 0: array[j]=(char)(((int)array[j])^0x00000008); break;
            case 1: array[j]=(char)(((int)array[j])^0x00000039); break;
            case 2: array[j]=(char)(((int)array[j])^0x00000078); break;
            case 3: array[j]=(char)(((int)array[j])^0x00000073); break;
            default: array[j]=(char)(((int)array[j])^0x00000017); break;
        }

    }
    return new String(array);
}

    }
