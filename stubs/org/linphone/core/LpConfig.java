// Stand-in for the linphone SDK (org.linphone.core): the INI settings file of the core (.linphonerc), read
// and written as plain text; booleans are stored as 0/1 as the SDK does.
package org.linphone.core;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class LpConfig {
    private final File file;
    private final Map<String, Map<String, String>> sections = new LinkedHashMap<>();

    LpConfig(String path) {
        file = new File(path);
        if (!file.exists()) {
            return;
        }
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            Map<String, String> section = null;
            for (String line; (line = in.readLine()) != null; ) {
                line = line.trim();
                if (line.startsWith("[") && line.endsWith("]")) {
                    section = sectionOf(line.substring(1, line.length() - 1).trim());
                } else if (section != null && line.indexOf('=') > 0 && !line.startsWith("#")) {
                    int eq = line.indexOf('=');
                    section.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
                }
            }
        } catch (IOException e) {
            sections.clear();
        }
    }

    private Map<String, String> sectionOf(String name) {
        Map<String, String> section = sections.get(name);
        if (section == null) {
            section = new LinkedHashMap<>();
            sections.put(name, section);
        }
        return section;
    }

    public synchronized String getString(String section, String key, String defaultValue) {
        Map<String, String> s = sections.get(section);
        String value = s == null ? null : s.get(key);
        return value == null ? defaultValue : value;
    }

    public synchronized int getInt(String section, String key, int defaultValue) {
        // Only plain decimal text parses here, and anything else gives the default, whereas the
        // SDK also reads values written as 0x-prefixed hex.
        try {
            return Integer.parseInt(getString(section, key, String.valueOf(defaultValue)));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public boolean getBool(String section, String key, boolean defaultValue) {
        return getInt(section, key, defaultValue ? 1 : 0) != 0;
    }

    public synchronized void setString(String section, String key, String value) {
        if (value == null) {
            sectionOf(section).remove(key);
        } else {
            sectionOf(section).put(key, value);
        }
    }

    public void setInt(String section, String key, int value) {
        setString(section, key, String.valueOf(value));
    }

    public void setBool(String section, String key, boolean value) {
        setInt(section, key, value ? 1 : 0);
    }

    /** Writes the settings back to the file. */
    public synchronized void sync() {
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            for (Map.Entry<String, Map<String, String>> s : sections.entrySet()) {
                out.write("[" + s.getKey() + "]\n");
                for (Map.Entry<String, String> e : s.getValue().entrySet()) {
                    out.write(e.getKey() + "=" + e.getValue() + "\n");
                }
                out.write("\n");
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot write " + file, e);
        }
    }
}
