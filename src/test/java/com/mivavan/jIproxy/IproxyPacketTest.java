/*
 * Builds a packet, turns it into wire bytes, reads those bytes back through a DatagramPacket, and
 * checks that every header field, the checksum and the payload come through unchanged.
 */
package com.mivavan.jIproxy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.net.DatagramPacket;

import org.junit.Test;

public class IproxyPacketTest
{
    @Test
    public void aPacketReadBackFromItsBytesKeepsEveryFieldAndThePayload()
    {
        byte[] readBuffer = new byte[2048];
        System.arraycopy("RAIDLEVEL=5\n".getBytes(), 0, readBuffer, 0, 12);
        // A length of 28 + 12 sends only the first 12 bytes of the 2048-byte buffer, so getBytes
        // gives 40 bytes; sid 0xffffffff checks that an unsigned 32-bit value reads back as a
        // positive long.
        IproxyPacket sent = new IproxyPacket(0xfedcba98L, 0xffffffffL, 10, 28 + 12, 0x123456789L, false);
        sent.setBuf(readBuffer);
        sent.setChecksum();
        byte[] bytes = sent.getBytes();
        assertEquals(40, bytes.length);

        IproxyPacket read = new IproxyPacket(new DatagramPacket(bytes, bytes.length));

        assertEquals(0xffffffffL, read.getSid());
        assertEquals(10, read.getFlag());
        assertEquals(40, read.getLength());
        assertEquals(0x123456789L, read.getOffset());
        assertEquals(sent.getChecksum(), read.getChecksum());
        // The parsed payload is every byte after the header, which here is exactly the 12 bytes
        // sent.
        assertEquals("RAIDLEVEL=5\n", new String(read.getBuf(), 0, read.getLength() - 28));
        assertArrayEquals(bytes, read.getBytes());
    }
}
