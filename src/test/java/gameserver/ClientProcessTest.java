package gameserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The jobs that end the program or start it again, each client run in its own JVM (ClientRun, with
 * its record stores in one temp folder per test), against the stand-in started here. Exit code 0:
 * the client ended itself (MIDlet.notifyDestroyed) after every step went through.
 */
public class ClientProcessTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final GameServer server = new GameServer(5190, null);

    @Before
    public void startServer() throws Exception {
        server.start();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    /** Starts ClientRun with these steps in its own JVM, its record stores in {@code tmpDir}. */
    static Process start(File tmpDir, String... steps) throws IOException {
        List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java",
                "-cp", System.getProperty("java.class.path"), "-Djava.io.tmpdir=" + tmpDir,
                "-Djdk.net.hosts.file=" + new File("stubs/hosts").getAbsolutePath(), ClientRun.class.getName()));
        cmd.addAll(List.of(steps));
        return new ProcessBuilder(cmd).redirectErrorStream(true)
                .redirectOutput(new File("target", "client-" + String.join("-", steps) + ".log")).start();
    }

    private int run(String... steps) throws Exception {
        Process client = start(tmp.getRoot(), steps);
        boolean ended = client.waitFor(60, TimeUnit.SECONDS);
        client.destroyForcibly();
        assertTrue("the client did not end", ended);
        return client.exitValue();
    }

    @Test
    public void quitOnMenu1EndsTheProgram() throws Exception {
        assertEquals(0, run("quit"));
    }

    @Test
    public void noConnectionScreenOkEndsTheProgram() throws Exception {
        server.stop();
        assertEquals(0, run("ok"));
    }

    @Test
    public void autoLoginGoesFromTheStartStraightToTheWorldMap() throws Exception {
        assertEquals(0, run("register", "quit"));
        assertEquals(0, run("map", "quit"));
    }
}
