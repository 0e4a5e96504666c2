package com.mivavan.jIproxy;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * The addresses the discovery sockets use. The broadcast target is the system property
 * iproxy.broadcast (default 255.255.255.255), so that a run or a test can point it at 127.0.0.1.
 */
class IproxyConfig
{
    /** The wildcard address the sockets bind to. */
    static final InetAddress ADDR_ANY = address("0.0.0.0");
    /** Where discovery primers go. */
    static final InetAddress ADDR_BROADCAST = address(System.getProperty("iproxy.broadcast", "255.255.255.255"));

    private static InetAddress address(String literal)
    {
        try {
            return InetAddress.getByName(literal);
        } catch (UnknownHostException e) {
            throw new IllegalArgumentException("bad address setting: " + literal, e);
        }
    }
}
