/*
 * Checks that StatusLine.parseStatusLine and HttpStatusLine.parse agree on every line. Both should
 * give the same code, reason and string form for valid lines, null for a null line, and a
 * ProtocolException for the same malformed lines.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.net.ProtocolException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StatusLineTest {

    private static String parseBoth(String line) {
        StatusLine a = StatusLine.parseStatusLine(line);
        HttpStatusLine b = HttpStatusLine.parse(line);
        // The string forms are compared first, then the code and the reason field by field.
        assertEquals(a.toString(), b.toString());
        assertEquals(a.code, b.statusCode);
        assertEquals(a.message, b.reasonPhrase);
        return a.toString();
    }

    private static void assertRefusedByBoth(String line) {
        try {
            StatusLine.parseStatusLine(line);
            fail("StatusLine accepted " + line);
        } catch (Exception e) {
            // Compares exact classes, so a subclass of ProtocolException, or any other exception,
            // fails the test.
            assertEquals(ProtocolException.class, e.getClass());
        }
        try {
            HttpStatusLine.parse(line);
            fail("HttpStatusLine accepted " + line);
        } catch (Exception e) {
            assertEquals(ProtocolException.class, e.getClass());
        }
    }

    @Test
    public void parsesCodeAndReason() {
        assertEquals("200 OK", parseBoth("HTTP/1.1 200 OK"));
        assertEquals("101 Switching Protocols", parseBoth("HTTP/1.1 101 Switching Protocols"));
        // With no reason, the string form keeps the space after the code, giving "404 ".
        assertEquals("404 ", parseBoth("HTTP/1.0 404"));
        assertEquals(404, StatusLine.parseStatusLine("HTTP/1.0 404").code);
        assertNull(StatusLine.parseStatusLine(null));
        assertNull(HttpStatusLine.parse(null));
    }

    @Test
    public void refusesMalformedLines() {
        assertRefusedByBoth("HTTP/1.1");            // no space after the protocol
        assertRefusedByBoth("HTTP/1.1200 OK");      // no space after the protocol
        assertRefusedByBoth("HTTP/1.1 20");         // code too short
        assertRefusedByBoth("HTTP/1.1 2x0 OK");     // code not a number
        assertRefusedByBoth("HTTP/1.1 200OK");      // no space after the code
    }
}
