/*
 * Runs Logger on a temporary folder. init creates the log directory, writeHeader and log append to
 * app.log, and readLog returns the last lines. Each logged message also reaches the listener
 * passed to init.
 */
package biz.calnovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoggerTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void fileLogKeepsHeaderEntriesAndReadsLastLines() throws Exception {
        final List<String> seen = new ArrayList<>();
        File dir = new File(tmp.getRoot(), "logs");
        // logFile is static, so it is cleared so that init starts without a file left from an
        // earlier run.
        Logger.logFile = null;
        Logger.init(dir.getPath(), "app.log", false, (tag, msg) -> seen.add(tag + ":" + msg));
        assertTrue(dir.isDirectory());

        Logger.writeHeader("1.0", 7, "prod", "release");
        Logger.log("Net", "first");
        Logger.log("Net", "second");
        Logger.log(null, "third café");

        File log = Logger.getLogFile();
        assertEquals(new File(dir, "app.log").getPath(), log.getPath());
        String text = new String(java.nio.file.Files.readAllBytes(log.toPath()), "UTF-8");
        assertTrue(text.contains("App version:\t1.0 (7)"));
        // readLog(2) must hold only the two latest entries: "second" and "third café", but not
        // "first".
        String last = Logger.readLog(2);
        assertTrue(last, last.contains("second") && last.contains("third café"));
        assertFalse(last, last.contains("first"));
        assertEquals("Net:first", seen.get(0));
        // A null tag reaches the listener as an empty prefix, which gives ":third café".
        assertEquals(":third café", seen.get(2));
    }
}
