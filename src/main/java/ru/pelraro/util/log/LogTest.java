/*
 * JUnit tests for Log tag derivation and message truncation. setUp makes a fresh recording handler
 * the only downstream handler of the shared static handler. Each event is reduced to its tag and
 * message, with anything after @ replaced by "identity" so identity hashes do not matter.
 * assertEventsLogged commits first and then checks only that the expected events are present, not
 * their order or the absence of others.
 */
package ru.pelraro.util.log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import junit.framework.TestCase;

public class LogTest extends TestCase {
    private TestableLogHandler mLogHandler;

    public static final String MAIL_APPLICATION_IDENTITY = Log.DBG_TAG_DEFAULT + "@identity";

    @Override
    public void setUp() throws Exception {
        super.setUp();
        mLogHandler = new TestableLogHandler();
        Log.setHandlers(Collections.<LogHandler>singletonList(mLogHandler));
    }

    /**
     * Object carries no LogConfig, so the default tag plus identity is expected.
     */
    public void testConfigInfoOnObject() {
        Log.getLog(new Object()).i("Test");
        mLogHandler.assertEventsLogged(event(MAIL_APPLICATION_IDENTITY, "Test"));
    }

    public void testConfigInfoInSimpleCase() {
        @LogConfig(logTag = "A")
        class A {
        }
        Log.getLog(new A()).i("Test");
        mLogHandler.assertEventsLogged(event("A@identity", "Test"));
    }

    /**
     * B has no annotation, so the superclass walk finds A's tag.
     */
    public void testConfigInfoInInherited() {
        @LogConfig(logTag = "A")
        class A {
        }
        class B extends A {
        }
        Log.getLog(new B()).i("Test");
        mLogHandler.assertEventsLogged(event("A@identity", "Test"));
    }

    /**
     * C's own annotation is found before A's.
     */
    public void testConfigInfoInShadowed() {
        @LogConfig(logTag = "A")
        class A {
        }
        class B extends A {
        }
        @LogConfig(logTag = "C")
        class C extends B {
        }
        Log.getLog(new C()).i("Test");
        mLogHandler.assertEventsLogged(event("C@identity", "Test"));
    }

    /**
     * 6464 characters exceed the 6400 limit, so only the first 6400 are expected.
     */
    public void testLogMessageExceedLimit(){
        Log log = Log.getLog(new Object());
        String testMsg = generateLogMsg(0x1940);
        log.i(testMsg);
        mLogHandler.assertEventsLogged(event(MAIL_APPLICATION_IDENTITY, testMsg.substring(0,0x1900)));
    }

    /**
     * Cycles through 25 letters because the modulus is 'z' - 'a': i = 25 gives 'a' again, and 'z'
     * never appears.
     */
    private String generateLogMsg(int msgSize){
        StringBuilder builder = new StringBuilder(msgSize);
        for (int i=0;i<msgSize;++i)
            builder.append((char)('a' + i % ('z' - 'a')));
        return builder.toString();
    }

    private TestEvent event(String tag, String msg) {
        return new TestEvent(tag, msg);
    }

    private static class TestEvent {
        private final String mTag;
        private final String mMsg;

        private TestEvent(String tag, String msg) {
            mTag = excludeIdentity(tag);
            mMsg = msg;
        }

        /**
         * Keeps everything up to the first @ and appends "identity", e.g. "A@98765" becomes
         * "A@identity".
         */
        private String excludeIdentity(String tag) {
            if (tag.contains("@")) {
                return tag.substring(0, tag.indexOf('@')) + "@identity";
            }
            return tag;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            TestEvent event = (TestEvent) o;

            if (mTag != null ? !mTag.equals(event.mTag) : event.mTag != null) return false;
            return mMsg != null ? mMsg.equals(event.mMsg) : event.mMsg == null;

        }

        @Override
        public int hashCode() {
            int result = mTag != null ? mTag.hashCode() : 0;
            result = 31 * result + (mMsg != null ? mMsg.hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            return "{tag:" + mTag + ", msg:" + mMsg + "}";
        }
    }

    /**
     * log and assertEventsLogged lock mEvents so recording and the containment check do not
     * interleave.
     */
    private class TestableLogHandler implements LogHandler {
        private final List<TestEvent> mEvents = new ArrayList<TestEvent>();

        @Override
        public void commit() {
        }

        @Override
        public void log(Event event) {
            synchronized (mEvents) {
                mEvents.add(new TestEvent(event.getTag(), event.getMessage()));
            }
        }

        /**
         * Commits first, then requires every expected event to be present; extra events are
         * allowed.
         */
        public void assertEventsLogged(TestEvent... messages) {
            Log.commit();
            synchronized (mEvents) {
                assertTrue(mEvents.containsAll(Arrays.asList(messages)));
            }
        }

        void clear() {
            mEvents.clear();
        }
    }
}
