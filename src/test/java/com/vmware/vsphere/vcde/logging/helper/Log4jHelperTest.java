/*
 * Checks that Log4jHelper finds the file and writer behind a logger's file appender, and that
 * updateWriteCounter sets the writer's byte count to the file's real length, including bytes
 * written outside log4j. A logger without a file appender yields null.
 */
package com.vmware.vsphere.vcde.logging.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;
import org.apache.log4j.helpers.CountingQuietWriter;
import org.junit.Test;

public class Log4jHelperTest {

    @Test
    public void fileAppenderBackingsAndWriteCounter() throws Exception {
        final File file = File.createTempFile("vcde-log4jhelper", ".log");
        // A rolling appender, whose writer is a CountingQuietWriter, as the cast below needs.
        final RollingFileAppender appender = new RollingFileAppender(new PatternLayout("%m%n"), file.getPath());
        final Logger logger = Logger.getLogger("vcde.test.file");
        logger.addAppender(appender);
        try {
            // One message so the appender has opened its file and counted bytes.
            logger.error("first");
            final Log4jHelper.LogBackings backings = Log4jHelper.getLog4jFileAppenderBackings("vcde.test.file");
            assertEquals(file.getPath(), backings.getFile().getPath());
            // Grows the file without the writer knowing, so the counter is behind until updated.
            Files.write(file.toPath(), "written outside log4j\n".getBytes(), StandardOpenOption.APPEND);
            backings.updateWriteCounter();
            // After the update, the count equals the file length on disk.
            assertEquals(file.length(), ((CountingQuietWriter) backings.getWriter()).getCount());
            assertNull(Log4jHelper.getLog4jFileAppenderBackings("vcde.test.nofile"));
        } finally {
            // Detaches and closes before deleting so the file is released and the logger does not
            // reach later tests.
            logger.removeAppender(appender);
            appender.close();
            file.delete();
        }
    }
}
