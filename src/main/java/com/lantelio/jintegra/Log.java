/*
 * Static logging front end that sends level-filtered lines to a Logger obtained from Manager. The
 * static block reads the log properties and calls logImmediately, which fixes the level, points
 * the Logger at a file or System.err, and writes a header of version and system details. log drops
 * messages above the current level. When a reopen interval is set, log counts messages so
 * flushIfDue can reopen the file under a new timestamped name. Field initializers run before the
 * static block, so logger and the name tables are ready when it starts logging.
 */
package com.lantelio.jintegra;

import com.lantelio.spi.Logger;
import com.lantelio.spi.Manager;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Logging facility; messages are written through a pluggable Logger.
  */
public final class Log {
   /**
    * Obtained once when the class loads; log does nothing while it is null.
    */
   private static Logger logger = (Logger) Manager.get(Log.class, Logger.class);
   /**
    * A message passes when its level is at most level. So with level 2 (WARN), errors and warnings
    * pass and INFO (3) is dropped.
    */
   static final int LEVEL_NONE = 0;
   static final int LEVEL_ERROR = 1;
   static final int LEVEL_WARN = 2;
   static final int LEVEL_INFO = 3;
   /**
    * Both tables are indexed by a level from 0 to 3; the range check in logImmediately keeps
    * Log.level inside them.
    */
   static final String[] levelPrefixes = new String[] { "", decode(""), decode(""), decode("") };
   static final String[] levelNames = new String[] { decode(""), decode(""), decode(""), decode("") };
   static SimpleDateFormat timestampFormat = new SimpleDateFormat(decode(""));
   static final boolean debugEnabled = false;
   static final boolean traceEnabled = false;
   static int level = LEVEL_INFO;
   /**
    * Zero means no periodic reopening. The static block sets it only after the first
    * logImmediately, so the first file gets a timestamp only if PropertyLookup asks for one.
    */
   static long flushInterval = 0L;
   static long messageCount = 0L;
   /**
    * Set by each file-based logImmediately and reused by flushIfDue to reopen the same base name.
    */
   static String lastFileName;
   static boolean includeMemory;
   static Class primaryLoggerClass;
   static Class fallbackLoggerClass;
   public static boolean logOption;
   public static boolean enabled;

   static boolean isInfoEnabled() {
      return level >= LEVEL_INFO;
   }

   public static void logImmediately(final int level, String filename) {
      lastFileName = filename;
      try {
         // Example: with a reopen interval set, "app.log" becomes "app" + timestamp + ".log"; a
         // name with no dot is used unchanged.
         if (flushInterval != 0L || PropertyLookup.isTimestampedLogFile()) {
            /** Break out into filename and extension, and put a timestamp between them */
            int dot = filename.lastIndexOf('.');
            if (dot >= 0) {
               String extension = filename.substring(dot);
               filename = filename.substring(0, dot) + formatTimestamp() + extension;
            }
         }

         discard(decode("") + filename);

         logImmediately(level, new PrintStream(new FileOutputStream(filename)));
      }
      catch (IOException e) {
         // A file that cannot be opened is reported on System.err, and the Logger keeps whatever
         // output it had before.
         System.err.println(MessageStrings.translate(MessageStrings.CANNOT_CREATE_LOG_FILE, e));
      }
   }

   private static String formatTimestamp() {
      return new SimpleDateFormat(decode("")).format(new Date());
   }

   /** Defines the level of logging to a specific stream. */
   public synchronized static void logImmediately(int level, PrintStream out) {
      // Log.level must stay within 0..3 because it indexes levelNames below.
      if (level < LEVEL_NONE || level > LEVEL_INFO)
         throw new RuntimeException(MessageStrings.LOG_IMMEDIATELY_INVALID_LOG_LEVEL);

      if (out == System.err) discard(decode(""));
      if (out == System.out) discard(decode(""));

      // Qualified because the parameter shadows the static field.
      Log.level = level;

      logger.suggestOutput(out);
      // The header goes straight to logger.println rather than through log, so it is written
      // whatever level was chosen.
      logger.println(2, decode("") + LogConfig.configVersionString + decode("") + new Date() + decode("")
            + Log.level + decode("") + levelNames[Log.level] + "");
      logger.println(2, decode("") + Dispatch.versionInfo);

      // Throwable is caught so that a SecurityException from class loader or property access
      // cannot stop logging from being set up.
      try {
         Object obj = new Object();
         ClassLoader cl = obj.getClass().getClassLoader();
         logger.println(2, decode("") + (cl == null ? decode("") : cl));
      }
      catch (Throwable e) {
         logger.println(2, decode(""));
      }

      /** Attempt to print a few -important- system properties. */
      try {
         logger.println(2, decode("") + System.getProperty(decode("")));
         logger.println(2, decode("") + System.getProperty(decode("")));
         logger.println(2, decode("") + System.getProperty(decode("")));
         logger.println(2, decode("") + System.getProperty(decode("")));
         logger.println(2, decode("") + System.getProperty(decode(""))
               + "" + System.getProperty(decode("")) + "" + System.getProperty(decode("")));
      }
      catch (Throwable e) {
         logger.println(2, decode(""));
      }
   }

   static void logError(String msg) {
      log(LEVEL_ERROR, msg);
   }

   /** Intentionally does nothing with the text. */
   static void discard(String filename) {
   }

   public static void printStackTrace() {
      /** Constructing an Exception causes the stack trace to be filled
        * in, which is then printed through a writer. */

      Exception e = null;
      try {
         throw new Exception(MessageStrings.DELIBERATE_EXCEPTION);
      }
      catch (Exception caught) {
         e = caught;
      }

      // Printing into a StringWriter turns the whole trace into one string.
      StringWriter stringWriter = new StringWriter();
      PrintWriter writer = new PrintWriter(stringWriter);
      e.printStackTrace(writer);
      writer.flush();
      discard(stringWriter.toString());
   }

   public static void printStackTrace(Throwable t) {
      StringWriter stringWriter = new StringWriter();
      PrintWriter writer = new PrintWriter(stringWriter);
      t.printStackTrace(writer);
      writer.flush();
      discard(stringWriter.toString());
   }

   /** Reopens the log file once enough messages have been written; a log that goes to a stream has none. */
   private static synchronized void flushIfDue() {
      // Example: with an interval of 1000, every 1000th message reopens the file under a fresh
      // timestamped name. With no file name, the counter just keeps rising.
      if (++messageCount >= flushInterval && lastFileName != null) {
         messageCount = 0L;
         logImmediately(level, lastFileName);
      }
   }

   public static void log(int msgLevel, String msg) {
      // Filters first, so dropped messages neither count toward the reopen interval nor pay for
      // formatting.
      if (logger == null || level < msgLevel) return;
      if (flushInterval != 0L) flushIfDue();
      String memMsg = includeMemory ? decode("") + Runtime.getRuntime().freeMemory()
            + "" : "";
      // Each line starts with the current milliseconds, then the optional free-memory figure, then
      // the level prefix.
      logger.println(msgLevel, "" + System.currentTimeMillis() + memMsg + " " + levelPrefixes[msgLevel] + msg);
   }

   public static void flush() {
      logger.flush();
   }

   /** Reads the initial logging configuration. */
   static {
      includeMemory = PropertyLookup.isLogFreeMemory();

      String filename = PropertyLookup.getLogFileName();
      int msgLevel = PropertyLookup.getLogLevel();
      // With level NONE no output is opened here, and level keeps its initial INFO value.
      if (msgLevel != LEVEL_NONE) {
         if (filename != null) {
            logImmediately(msgLevel, filename);
         } else
            logImmediately(msgLevel, System.err);
      }

      flushInterval = PropertyLookup.getLogFlushInterval();
   }

   /**
    * Turns the checked ClassNotFoundException into an Error, so callers need not declare it.
    */
   static Class loadClass(String className) {
      try {
         return Class.forName(className);
      }
      catch (ClassNotFoundException ex) {
         throw new NoClassDefFoundError(ex.getMessage());
      }
   }

   /**
    * XORs each char with a key picked by its position mod 5. Because XOR undoes itself, the same
    * routine maps both ways.
    */
   private static String decode(String x) {
      char[] r = x.toCharArray();
      for (int i = r.length, j = 0; j < i; j++) {
         int key;
         switch (j % 5) {
            case 0: key = 103; break;
            case 1: key = 30; break;
            case 2: key = 79; break;
            case 3: key = 28; break;
            default: key = 68; break;
         }
         r[j] ^= (char) key;
      }
      return new String(r);
   }
}
