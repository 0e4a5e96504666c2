package com.mivavan.jIproxy;

import java.net.DatagramPacket;
import java.nio.ByteBuffer;
import java.util.zip.CRC32;

/**
 * One datagram of the device protocol: a 28-byte header, then the payload. The header fields are
 * big-endian (network byte order), unsigned where the type allows:
 * <pre>
 *   bytes  0- 3  cid       connection id, 32 bits
 *   bytes  4- 7  sid       session id, 32 bits; 0xffffffff marks a device's announcement
 *   bytes  8-11  flag      0 data or discovery primer, 1 end, 2 ack, 3 keepalive, 4 locate,
 *                          5 test, 6 reset, 8 factory setup, 9 stop timer, 10 format
 *   bytes 12-15  length    header plus payload bytes
 *   bytes 16-23  offset    stream position of the payload's first byte, 64 bits
 *   bytes 24-27  checksum  CRC-32 of the whole packet with this field zero
 * </pre>
 */
class IproxyPacket
{
    static final int HEADER_LENGTH = 28;

    /**
     * The last argument is not used by this layout; every caller passes false.
     */
    public IproxyPacket(long cid, long sid, int flag, int length, long offset, boolean unused)
    {
        this.cid = cid;
        this.sid = sid;
        this.flag = flag;
        this.length = length;
        this.offset = offset;
        buf = new byte[Math.max(length - HEADER_LENGTH, 0)];
    }

    /**
     * Reads a received datagram: the header, then every byte after it as the payload.
     */
    public IproxyPacket(DatagramPacket dp)
    {
        ByteBuffer in = ByteBuffer.wrap(dp.getData(), dp.getOffset(), dp.getLength());
        cid = in.getInt() & 0xffffffffL;
        sid = in.getInt() & 0xffffffffL;
        flag = in.getInt();
        length = in.getInt();
        offset = in.getLong();
        checksum = in.getInt() & 0xffffffffL;
        buf = new byte[in.remaining()];
        in.get(buf);
    }

    /**
     * Only the first length - 28 bytes of the payload are sent.
     */
    void setBuf(byte[] buf)
    {
        this.buf = buf;
    }

    void setChecksum()
    {
        checksum = 0;
        CRC32 crc = new CRC32();
        crc.update(getBytes());
        checksum = crc.getValue();
    }

    /**
     * The packet as sent: exactly length bytes.
     */
    byte[] getBytes()
    {
        ByteBuffer out = ByteBuffer.allocate(length);
        out.putInt((int) cid).putInt((int) sid).putInt(flag).putInt(length).putLong(offset).putInt((int) checksum);
        out.put(buf, 0, length - HEADER_LENGTH);
        return out.array();
    }

    int getFlag()
    {
        return flag;
    }

    long getSid()
    {
        return sid;
    }

    int getLength()
    {
        return length;
    }

    byte[] getBuf()
    {
        return buf;
    }

    long getOffset()
    {
        return offset;
    }

    long getChecksum()
    {
        return checksum;
    }

    private final long cid;
    private final long sid;
    private final int  flag;
    private final int  length;
    private final long offset;
    private long   checksum;
    private byte[] buf;
}
