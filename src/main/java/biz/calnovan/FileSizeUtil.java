package biz.calnovan;

import java.io.File;

public class FileSizeUtil {

    private enum SizeUnit {
        bytes, Kb, Mb, Gb, Tb, Pb, Eb, Zb, Yb
    }

    public static String formatNumber(double doub) {
        String formatted = "";

        if (doub == (int) doub) { // simple integer
            formatted = String.format("%d", (int) doub);
        } else {
            formatted = String.format("%.2f", doub);
        }

        return formatted;
    }

    private static String unitName(int i) {
        return SizeUnit.values()[i].name();
    }

    public static String getFileName(String path) {
        char ps = File.separatorChar;
        int index = path.lastIndexOf(ps);
        if (index == -1)
            return path;
        // trim everything up to and including the last separator
        return path.substring(index + 1);
    }

    /**
     * Get the human-friendly size (i.e., "3.50 Mb")
     * 
     * @param sizeInBytes
     * @return file size in the largest units using bytes as the source
     */
    public static String formatSize(long sizeInBytes) {
        String s = "";
        double kb = sizeInBytes;
        final int SIZE_BYTES = 1024; // divide by this to get next size in line
        int i;
        for (i = 0; i < SizeUnit.values().length; i++) {

            if ((long) kb / SIZE_BYTES == 0) {
                s = formatNumber(kb) + " " + unitName(i);
                return s;
            } else {
                kb /= SIZE_BYTES;
            }
        }

        s = formatNumber(kb) + " " + unitName(SizeUnit.values().length - 1);
        return s;

    }

}
