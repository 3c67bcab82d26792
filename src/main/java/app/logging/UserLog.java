/*
 * Buffers log entries per thread and writes them to the Android log in batches under one tag. Each
 * call to debug(), error() or errorWithThrowable() appends a timestamped entry and then tries to
 * flush. While beginSection() holds the thread's depth above zero the flush does nothing, so
 * entries pile up until the matching endSection() brings depth back to zero. Flushed lines show
 * the milliseconds since the previous printed entry, and debug entries are dropped unless verbose
 * is set.
 */
package app.logging;

import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * an utility logging tool, tries to reduce noise by grouping multiple logs into "sections"
 */
public class UserLog {
    /**
     * One LogState per thread, so a section open on one thread never holds back another thread's
     * entries.
     */
    private static ThreadLocal<LogState> states = new ThreadLocal<LogState>() {
        @Override
        protected LogState initialValue() {
            return new LogState();
        }
    };

    /**
     * enables debug output; errors are always logged
     */
    public static boolean verbose;


    public static synchronized void debug(String tag, String format, Object... args) {
        LogState state = states.get();
        // The message is formatted at call time even when verbose is off and the entry will later
        // be skipped.
        state.entries.add(new LogEntry(false, tag, String.format(Locale.ENGLISH, format, args), null));
        flush(state);
    }

    public static synchronized void error(String tag, String format, Object... args) {
        LogState state = states.get();
        state.entries.add(new LogEntry(true, tag, String.format(Locale.ENGLISH, format, args), null));
        flush(state);
    }

    private static synchronized void flush(LogState state) {
        if (state.depth != 0) return;
        if (state.entries.size() == 0) return;
        // Deltas are measured from the first buffered entry and then from the last printed one;
        // with verbose on, entries at 100, 130 and 180 ms print +0, +30 and +50.
        long lastTimestamp = state.entries.get(0).timestamp;
        for (LogEntry entry : state.entries) {
            if (!verbose && !entry.isError) continue;
            long timestamp = entry.timestamp;
            // ms since the previous entry, last 15 chars of the tag, message
            String fmtLine = String.format(Locale.ENGLISH, "(+%-4d) [%15s] %s", timestamp - lastTimestamp
                    , entry.tag.length() > 15 ? entry.tag.substring(entry.tag.length() - 15) : entry.tag, entry.message);
            if (entry.isError && entry.throwable != null) {
                Log.e("userlog", fmtLine, entry.throwable);
            } else if (entry.isError) {
                Log.e("userlog", fmtLine);
            } else if (verbose) {
                Log.d("userlog", fmtLine);
            }
            lastTimestamp = timestamp;
        }
        if (verbose) {
            Log.d("userlog", String.format(Locale.ENGLISH, " --- Total: %d ms",
                    SystemClock.elapsedRealtime() - state.entries.get(0).timestamp));
        }
        // Clearing after output means each entry is printed at most once, and skipped debug
        // entries are discarded rather than kept.
        state.entries.clear();
    }

    public static synchronized void endSection() {
        LogState state = states.get();
        // An endSection() without a matching beginSection() clamps depth at zero and reports it,
        // then still flushes.
        if (--state.depth < 0) {
            state.depth = 0;
            Log.e("userlog", "Log was not started");
        }
        flush(state);
    }

    public static synchronized void errorWithThrowable(String tag, String message, Throwable throwable) {
        LogState state = states.get();
        state.entries.add(new LogEntry(true, tag, message, throwable));
        flush(state);
    }

    public static synchronized void beginSection() {
        states.get().depth++;
    }

    private static class LogState {

        int depth = 0;
        List<LogEntry> entries = new ArrayList<>();
    }

    private static class LogEntry {

        String tag;
        String message;
        Throwable throwable;
        long timestamp;
        boolean isError;

        public LogEntry(boolean isError, String tag, String message, Throwable throwable) {
            this.tag = tag;
            this.message = message;
            this.throwable = throwable;
            this.timestamp = SystemClock.elapsedRealtime();
            this.isError = isError;
        }

    }
}
