/*
 * Checks that loggers from LoggerHelper fill in MessageFormat patterns and write through log4j.
 * Each test attaches a WriterAppender to the log4j logger of the same name and compares the
 * captured text. The syslog test listens on a UDP socket on a free local port and reads back one
 * datagram, which must be the security event rather than the error.
 */
package com.vmware.vsphere.vcde.logging.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.vmware.vsphere.vcde.logging.LogLevel;
import com.vmware.vsphere.vcde.logging.Logger;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;

import org.apache.log4j.Level;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Test;

public class LoggerHelperTest {

    /**
     * Log4j loggers are shared per name and the appender added here stays attached, so each test
     * uses its own name. The pattern "%p %m|" ends every event with a bar, which lets assertEquals
     * prove that exactly one event was written.
     */
    private static StringWriter capture(final String name) {
        final StringWriter out = new StringWriter();
        final org.apache.log4j.Logger logger = org.apache.log4j.Logger.getLogger(name);
        logger.setLevel(Level.INFO);
        logger.addAppender(new WriterAppender(new PatternLayout("%p %m|"), out));
        return out;
    }

    @Test
    public void getLoggerFormatsThroughLog4j() {
        final StringWriter out = capture("vcde.test.plain");
        final Logger log = LoggerHelper.getLogger("vcde.test.plain");
        // In MessageFormat a doubled quote becomes one literal quote, so "''{1}''" with "x" gives
        // 'x'.
        log.info("Copied {0} files to ''{1}''", 3, "x");
        // DEBUG is below the INFO level that capture set, so this writes nothing.
        log.debug("hidden {0}", 1);
        assertEquals("INFO Copied 3 files to 'x'|", out.toString());
    }

    @Test
    public void logAndPrintlnOnlyWhenEnabled() {
        final StringWriter out = capture("vcde.test.print");
        final StringWriter printed = new StringWriter();
        final PrintWriter writer = new PrintWriter(printed, true);
        final Logger log = LoggerHelper.getLogger("vcde.test.print");
        // DEBUG is not enabled, so this is neither printed nor logged.
        LoggerHelper.logAndPrintln(writer, log, LogLevel.DEBUG, "hidden {0}", 1);
        // Argument text is not re-read as a pattern, so the braces in "{done}" come out unchanged
        // as "It's {done}".
        LoggerHelper.logAndPrintln(writer, log, LogLevel.WARN, "It''s {0}", "{done}");
        // trim drops the line separator that println appends.
        assertEquals("It's {done}", printed.toString().trim());
        assertEquals("WARN It's {done}|", out.toString());
    }

    @Test
    public void syslogLoggerSendsOnlySecurityEvents() throws Exception {
        // Port 0 lets the system pick a free port, and the 5000 ms timeout keeps receive from
        // waiting forever.
        try (DatagramSocket socket = new DatagramSocket(0)) {
            socket.setSoTimeout(5000);
            final Logger log = LoggerHelper.getSyslogEnabledLogger("vcde.test.syslog", "localhost:" + socket.getLocalPort());
            // The level is raised to ALL so the error is enabled in log4j, and its absence from
            // the socket must come from the syslog filtering.
            org.apache.log4j.Logger.getLogger("vcde.test.syslog").setLevel(Level.ALL);
            log.error("not sent");
            log.log(LogLevel.SECURITY, null, "login of {0} refused", "bob");
            final DatagramPacket packet = new DatagramPacket(new byte[1024], 1024);
            // receive takes the first datagram, so had the error been sent it would arrive first
            // and fail the check below.
            socket.receive(packet);
            final String message = new String(packet.getData(), 0, packet.getLength(), "UTF-8");
            // user facility (8) with the warning severity (4)
            assertTrue(message, message.startsWith("<12>") && message.endsWith(" login of bob refused"));
        }
        // A null address and an empty address are rejected with different exception types.
        assertThrows(NullPointerException.class, () -> LoggerHelper.getSyslogEnabledLogger("vcde.test.syslog", null));
        assertThrows(IllegalArgumentException.class, () -> LoggerHelper.getSyslogEnabledLogger("vcde.test.syslog", ""));
    }
}
