/*
 * Runs the self test in a separate JVM and checks the report it writes. The child gets the current
 * classpath, a temporary working directory and the selftest property, plus one command line on
 * standard input. The test then reads the child's output, waits for it to exit and reads
 * krds_selftest.txt from that directory, which is deleted afterwards whatever the outcome.
 */
package com.quavovia.debug;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import net.minecraftforge.fml.loading.StandInLauncher;

import org.junit.jupiter.api.Test;

/** I1: the start with -Dkrds.selftest=true runs every stage, writes its verdict last and halts the server. */
class SelfTestTest {

    /**
     * I1: the self test halts the server, so it runs in its own JVM, started as the README's start does;
     * a line typed after it is never run, since no player logs in once the server is halted.
     */
    @Test
    void selfTestWritesItsVerdictAndHalts() throws Exception {
        // A LinkedHashSet keeps classpath order and drops entries the class loaders list again.
        Set<String> cp = new LinkedHashSet<>(List.of(System.getProperty("java.class.path").split(File.pathSeparator)));
        // Test runners may load classes through URLClassLoaders whose entries are missing from
        // java.class.path, so each loader up the parent chain adds its URLs.
        for (ClassLoader l = Thread.currentThread().getContextClassLoader(); l != null; l = l.getParent()) {
            if (l instanceof URLClassLoader u) for (URL url : u.getURLs()) cp.add(Path.of(url.toURI()).toString());
        }
        Path dir = Files.createTempDirectory("krds-selftest");
        try {
            check(dir, cp);
        } finally {
            try (Stream<Path> files = Files.walk(dir)) {
                // Reverse order visits files before their directories, since deleting a non-empty
                // directory fails.
                files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
            }
        }
    }

    private static void check(Path dir, Set<String> cp) throws Exception {
        Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Dkrds.selftest=true", "-cp", String.join(File.pathSeparator, cp), StandInLauncher.class.getName())
                .directory(dir.toFile()).redirectErrorStream(true).start();
        p.getOutputStream().write("/krds family kamado water\n".getBytes(StandardCharsets.UTF_8));
        // Closing stdin ends the input after the one line.
        p.getOutputStream().close();
        // Reading all output before waiting keeps the child from blocking on a full pipe; the
        // merged output serves as the failure message.
        String printed = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(p.waitFor(5, TimeUnit.MINUTES));
        assertEquals(0, p.exitValue(), printed);

        List<String> report = Files.readAllLines(dir.resolve("krds_selftest.txt"), StandardCharsets.UTF_8);
        assertTrue(report.get(report.size() - 1).startsWith("RESULT: "), report.get(report.size() - 1));
        assertTrue(report.get(0).startsWith("OK yoko dimension loaded"), report.get(0));
        assertTrue(report.stream().anyMatch(l -> l.contains("14 demons' clothes")), "the last stage wrote no line");
        assertFalse(report.stream().anyMatch(l -> l.startsWith("FAIL exception")), String.join("\n", report));
        // The typed line must never have run, so no chat message may appear.
        assertFalse(printed.contains("[chat]"), printed);
    }
}
