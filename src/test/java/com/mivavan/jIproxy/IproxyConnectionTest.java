package com.mivavan.jIproxy;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.InetAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The connection's states: running, waiting for an ack, closed and purged. Its packets go to
 * 127.0.0.1.
 */
public class IproxyConnectionTest
{
    private IproxyConnection conn;

    @Before
    public void setUp() throws Exception
    {
        jIproxyClient.xcast_ip = InetAddress.getByName("127.0.0.1");
        jIproxyClient.iproxy_mode = 4;
        conn = new IproxyConnection(null);
        conn.openUdpSockets();
    }

    @After
    public void tearDown()
    {
        conn.endRun();
        jIproxyClient.iproxy_mode = 1;
    }

    private static IproxyPacket header(int flag)
    {
        return new IproxyPacket(1L, 66L, flag, 28, 0L, false);
    }

    @Test
    public void anAckReturnsToRunningAndAKeepaliveWhileWaitingForItIsRefused() throws Exception
    {
        assertTrue(conn.sendReply(new byte[2048], 10));
        assertFalse("keepalive while waiting for an ack", conn.processCommandPacket(header(3)));
        assertTrue("ack", conn.processCommandPacket(header(2)));
        assertTrue("keepalive while running", conn.processCommandPacket(header(3)));
    }

    @Test
    public void anyOtherHeaderOnlyFlagEndsTheConnection() throws Exception
    {
        try {
            conn.processCommandPacket(header(1));
            fail("an end packet must end the connection");
        } catch (IproxyException expected) {
        }
        assertTrue("a closed connection is purged", conn.purge());
        assertFalse("an ack for a purged connection", conn.processCommandPacket(header(2)));
    }

    @Test
    public void aTimeoutClosesThenPurges()
    {
        assertFalse("a running connection is not purged", conn.purge());
        assertTrue(conn.timeout());
        assertTrue(conn.timeout());
        assertFalse("purged already", conn.purge());
    }
}
