/*
 * Runs the PrecomputeHash command in a child JVM to write Sale.phash beside the compiled Sale
 * class, and checks that a second run reports it up to date. It then loads the hash and checks the
 * bean's attribute list and its put, get, merge, keys and equals. The file is deleted before and
 * after, so each run starts without it.
 */
package com.caldazo.persist.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.caldazo.lang.PHashFunction;
import com.caldazo.persist.Sale;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import org.junit.Test;

public class PrecomputeHashTest {

    /** Runs the command in a JVM of its own, as it ends with System.exit. */
    static int run(StringBuilder output, String... args) throws Exception {
        // The child uses this JVM's java binary and class path.
        List<String> command = new ArrayList<>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-cp", System.getProperty("java.class.path"), PrecomputeHash.class.getName()));
        command.addAll(Arrays.asList(args));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // Errors are merged into the output, which is read to its end before waitFor, so the child
        // cannot stall on a full pipe.
        output.append(new String(process.getInputStream().readAllBytes()));
        return process.waitFor();
    }

    @Test
    public void writesTheHashOnceAndTheBeanUsesIt() throws Exception {
        File classes = new File(Sale.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        File written = new File(classes, "com/caldazo/persist/Sale.phash");
        written.delete();
        try {
            StringBuilder output = new StringBuilder();
            // The child's output serves as the failure message.
            assertEquals(output.toString(), 0, run(output, "-o", classes.getPath(), Sale.class.getName()));
            assertTrue(written.isFile());
            // Cleared so that uptodate is looked for only in the second run's output.
            output.setLength(0);
            assertEquals(0, run(output, "-o", classes.getPath(), Sale.class.getName()));
            assertTrue(output.toString(), output.toString().contains("uptodate"));

            PHashFunction hash = BeanPersistentContent.loadPrecomputedHash(Sale.class);
            String[] names = BeanPersistentContent.buildBeanAttributeList(Sale.class, hash).names;
            assertEquals(new HashSet<>(Arrays.asList("AMOUNT", "CLASS", "EMPTY", "PKUID", "QUANTITY", "SHOP", "SOLD", "TICKET", "TRACEACCESS", "WEIGHT")),
                new HashSet<>(Arrays.asList(names)));
            // The set check ignores order; the length check adds that no name is listed twice.
            assertEquals(10, names.length);

            Sale sale = new Sale();
            sale.setPKUID("3:1");
            sale.put("SHOP", "Lyon");
            Sale copy = new Sale();
            copy.merge(sale);
            assertEquals("Lyon", copy.get("SHOP"));
            assertEquals(null, copy.get("SOLD"));
            // The copy holds only the values that were set, so SOLD reads null and keys lists just
            // PKUID and SHOP.
            assertEquals(new HashSet<>(Arrays.asList("PKUID", "SHOP")), new HashSet<>(Arrays.asList(copy.keys())));
            assertEquals(sale, copy);
        } finally {
            written.delete();
        }
    }

    @Test
    public void aBadCommandLineExitsWithMinusOne() throws Exception {
        // Where exit statuses run 0 to 255, an exit of -1 comes back as 255. The byte cast turns
        // 255 into -1 and leaves -1 as it is.
        assertEquals(-1, (byte) run(new StringBuilder(), "-x", "."));
    }
}
