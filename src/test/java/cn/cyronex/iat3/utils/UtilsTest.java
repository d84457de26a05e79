/*
 * Checks the byte frames Utils builds for center and lesson traffic, the stream readers that parse
 * them back, and the address and port validators. Each frame is read back with DataInputStream or
 * Utils.getLong/getInt, so the assertions fix both the field order and the big-endian layout.
 */
package cn.cyronex.iat3.utils;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The wire framing and the address checks that every exchange with the servers rests on. */
public class UtilsTest {
    @Test
    public void centerRequestIsOneProtoPartOfCmdLengthAndPayload() throws IOException {
        HashMap<String, Object> map = Utils.centerToBytes(501001, new byte[]{7, 8, 9});
        // The whole request is one byte array stored under PROTO_KEY, and the map holds no other
        // entry.
        assertEquals(1, map.size());
        DataInputStream in = new DataInputStream(new ByteArrayInputStream((byte[]) map.get(Utils.PROTO_KEY)));
        assertEquals(501001, in.readInt());
        assertEquals(3, in.readInt());
        assertEquals(7, in.readByte());
        byte[] empty = (byte[]) Utils.centerToBytes(501003, null).get(Utils.PROTO_KEY);
        // With a null payload the frame is only the command (501003 as big-endian bytes) followed
        // by a zero length, so the body is empty.
        assertArrayEquals(new byte[]{0, 7, (byte) 0xA5, 0x0B, 0, 0, 0, 0}, empty);
    }

    @Test
    public void lessonFramesCarryTheirHeadersAndOnlySizeBytesOfTheBody() throws IOException {
        byte[] heartbeat = Utils.clazzToBytes(100000, 5, null, 0);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(heartbeat));
        // Three ints are read, but the frame is 16 bytes long, so four more bytes follow them.
        assertEquals(16, heartbeat.length);
        assertEquals(100000, in.readInt());
        assertEquals(5, in.readInt());
        assertEquals(0, in.readInt());

        byte[] p2p = Utils.clazzToBytes2(-2L, 3L, 102006, new byte[]{1, 2, 3, 4, 5}, 2);
        InputStream s = new ByteArrayInputStream(p2p);
        // Two longs, two ints and size 2 give 8+8+4+4+2 = 26 bytes, so only the first two of the
        // five payload bytes are sent, and the last byte is the payload's 2.
        assertEquals(26, p2p.length);
        assertEquals(-2L, Utils.getLong(s));
        assertEquals(3L, Utils.getLong(s));
        assertEquals(102006, Utils.getInt(s));
        assertEquals(2, Utils.getInt(s));
        assertEquals(2, p2p[25]);
    }

    @Test
    public void readingPastTheEndOfAStreamThrows() throws IOException {
        InputStream s = new ByteArrayInputStream(Utils.intToByteArray(-7));
        assertEquals(-7, Utils.getInt(s));
        try {
            // An int needs four bytes and only two are there, so getInt has to throw EOFException
            // instead of returning a partial value.
            Utils.getInt(new ByteArrayInputStream(new byte[]{1, 2}));
            fail();
        } catch (EOFException expected) {
        }
    }

    @Test
    public void addressChecksTellIpIpWithPortAndHostApart() {
        assertTrue(Utils.isIP("10.0.0.2"));
        assertFalse(Utils.isIP("256.0.0.1"));
        assertFalse(Utils.isIP("127.0.0.1:8087"));
        assertTrue(Utils.isIP2("127.0.0.1:8087"));
        // The port part is range-checked: 70000 fails even though the address part is valid.
        assertFalse(Utils.isIP2("127.0.0.1:70000"));
        assertFalse(Utils.isIP2("127.0.0.1"));
        assertTrue(Utils.isIP3("school.example"));
        assertFalse(Utils.isIP3("10.0.0.2"));
        assertFalse(Utils.isPort("0"));
    }
}
