/*
 * Runs a command as a separate process and collects each line of its standard output into a list;
 * null means the process could not be started.
 */
package biz.calnovan;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class ShellUtil {

    public static ArrayList<String> exec2(String... command) {
        ArrayList<String> results = new ArrayList<String>();
        Process p;

        try {
            p = Runtime.getRuntime().exec(command);
        } catch (Exception e) {
            return null;
        }

        BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
        String line;

        // Read errors are printed, and the lines gathered so far are still returned; the process
        // is destroyed once its output ends or reading fails, without waiting for it to exit.
        try {
            while ((line = reader.readLine()) != null) {
                results.add(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                reader.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            p.destroy();
        }

        return results;
    }

}
