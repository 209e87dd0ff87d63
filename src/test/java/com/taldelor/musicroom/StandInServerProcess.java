/*
 * Starts the server the tests call, running stubs.server.StandInServer with the test classpath in
 * a child JVM, and reuses any server already listening on HTTP_PORT. ensureStarted is
 * synchronized, so concurrent callers start at most one.
 */
package com.taldelor.musicroom;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;

/** Starts the stand-in server (stubs/server) in its own process once, unless one already answers. */
public final class StandInServerProcess {
    public static final int HTTP_PORT = 8087;

    private StandInServerProcess() {
    }

    public static synchronized void ensureStarted() throws Exception {
        if (answers()) return;
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        Process server = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), "stubs.server.StandInServer")
                .redirectErrorStream(true)
                .redirectOutput(new File("target/stand-in-server.log"))
                .start();
        // The child process is destroyed when the test JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        // Tries up to 100 times, 100 ms apart, which is about 10 s plus the connect timeouts.
        for (int i = 0; i < 100 && !answers(); i++) Thread.sleep(100);
        if (!answers()) throw new IllegalStateException("the stand-in server did not start: see target/stand-in-server.log");
    }

    private static boolean answers() {
        try (Socket s = new Socket()) {
            // Any failure to connect within 200 ms counts as not answering.
            s.connect(new InetSocketAddress("127.0.0.1", HTTP_PORT), 200);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
