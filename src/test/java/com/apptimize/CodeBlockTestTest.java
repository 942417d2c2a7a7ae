/*
 * Runs a code-block test twice through the facade. The first run checks that baseline() is called
 * exactly once; the second checks that the exception it throws reaches the caller as the same
 * object.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import org.junit.Test;

/** Code-block tests through the facade: baseline() runs without a chosen variant, and its RuntimeException reaches the caller. */
public class CodeBlockTestTest extends StandInTest {

    @Test
    public void baselineRunsAndItsErrorIsThrownOn() throws Exception {
        setup("test-key");
        // A one-slot array holds the count because the anonymous class can capture only
        // effectively final locals.
        final int[] runs = {0};
        Apptimize.runTest("checkout", new ApptimizeTest() {
            @Override
            public void baseline() {
                runs[0]++;
            }
        });
        assertEquals(1, runs[0]);

        final IllegalStateException error = new IllegalStateException();
        try {
            Apptimize.runTest("checkout", new ApptimizeTest() {
                @Override
                public void baseline() {
                    throw error;
                }
            });
            // Reached only if runTest swallowed the exception.
            fail("the test's exception was not thrown on");
        } catch (IllegalStateException e) {
            assertSame(error, e);
        }
    }
}
