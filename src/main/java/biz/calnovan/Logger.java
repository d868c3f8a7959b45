/*
 * Appends timestamped messages and exception traces to one log file, optionally echoing them to
 * logcat and to a listener. init must run first, because it sets the paths that getLogFile and
 * rotate read. Each write opens a fresh appending writer, closes it, then calls rotate. Once the
 * file reaches 10,000,000 bytes, rotate starts a thread that copies the file's tail to a temp file
 * and swaps it in. Writes and rotation share the class lock, so log calls wait while a rotation
 * copy runs.
 */
package biz.calnovan;

import android.content.ActivityNotFoundException;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Date;

import javax.net.ssl.SSLException;

public class Logger {
    protected static String logPath = null;
    protected static String tempPath = null;
    /**
     * Built from logPath on first use and then kept; init does not reset it.
     */
    protected static File logFile = null;
    protected static boolean debugMode = false;
    protected static LogListener listener;
    /**
     * True from the moment a rotation thread is created until its finally runs, so only one such
     * thread exists at a time.
     */
    private static boolean rotating = false;
    private static final ArrayList<Class<?>> ignoredTypes = new ArrayList<Class<?>>();
    static {
        ignoredTypes.add(SSLException.class);
        ignoredTypes.add(ActivityNotFoundException.class);
    }

    public interface LogListener {
        public void onLog(String tag, String msg);
    }

    /**
     * Writes the message after the timestamp, then one line per stack frame showing only the class
     * name and line number; the listener receives the exception's class as the tag, and a null
     * message is written as "null".
     */
    public synchronized static void logException(Throwable e) {
        Writer writer = null;
        try {
            if (debugMode) {
                e.printStackTrace();
            }

            // openWriter returns null if the file cannot be opened; the write then throws
            // NullPointerException, which the catch below absorbs, and the entry is lost.
            writer = openWriter();
            writer.write(getTime());
            String msg = e.getMessage();
            writer.write(msg + "\r\n");

            StackTraceElement[] steArray = e.getStackTrace();
            for (int i = 0; i < steArray.length; i++) {
                final StackTraceElement ste = steArray[i];
                final String fmtTrace = " \t \t \tat: " + ste.getClassName()
                        + "(" + ste.getLineNumber() + ")\r\n";
                writer.write(fmtTrace);
            }

            writer.flush();
            writer.close();
            // Runs after the flush, so the length read in rotate includes this entry.
            rotate();

            if (listener != null) {
                listener.onLog(e.getClass().toString(), e.getMessage());
            }
        } catch (Exception ex) {
            if (debugMode) {
                ex.printStackTrace();
            }
        } finally {
            closeQuietly(writer);
        }
    }

    /**
     * Writes a block of device, OS and app build details between separator lines; unlike the log
     * methods, it always prints failures and neither rotates nor notifies the listener.
     */
    public synchronized static void writeHeader(final String appVersionName,
            int appVersionCode, final String appFlavor, final String appBuildType) {

        Writer writer = null;
        try {
            writer = openWriter();
            String buildInfo = "===========================================\n";
            buildInfo += "Device:\t" + Build.BRAND + " " + Build.PRODUCT
                    + " (" + Build.MODEL + ")\n";
            buildInfo += "OS:\t" + Build.VERSION.CODENAME + " v"
                    + Build.VERSION.RELEASE + " (" + "SDK: "
                    + Build.VERSION.SDK_INT + ")\n";
            buildInfo += "===========================================\n";
            buildInfo += "App version:\t" + appVersionName + " (" + appVersionCode + ")\n";
            buildInfo += "Flavor:\t" + appFlavor + "\n";
            buildInfo += "Build type:\t" + appBuildType + "\n";
            buildInfo += "===========================================\n";
            writer.write(buildInfo);

            writer.flush();
            writer.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeQuietly(writer);
        }
    }

    /**
     * Initializes the Logger; to be called before any log methods.
     * 
     * @param logDir directory of the log file, created if absent
     * @param logFile name of the log file
     * @param debugMode also print to logcat and stack traces
     * @param listener notified of each log entry, may be null
     */
    public static void init(String logDir, String logFile, boolean debugMode,
            LogListener listener) {
        // Only paths are stored here; the file itself is created on first write by getLogFile.
        logPath = logDir + File.separator + logFile;
        tempPath = logPath + ".temp";
        Logger.debugMode = debugMode;
        Logger.listener = listener;

        FileUtil.ensureDir(logDir);
    }

    public synchronized static String readLog(int nLines) {
        String log = "";
        try {
            // A missing file or a read error yields an empty string instead of an exception.
            log = FileUtil.readLastLines(logPath, nLines);
        } catch (Exception e) {
        }
        return log;
    }

    private static String nullToEmpty(String str) {
        return (str == null) ? "" : str;
    }

    private static String getTime() {
        Date now = new Date();
        // %tF gives year-month-day and %tr a 12-hour time with seconds and AM/PM; the trailing tab
        // separates the timestamp from the entry.
        return String.format("%1$tF %1$tr", now) + " \t";
    }

    public synchronized static void log(String tag, String msg) {
        Writer writer = null;
        try {
            tag = nullToEmpty(tag);
            msg = nullToEmpty(msg);

            // The listener and logcat see the entry before the file write, so they still receive
            // it if writing fails.
            if (listener != null) {
                listener.onLog(tag, msg);
            }

            if (debugMode) {
                Log.d(tag, msg);
            }

            writer = openWriter();
            writer.write(getTime());
            writer.write(tag + " \t" + msg + "\r\n");

            writer.flush();
            writer.close();
            rotate();

        } catch (Exception ex) {
            if (debugMode) {
                ex.printStackTrace();
            }
        } finally {
            closeQuietly(writer);
        }
    }

    public static void log(String msg) {
        log("", msg);
    }

    public static void log(String fmt, Object... args) {
        log("", format(fmt, args));
    }

    public static void log(Throwable e) {
        logException(e);
    }

    public static void debug(String fmt, Object... args) {
        log("DEBUG", format(fmt, args));
    }

    public static void d(String fmt, Object... args) {
        debug(fmt, args);
    }

    public static void info(String fmt, Object... args) {
        log("INFO", format(fmt, args));
    }

    public static void logMessage(String msg) {
        log("", msg);
    }

    public static void logFormat(String fmt, Object... args) {
        log("", format(fmt, args));
    }

    public static void error(Throwable e) {
        logException(e);
    }

    public static void e(Throwable e) {
        logException(e);
    }

    public static void E(Throwable e) {
        logException(e);
    }

    public static void warn(Throwable e) {
        logException(e);
    }

    public static void fatal(Throwable e) {
        logException(e);
    }

    public static void logError(Throwable e) {
        logException(e);
    }

    public static void logWarning(Exception e) {
        logException(e);
    }

    public static void exception(Exception e) {
        logException(e);
    }

    public static void report(Exception e) {
        logException(e);
    }

    public static void reportError(Exception e) {
        logException(e);
    }

    public static void reportException(Exception e) {
        logException(e);
    }

    private static String format(String fmt, Object... args) {
        // Skipping String.format when there are no arguments keeps a lone message that contains
        // '%' from being parsed as a pattern and throwing.
        if (args == null || args.length == 0) {
            return fmt;
        }
        return String.format(fmt, args);
    }

    private static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null rather than throwing when the file cannot be opened, leaving callers to handle
     * that case in their own catch.
     */
    private synchronized static Writer openWriter() {
        Writer output = null;
        try {
            // BufferedWriter for performance, true to set append to file flag
            output = new BufferedWriter(new FileWriter(getLogFile(), true));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return output;
    }

    public synchronized static File getLogFile() {
        if (logFile == null) {
            logFile = new File(logPath);
        }

        // Recreated whenever it is absent, so a deleted log file returns at the next write.
        if (!logFile.exists()) {
            try {
                logFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return logFile;
    }

    /**
     * Creates a new thread to lop off the top lines of the file to limit the
     * size.
     */
    protected static synchronized void rotate() {
        final File currentFile = getLogFile();
        final long size = currentFile.length();
        // The flag stops a second thread from being started while one is pending or running.
        if (size >= 10000000 && !rotating) {// 10mb to delete, but rotate to 3mb
            rotating = true;
            Thread t = new Thread() {
                @Override
                public void run() {
                    // The thread takes the same class lock as the log methods, so nothing is
                    // appended while the file is copied and replaced; it cannot begin until the
                    // caller of rotate releases the lock.
                    synchronized (Logger.class) {
                        BufferedReader r = null;
                        BufferedWriter w = null;
                        try {
                            File fnew = new File(tempPath);
                            fnew.createNewFile();

                            r = new BufferedReader(new FileReader(currentFile));
                            w = new BufferedWriter(new FileWriter(fnew));

                            // Skips all but the last 3,000,000 characters of the length measured
                            // earlier; for a 10,500,000-byte file it skips 7,500,000. It then
                            // copies line by line to the end, so the first copied line may start
                            // mid-line.
                            r.skip(size - 3000000);
                            String line = r.readLine();
                            while (line != null) {
                                w.write(line);
                                w.write("\r\n");
                                line = r.readLine();
                            }

                            r.close();
                            w.flush();
                            w.close();
                            // The old file is deleted first so that renameTo can take its name;
                            // the cached logFile still points at the same path.
                            currentFile.delete();
                            fnew.renameTo(currentFile);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            closeQuietly(r);
                            closeQuietly(w);
                            // Cleared even on failure, so a later log call can try rotating again.
                            rotating = false;
                        }
                    }
                }
            };
            t.start();
        }
    }

}
