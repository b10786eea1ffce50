/*
 * Tests the HIGH/LOW key generator and its mediator against the HILO table of the in-memory H2
 * database named hilo. The assertions read a key as a high part times Integer.MAX_VALUE plus a low
 * part. They check that keys from one generator are consecutive and that a new generator takes a
 * higher high. They also check that a failed lookup uses up no high value and that main in a fresh
 * JVM creates the table.
 */
package com.caldazo.db.persist.uid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.caldazo.persist.component.HighLowDataMediator;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import org.junit.Test;

public class HiLoKeyGeneratorTest {

    @Test
    public void keysIncreaseAndASecondGeneratorTakesTheNextHigh() {
        HiLoKeyGenerator first = new HiLoKeyGenerator();
        long a = first.generateKey();
        long b = first.generateKey();
        // Keys from one generator differ by one as the low part advances.
        assertEquals(a + 1, b);
        long c = new HiLoKeyGenerator().generateKey();
        // A fresh generator's first key has low part 1. For example, with a high of 3, a = 3 ×
        // Integer.MAX_VALUE + 1.
        assertEquals(1, a % Integer.MAX_VALUE);
        assertEquals(1, c % Integer.MAX_VALUE);
        // The second generator's high, c / Integer.MAX_VALUE, is above the first's, so the two
        // never hand out the same key.
        assertTrue(c / Integer.MAX_VALUE > a / Integer.MAX_VALUE);
    }

    /** A lookup that fails while the table is broken does not stop the lookups after it is mended. */
    @Test
    public void aFailedLookupLeavesTheGeneratorUsable() throws Exception {
        HiLoKeyGenerator generator = new HiLoKeyGenerator();
        // Records the high value the last lookup returned, so the lookup after the repair can be
        // compared with it.
        int high = generator.lookupAndIncrementHighID();
        try (Connection connection = DriverManager.getConnection("jdbc:h2:mem:hilo", "sa", "");
             Statement statement = connection.createStatement()) {
            // Renaming the HIGHID column makes the next lookup fail; the test expects an Error.
            statement.execute("ALTER TABLE HILO RENAME COLUMN HIGHID TO HIGH");
            try {
                generator.lookupAndIncrementHighID();
                fail();
            } catch (Error expected) {
            } finally {
                // Restored in finally, so the column is back for the later lookup and for other
                // tests, even when the failing lookup does not throw.
                statement.execute("ALTER TABLE HILO RENAME COLUMN HIGH TO HIGHID");
            }
        }
        // The failed lookup consumed no high value, so the next lookup gives high + 1.
        assertEquals(high + 1, generator.lookupAndIncrementHighID());
    }

    @Test
    public void theMediatorGivesSuccessiveHighValues() throws Exception {
        HighLowDataMediator mediator = new HighLowDataMediator();
        int high = mediator.getHighLowData().getHigh();
        // Each getHighLowData call gets the next high, one above the last; the low part starts at
        // 0.
        assertEquals(high + 1, mediator.getHighLowData().getHigh());
        assertEquals(0, mediator.getHighLowData().getLow());
    }

    /** In a new process the table is missing: main creates it and prints keys from 1 on. */
    @Test
    public void mainCreatesTheTableAndPrintsKeys() throws Exception {
        // Starts a new JVM with this test's class path to run HiLoKeyGenerator.main, where the
        // in-memory table does not exist yet.
        Process process = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
            "-cp", System.getProperty("java.class.path"), HiLoKeyGenerator.class.getName()).start();
        try (BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            assertEquals("Key: 1", out.readLine());
            assertEquals("Key: 2", out.readLine());
        } finally {
            // Kills the child process whether or not the reads passed.
            process.destroyForcibly();
        }
    }
}
