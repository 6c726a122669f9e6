/*
 * Static helpers for plain file access: listing the names of the files in one directory that have
 * a given extension, reading a file as trimmed non-comment lines, and reading a file whole.
 */
package com.vmware.vsphere.vcde.dbconfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {

   public static String[] getFilesInDirectory(String directoryPath, final String extension) {
        final File directory = new File(directoryPath);
        // Needs an existing directory: for any other path listFiles returns null, and files.length
        // then throws NullPointerException.
        final File[] files = directory.listFiles(new FileFilter() {

            // Extension "sql" becomes ".sql", which matches "a.sql" but not "a.SQL" or "asql";
            // subdirectories are always rejected.
            final private String ext = "." + extension;

            public boolean accept(File file) {
                if (file.isDirectory()) {
                    return false;
                }
                if (!file.getName().endsWith(ext)) {
                    return false;
                }
                return true;
            }
        });
        // Returns bare file names, not paths, in whatever order listFiles gives.
        String[] fileNames = new String[files.length];
        for (int i = 0; i < fileNames.length; i++) {
            fileNames[i] = files[i].getName();
        }
        return fileNames;
    }

   public static String[] getFileContentAsArray(String fileName) throws IOException {
        List<String> result = new ArrayList<>();
        String line = null;
        try (BufferedReader bstream = new BufferedReader(new FileReader(fileName))) {
            while ((line = bstream.readLine()) != null) {
                // Lines are trimmed before the checks, so "  # note" and whitespace-only lines are
                // dropped, and "  SELECT 1  " is kept as "SELECT 1". A '#' after other text stays
                // in the line.
                line = line.trim();
                if (line.startsWith("#") || (line.length() <= 0)) {
                    continue;
                }
                result.add(line);
            }
        }
        return result.toArray(new String[result.size()]);
    }

   public static String getFileContent(String fileName) throws FileNotFoundException, IOException {
        StringBuilder content = new StringBuilder();
        String line = null;
        try (BufferedReader bstream = new BufferedReader(new FileReader(fileName))) {
            while ((line = bstream.readLine()) != null) {
                // A "\n" goes after every line, including the last, and readLine strips CR, so
                // CRLF files come back with bare "\n". An empty file yields "".
                content.append(line).append("\n");
            }
        }
        return content.toString();
    }

}
