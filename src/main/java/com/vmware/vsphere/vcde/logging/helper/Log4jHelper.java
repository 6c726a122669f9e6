/*
 * Finds the first file appender attached directly to a named log4j logger and reads its private
 * writer field by reflection. It returns that writer and the appender's file together as a
 * LogBackings, whose updateWriteCounter sets a counting writer's byte count to the file's current
 * length on disk.
 */
package com.vmware.vsphere.vcde.logging.helper;

import java.io.File;
import java.io.Writer;
import java.lang.reflect.Field;
import java.util.Enumeration;

import org.apache.log4j.Appender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.WriterAppender;
import org.apache.log4j.helpers.CountingQuietWriter;

public class Log4jHelper {

    public static class LogBackings {
        private final Writer writer;
        private final File file;

        public LogBackings(final Writer writer, final String fileName) {
            this.writer = writer;
            this.file = new File(fileName);
        }

        public Writer getWriter() {
            return writer;
        }

        /**
         * Any writer type other than CountingQuietWriter is left as it is.
         */
        public void updateWriteCounter() {
            if (writer instanceof CountingQuietWriter) {
                ((CountingQuietWriter) writer).setCount(file.length());
            }
        }

        public File getFile() {
            return file;
        }
    }

    public static LogBackings getLog4jFileAppenderBackings(String loggerName) throws NoSuchFieldException, IllegalAccessException {
        @SuppressWarnings("unchecked")
        Enumeration<Appender> appenders = Logger.getLogger(loggerName).getAllAppenders();
        Writer writer = null;
        String fileName = null;
        for (; appenders.hasMoreElements();) {
            Appender appender = appenders.nextElement();
            if (! (appender instanceof FileAppender)) {
                continue;
            }
            FileAppender fileAppender = (FileAppender)appender;
            //walk through the class hierarchy to find the qw field declared in WriterAppender
            Class<?> cls = fileAppender.getClass();
            // Every FileAppender extends WriterAppender, so this climb up the class chain always
            // ends there, where the field is declared.
            while (!cls.equals(WriterAppender.class)) {
                cls = cls.getSuperclass();
            }
            Field writerField = cls.getDeclaredField("qw");
            writerField.setAccessible(true);
            writer = (Writer) writerField.get(fileAppender);
            fileName = fileAppender.getFile();
            // Turns access checks back on for this Field object once the value has been read.
            writerField.setAccessible(false);
            //we expect exactly one file appender
            break;
        }
        // Gives null when the logger has no FileAppender of its own.
        return (fileName == null) ? null : new LogBackings(writer, fileName);
    }
}
