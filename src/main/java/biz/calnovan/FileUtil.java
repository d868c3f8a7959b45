package biz.calnovan;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.Reader;

public class FileUtil {

    /**
     * Creates the directories of the given path if it does not exist yet.
     * 
     * @param file possibly nonexistent
     * @return the same File
     */
    public static File mkdirsIfAbsent(File file) {
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * Read an InputStream into a String.
     * 
     * @param is InputStream to read from
     * @return String contents of InputStream
     * @throws java.io.IOException
     */
    public static String readStream(InputStream is) throws IOException {
        char[] buf = new char[1024];
        StringBuilder out = new StringBuilder();
        Reader in = new InputStreamReader(is, "UTF-8");
        try {
            for (;;) {
                int rsz = in.read(buf, 0, buf.length);
                if (rsz <= 0)
                    break;
                out.append(buf, 0, rsz);
            }
        } finally {
            in.close();
        }
        return out.toString();
    }

    /**
     * Reads last N lines of a text file and returns it as String.
     * 
     * @param filename - the file to process
     * @param numLines - the number of lines to read from the end
     * @return String of the last lines
     */
    public static String readLastLines(String filename, int numLines) throws IOException {
        RandomAccessFile fileHandler = null;
        fileHandler = new RandomAccessFile(filename, "r");
        try {
            long fileLength = 0;
            fileLength = fileHandler.length();
            long filePointer;
            int newlinesFound = 0;
            long linesWanted = numLines;
            long pointerPosition = 0;

            if (fileLength == 0) {
                return "";
            }

            fileHandler.seek(fileLength - 1);

            char readFirstLine = (char) fileHandler.readByte();

            // a trailing newline does not start another line
            if (readFirstLine == '\n') {
                linesWanted++;
            }

            for (filePointer = 1; filePointer <= fileLength; filePointer++) {
                fileHandler.seek(fileLength - filePointer);
                if (fileHandler.readByte() == '\n') {
                    newlinesFound++;
                }
                if (newlinesFound == linesWanted) {
                    pointerPosition = fileHandler.getFilePointer();
                    break;
                }
            }

            String line;
            StringBuffer outputData = new StringBuffer();
            fileHandler.seek(pointerPosition);
            while ((line = fileHandler.readLine()) != null) {
                outputData.append(new String(line.getBytes("ISO-8859-1"), "UTF-8")).append("\n");
            }

            return outputData.toString();
        } finally {
            fileHandler.close();
        }
    }

    /**
     * Copies all files under srcDir to dstDir. If dstDir does not exist, it will be created.
     **/
    public static void copyFile(File src, File dstDir) throws IOException {
        if (src.isDirectory()) {

            // if directory not exists, create it
            if (!dstDir.exists()) {
                dstDir.mkdirs();
            }

            String files[] = src.list();

            for (int i = 0; i < files.length; i++) {
                File srcFile = new File(src, files[i]);
                File destFile = new File(dstDir, files[i]);
                // recursive copy
                copyFile(srcFile, destFile);
            }

        } else {
            // if file, then copy it

            InputStream in = new FileInputStream(src);
            try {
                OutputStream out = new FileOutputStream(dstDir);
                try {
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }

        }
    }

    public static void writeStream(InputStream inputStream, File fileName) throws IOException {

        OutputStream out = null;

        try {
            out = new FileOutputStream(fileName);
            byte buf[] = new byte[1024];
            int len;
            while ((len = inputStream.read(buf)) > 0)
                out.write(buf, 0, len);

        } finally {
            if (inputStream != null) {
                inputStream.close();
            }

            if (out != null) {
                out.close();
            }
        }
    }

    public static void writeText(String text, File fileName) throws IOException {
        if (fileName.exists()) {
            fileName.delete();
        }

        if (!fileName.getParentFile().exists()) {
            fileName.getParentFile().mkdirs();
        }

        fileName.createNewFile();
        FileWriter f2 = new FileWriter(fileName);
        try {
            f2.write(text);
        } finally {
            f2.close();
        }
    }

    /**
     * get the size of a file.
     * 
     * @param f of the file to get size of
     * @return 0 for nonexistent file.
     */
    public static long getSize(File f) {
        long size = 0;
        if (f.exists()) {
            if (f.isDirectory()) {
                File[] files = f.listFiles();
                long filesSize = 0;
                for (File file : files) {
                    filesSize += getSize(file);
                }
                size += filesSize;
            } else {
                size += f.length();
            }
        }
        return size;
    }

    /**
     * create and return the File
     * 
     * @param dir desired
     */
    public static File ensureDir(String dir) {
        return mkdirsIfAbsent(new File(dir));
    }

    /**
     * @param f to delete, recursively for directories
     **/
    public static void delete(File f) {
        if (f == null) {
            return;
        }
        if (f.exists()) {
            if (f.isDirectory()) {
                for (File child : f.listFiles()) {
                    delete(child);
                }
            }
            f.delete();
        }
    }

    public static void copyFileByPath(String oldPath, String newPath) throws IOException {
        File oldFile = new File(oldPath);
        File newfile = new File(newPath);
        InputStream isImage = new FileInputStream(oldFile);
        writeStream(isImage, newfile);
    }
}
