/*
 * A reusable log record: setters fill in the level, tag, message and throwable details, schedule()
 * stamps the current time and calling thread and then hands the record to the pool-supplied
 * Schedulable, and clean() clears the content fields so the object can be refilled. toString()
 * builds one formatted line on its first call and caches it until the next clean(), and
 * getSizeInBytes() measures that line in UTF-8.
 */
package ru.pelraro.util.log;

import android.os.Process;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;
import java.util.Date;

public class Event {
    private static final int SIZEOF_CHAR = 2 * Byte.SIZE;
    /**
     * Maximum message length in UTF-16 chars; setMessage keeps only the first 6400, so a 6464-char
     * message loses its last 64.
     */
    private static final int MESSAGE_SIZE_LIMIT = 6400;

    /**
     * Final but mutated by schedule(), so the time shown is when the record was last scheduled,
     * not when it was created or pooled.
     */
    private final Date mDate = new Date();
    private final PooledScheduler.Schedulable mSchedulable;
    private Level mLevel;
    private String mEventTag;
    private String mStringRepresentation;
    private String mMessage;
    private Throwable mThrowable;
    private String mThreadName;
    private String mThrowableMessage;

    Event(PooledScheduler.Schedulable schedulable) {
        mSchedulable = schedulable;
        mThreadName = Thread.currentThread().getName();
    }

    /**
     * Call this after the setters, since it is the hand-off point; it refreshes the time and
     * thread name so a reused record does not carry the previous emitter's values.
     */
    void schedule() {
        mDate.setTime(System.currentTimeMillis());
        mThreadName = Thread.currentThread().getName();
        mSchedulable.schedule();
    }

    /**
     * mDate and mThreadName are left alone because schedule() overwrites them; clearing
     * mStringRepresentation is what lets toString() rebuild for new content.
     */
    Event clean() {
        mLevel = null;
        mEventTag = null;
        mStringRepresentation = null;
        mMessage = null;
        mThrowable = null;
        mThrowableMessage = null;
        return this;
    }

    Event setLevel(Level level) {
        mLevel = level;
        return this;
    }

    Event setTag(String eventTag) {
        mEventTag = eventTag;
        return this;
    }

    /**
     * A null message throws NullPointerException here.
     */
    Event setMessage(String message) {
        if (message.length() <= MESSAGE_SIZE_LIMIT) {
            mMessage = message;
        } else {
            mMessage = message.substring(0, MESSAGE_SIZE_LIMIT);
        }
        return this;
    }

    Event setThrowableMessage(String message) {
        mThrowableMessage = message;
        return this;
    }

    Event setThrowable(Throwable t) {
        mThrowable = t;
        return this;
    }

    /**
     * Needs a non-null level. Synchronized so the lazy cache is built once. The pid and tid come
     * from the thread that first calls this, while the [tid:] part shows the emitter's name,
     * giving e.g. "<date> 100-105 <level>/Tag: [tid:main] hello ".
     */
    @Override
    public synchronized String toString() {
        if (mStringRepresentation == null) {
            StringBuilder builder = new StringBuilder();
            builder.append(ISO8601DateParser.toString(mDate));
            builder.append(" ");
            builder.append(Process.myPid());
            builder.append("-");
            builder.append(Process.myTid());
            builder.append(" ");
            appendIfExist(mLevel.toString(), "/", builder);
            appendIfExist(mEventTag, ": ", builder);
            builder.append("[tid:");
            builder.append(mThreadName);
            builder.append("] ");
            appendIfExist(mMessage, " ", builder);
            appendIfExist(mThrowableMessage, " ", builder);
            if (mThrowable != null)
                appendIfExist(throwableToString(mThrowable), " ", builder);
            mStringRepresentation = builder.toString();
        }
        return mStringRepresentation;
    }

    /**
     * A null value adds nothing, not even the separator; an empty string still gets its separator.
     */
    private StringBuilder appendIfExist(String s, String tailSymbol, StringBuilder builder) {
        if (s != null) {
            builder.append(s);
            builder.append(tailSymbol);
        }
        return builder;
    }

    /**
     * Builds and caches the string if needed; returns 0 if UTF-8 is unsupported.
     */
    public long getSizeInBytes() {
        try {
            Charset ecName = Charset.forName("UTF-8");
            return toString().getBytes(ecName).length;
        } catch (UnsupportedCharsetException e) {
            return 0;
        }
    }

    /**
     * Captures the full stack trace text, including causes, as printStackTrace prints it.
     */
    private static String throwableToString(Throwable t) {
        StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    public Level getLevel() {
        return mLevel;
    }

    public String getTag() {
        return mEventTag;
    }

    public String getMessage() {
        return mMessage;
    }

    public String getEmitterThreadName() {
        return mThreadName;
    }

    public String getThrowableMessage() {
        return mThrowableMessage;
    }

    public Throwable getThrowable() {
        return mThrowable;
    }
}
