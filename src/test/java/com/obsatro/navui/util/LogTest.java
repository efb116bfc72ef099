/*
 * Tests Log by reading every emitted line back from ShadowLog as "priority tag message". The
 * static switches V, ENTRY and INVALID_LOG_EXCEPTION are shared across tests, so the shadow log is
 * cleared before each test and the switches are reset to false after it.
 */
package com.obsatro.navui.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLog.LogItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LogTest {
    @Before
    public void clearLogs() {
        ShadowLog.clear();
    }

    @After
    public void restoreLevels() {
        Log.V = false;
        Log.ENTRY = false;
        Log.INVALID_LOG_EXCEPTION = false;
    }

    @Test
    public void disabledLevelIsReportedThenLoggedOrThrows() {
        Log.e("Lister", "kept");
        Log.v("Lister", "still sent");
        // With V off, a verbose call first logs an error (priority 6) from tag Log naming the
        // level, then still sends the line at priority 2.
        assertLogs("6 Lister kept", "6 Log Trying to log when VERBOSE is disabled", "2 Lister still sent");

        // With this switch on, the same disabled call throws instead, and the next assertion shows
        // it logged nothing.
        Log.INVALID_LOG_EXCEPTION = true;
        try {
            Log.v("Lister", "dropped");
            fail();
        } catch (IllegalStateException e) {
            assertEquals("Trying to log when VERBOSE is disabled", e.getMessage());
        }
        Log.V = true;
        Log.v("Lister", "enabled");
        assertLogs("6 Lister kept", "6 Log Trying to log when VERBOSE is disabled", "2 Lister still sent",
                "2 Lister enabled");
    }

    @Test
    public void entryExitAndMscLinesCarryTheirMarks() {
        Log.ENTRY = true;
        Log.entry("T", "in");
        Log.exit("T", "out");
        Log.msc("T", "A", "B", "go");
        // ENTRY covers entry lines only, so exit is still reported as disabled; the msc line
        // carries the calling thread id.
        assertLogs("3 T [>] in", "6 Log Trying to log when EXIT is disabled", "3 T [<] out",
                "3 T msc: A => B [label=\"go[" + Thread.currentThread().getId() + "]\"];");
    }

    @Test
    public void backoffLogsEveryEventThenPowersOfTwoThenMultiplesOfTheSampleLimit() {
        List<Integer> logged = new ArrayList<Integer>();
        for (int counter = 1; counter <= 3000; counter++) {
            if (Log.logWithBackoff(counter, 10, 1000)) {
                logged.add(counter);
            }
        }
        // With limit 10 and sample limit 1000, every counter from 1 to 10 logs, then only powers
        // of two below 1000, then multiples of 1000, so 1024 is skipped.
        assertEquals("[1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 16, 32, 64, 128, 256, 512, 1000, 2000, 3000]",
                logged.toString());
        assertTrue(Log.logWithBackoff(Integer.MIN_VALUE + 2000, 10, 1000));
        assertFalse(Log.logWithBackoff(Integer.MIN_VALUE + 1500, 10, 1000));
    }

    private static void assertLogs(String... expected) {
        List<String> lines = new ArrayList<String>();
        for (LogItem item : ShadowLog.getLogs()) {
            lines.add(item.type + " " + item.tag + " " + item.msg);
        }
        assertEquals(Arrays.asList(expected), lines);
    }
}
