/*
 * Loads each compiled class of the package with initialization, so any class whose static
 * initializer throws fails the test. The message lists every failure.
 */
package com.apptimize;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Every class of the package loads, its static initializer included. */
@RunWith(RobolectricTestRunner.class)
public class ClassLoadingTest {

    @Test
    public void everyClassOfThePackageLoads() throws Exception {
        // The path is relative to the working directory. If it is not a directory, dir.list()
        // returns null and the loop throws.
        File dir = new File("target/classes/com/apptimize");
        List<String> failures = new ArrayList<>();
        int loaded = 0;
        for (String file : dir.list()) {
            if (!file.endsWith(".class")) {
                continue;
            }
            String name = "com.apptimize." + file.substring(0, file.length() - ".class".length());
            try {
                Class.forName(name, true, getClass().getClassLoader());
                loaded++;
            } catch (Throwable t) {
                failures.add(name + ": " + t);
            }
        }
        assertTrue(String.join("\n", failures), failures.isEmpty());
        // A near-empty directory would pass vacuously, so more than 180 classes must load.
        assertTrue(loaded > 180);
    }
}
