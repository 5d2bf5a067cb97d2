/*
 * Writes text files and zip archives. writeText hands a UTF-8 PrintWriter to a caller's action and
 * closes it afterwards. writeZip adds one entry per ZipEntrySource, in list order. Each source
 * names its entry after its file and supplies the bytes through copyContent, which PlainEntry
 * copies unchanged and FilteredTextEntry passes line by line through constraints.
 */
package ru.pelraro.data.cmd.fs;

import android.support.annotation.NonNull;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import ru.pelraro.util.log.FilteringStrategy;

public class FileWriters {

    public File writeText(File file, TextWriterAction writer) throws IOException {
        PrintWriter pw = null;
        try {
            // PrintWriter does not throw on write errors, so the IOException here can only come
            // from opening the stream.
            pw = new PrintWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8")));
            writer.write(pw);
        } finally {
            if (pw != null) {
                pw.flush();
                pw.close();
            }
        }
        // The same File is returned so the call can be chained.
        return file;
    }

    public interface TextWriterAction {
        void write(PrintWriter pw);
    }


    /**
     * @param file target zip file
     * @param filesToAdd files to copy
     * @return compressed file
     */
    public File writeZip(File file, List<ZipEntrySource> filesToAdd) throws IOException {
        ZipOutputStream writer = null;
        try {
            writer = new ZipOutputStream(new FileOutputStream(file));
            // Entries are named by file name alone, so two sources whose files share a name make
            // ZipOutputStream throw a duplicate-entry ZipException.
            for (ZipEntrySource source : filesToAdd) {
                source.addToZip(writer);
            }
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    // An error while closing is printed and not rethrown, so the file is still
                    // returned.
                    e.printStackTrace();
                }
            }
        }
        return file;
    }


    public static abstract class ZipEntrySource {
        protected final File file;

        protected ZipEntrySource(@NonNull File file) {
            this.file = file;
        }

        /**
         * Writes the body of the current entry; it runs after putNextEntry and before closeEntry,
         * so it must not close dst.
         */
        abstract public void copyContent(FileInputStream src, ZipOutputStream dst) throws IOException;

        public void addToZip(ZipOutputStream zos) throws IOException {
            FileInputStream fis = null;
            try {
                // The input is opened before the entry is started, so a missing file throws before
                // any entry is written.
                fis = new FileInputStream(file);
                zos.putNextEntry(new ZipEntry(file.getName()));
                copyContent(fis, zos);
            } finally {
                if (zos != null) {
                    // The entry is closed even if copying fails, so the stream stays usable for
                    // the rest of the list.
                    zos.closeEntry();
                }
                if (fis != null) {
                    fis.close();
                }
            }
        }

        @Override
        public String toString() {
            return file.toString();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            ZipEntrySource that = (ZipEntrySource) o;

            return file.equals(that.file);
        }

        @Override
        public int hashCode() {
            return file.hashCode();
        }
    }


    public static class PlainEntry extends ZipEntrySource {


        public PlainEntry(File file) {
            super(file);
        }

        public void copyContent(FileInputStream src, ZipOutputStream dst) throws IOException {
            int len;
            byte[] buffer = new byte[4096];
            // read returns -1 at end of stream, which ends the loop; the bytes are copied without
            // any change.
            while ((len = src.read(buffer)) >= 0) {
                dst.write(buffer, 0, len);
            }
        }
    }

    public static class FilteredTextEntry extends ZipEntrySource {

        private final List<FilteringStrategy.Constraint> constraints;
        private final static String LINE_SEPARATOR = System.getProperty("line.separator");

        public FilteredTextEntry(File file, @NonNull List<FilteringStrategy.Constraint> constraints) {
            super(file);
            this.constraints = constraints;
        }

        /**
         * Reads the file as UTF-8 lines and writes each line back as UTF-8 after filtering.
         */
        public void copyContent(FileInputStream src, ZipOutputStream dst) throws IOException {
            BufferedReader br = null;
            try {
                br = new BufferedReader(new InputStreamReader(src, com.google.api.client.util.Charsets.UTF_8));
                String line;
                while ((line = br.readLine()) != null) {
                    // readLine strips the line ending, so each line gets the platform separator
                    // back, the last line included. The constraints see the line with that
                    // separator and run in list order.
                    String filtered = filterLine(line + LINE_SEPARATOR);
                    dst.write(filtered.getBytes(com.google.api.client.util.Charsets.UTF_8));
                }
            } finally {
                if (br != null) {
                    br.close();
                }
            }
        }

        private String filterLine(String line) {
            if (line != null) {
                for (FilteringStrategy.Constraint constraint : constraints) {
                    line = constraint.apply(line);
                }
            }
            return line;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            if (!super.equals(o)) return false;

            FilteredTextEntry that = (FilteredTextEntry) o;

            return constraints.equals(that.constraints);
        }

        @Override
        public int hashCode() {
            // The hash combines the file and the constraints, matching what equals compares.
            return super.hashCode() * 31 + constraints.hashCode();
        }
    }

}
