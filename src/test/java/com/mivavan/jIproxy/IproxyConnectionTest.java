package com.mivavan.jIproxy;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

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
        jIproxyClient.packet_flag = 0;
        jIproxyClient.iproxy_sid = 0xffffffffL;
    }

    private static IproxyPacket header(int flag)
    {
        // A length of 28 means a header only and no payload, for connection 1 and session 66.
        return new IproxyPacket(1L, 66L, flag, 28, 0L, false);
    }

    @Test
    public void anAckReturnsToRunningAndAKeepaliveWhileWaitingForItIsRefused() throws Exception
    {
        // Sending a reply leaves the connection waiting for an ack, so a keepalive (flag 3) is
        // refused until an ack (flag 2) brings it back to running.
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
        // The end packet closed the connection, so purge succeeds, and after that even an ack is
        // refused.
        assertTrue("a closed connection is purged", conn.purge());
        assertFalse("an ack for a purged connection", conn.processCommandPacket(header(2)));
    }

    @Test
    public void everyWayOutOfRunClosesItsSockets() throws Exception
    {
        // A locate is sent once and ends the thread, whatever the session id.
        jIproxyClient.iproxy_sid = 66L;
        // Flag 4 is locate; run is called on the test thread, so it must return by itself for the
        // test to go on.
        jIproxyClient.packet_flag = 4;
        new IproxyConnection(null).run();

        // A TCP side that fails to read ends the run.
        jIproxyClient.packet_flag = 0;
        // A loopback server with a backlog of 1 gives the connected socket, and closing it before
        // run makes the first read fail.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
             Socket tcp = new Socket(server.getInetAddress(), server.getLocalPort())) {
            IproxyConnection relay = new IproxyConnection(tcp);
            tcp.close();
            relay.run();
            // udpSocks is read by reflection to see that run cleared it on the way out.
            assertNull("failed read", udpSockets(relay));
        }

        // A discovery that hears nothing for 6 s ends.
        jIproxyClient.iproxy_sid = 0xffffffffL;
        jIproxyClient.iproxy_mode = 1;
        // With sid 0xffffffff and mode 1 the connection is a discovery; this call blocks the test
        // for as long as the discovery listens.
        IproxyConnection discovery = new IproxyConnection(null);
        discovery.run();
        assertNull("silent discovery", udpSockets(discovery));
    }

    private static Object udpSockets(IproxyConnection conn) throws Exception
    {
        Field field = IproxyConnection.class.getDeclaredField("udpSocks");
        field.setAccessible(true);
        return field.get(conn);
    }

    @Test
    public void aTimeoutClosesThenPurges()
    {
        assertFalse("a running connection is not purged", conn.purge());
        // The first timeout closes the running connection and the second purges it, both returning
        // true; a purge after that finds nothing left to do.
        assertTrue(conn.timeout());
        assertTrue(conn.timeout());
        assertFalse("purged already", conn.purge());
    }
}
