package com.mivavan.jIproxy;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;

/**
 * One local address that discovery sends from.
 */
class IproxyInterface
{
    IproxyInterface(InetAddress address)
    {
        this.address = address;
    }

    public InetAddress getInetAddress()
    {
        return address;
    }

    /**
     * Every address of every network interface that is up and not loopback, IPv4 and IPv6. The
     * system property iproxy.interfaces, a comma-separated list of local addresses, replaces that
     * list, so that a run or a test sends only on loopback. No address gives an empty array.
     */
    static IproxyInterface[] getInterfaces()
    {
        ArrayList<IproxyInterface> list = new ArrayList<IproxyInterface>();
        String setting = System.getProperty("iproxy.interfaces");
        try {
            if (setting != null) {
                for (String name : setting.split(","))
                    if (name.trim().length() > 0) list.add(new IproxyInterface(InetAddress.getByName(name.trim())));
            } else {
                for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces()))
                    if (ni.isUp() && !ni.isLoopback())
                        for (InetAddress a : Collections.list(ni.getInetAddresses())) list.add(new IproxyInterface(a));
            }
        } catch (IOException e) {
            System.err.println("failed to list the local addresses: " + e);
        }
        return list.toArray(new IproxyInterface[0]);
    }

    private final InetAddress address;
}
