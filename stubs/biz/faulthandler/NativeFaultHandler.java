// Stand-in for biz.faulthandler.NativeFaultHandler, a native crash handler (no public library; on the JVM
// there is no native code to catch): a(path, marker) arms the handler for a dump file, a(path) reads a dump
// left by an earlier run and removes it so it is reported once.
package biz.faulthandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class NativeFaultHandler {
    private static volatile String dumpPath;
    private static volatile String dumpMarker;

    private NativeFaultHandler() {
    }

    public static void a(String path, String marker) {
        dumpPath = path;
        dumpMarker = marker;
    }

    public static String a(String path) throws IOException {
        File file = new File(path);
        String dump = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        Files.delete(file.toPath());
        return dump;
    }
}
