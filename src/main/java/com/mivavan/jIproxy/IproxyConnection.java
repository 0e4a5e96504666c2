/*
 * Bridges one TCP client socket to a UDP peer on a background thread. Bytes read from TCP go out
 * as offset-numbered datagrams, and in-order datagram payloads are written back to the TCP stream.
 * The constructor captures the TCP streams and the timing deadlines. run then opens the UDP
 * sockets, sends one opening packet chosen from jIproxyClient's mode and packet_flag, and polls
 * TCP and every UDP socket for up to 80 rounds. The status field (purged, closed, running, waiting
 * for ack) is shared by the send, receive and timeout methods and decides what each round may do.
 * endRun closes every socket and nulls the fields, so no send or read may follow it.
 */
package com.mivavan.jIproxy;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.PortUnreachableException;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;

/**
 * Runs as its own thread. Outside code can read the collected servers list, staticIP and the
 * connection id.
 */
class IproxyConnection extends Thread
{
    /**
     * Accepts a null socket, in which case no TCP streams exist and run's TCP read is skipped
     * because it checks tcpSock first.
     */
    public IproxyConnection(Socket newTcpSock) throws IproxyException
    {
        tcpSock = newTcpSock;

        if (tcpSock != null) {
	        try {
				tcpIn  = tcpSock.getInputStream();
				tcpOut = tcpSock.getOutputStream();				
	        } catch (IOException e) {
				// Releases whatever streams were obtained; if that cleanup itself fails, the
				// exception thrown from the inner catch carries both errors and the finally block
				// still nulls the fields.
				try {
					if (tcpIn != null)  tcpIn.close();
					if (tcpOut != null) tcpOut.close();
					if (tcpSock != null) tcpSock.close();
				} catch (IOException e2) {
					throw new IproxyException("IOException when new a IproxyConnection instance: " + e + e2);
				} finally {
					tcpIn = null;
					tcpOut = null;
					tcpSock = null;
				}

				throw new IproxyException("IOException_when_new_a_IproxyConnection instance: " + e);
			}
	    }

	    // Peer address and port come from the client's static settings, and the reply address
	    // starts out identical to the peer address.
	    udp_peer_addr  = jIproxyClient.xcast_ip;
	    udp_peer_port  = jIproxyClient.iproxy_port;

	    udp_reply_addr = udp_peer_addr;

        status = 2; // running
        in_offset = out_offset = 0;
 
        inTcpBuf = new byte [2048];
        inDpBuf  = new byte [2076];
        inDp     = new DatagramPacket (inDpBuf, inDpBuf.length);

	    long nowTime = System.currentTimeMillis();
	    // Keeps only the low 32 bits of the clock as the connection id, e.g. 0x18F2A3B4C5D becomes
	    // 0x2A3B4C5D.
	    cid = (nowTime & 0xffffffffL);
	    sid = jIproxyClient.iproxy_sid;
	    // First retransmission is due 5 s after creation and expiry 150 s after; setTimeout pushes
	    // both forward from the current time.
	    resend = nowTime + 5000L;
	    expire = nowTime + 150000L;
    }

    /**
     * Called after acks, replies, end packets and payload commands are sent and when an ack or
     * keepalive arrives, so only 150 s without such activity expires the connection.
     */
    void setTimeout()
    {
        long nowTime = System.currentTimeMillis();

        resend = nowTime + 5000L;
        expire = nowTime + 150000L;
    }

    /**
     * Expiry works in two steps: a running or waiting connection is closed first, and a closed one
     * is purged on a later expiry.
     */
    boolean timeout()
    {
        boolean ok = true;

        if (status == 1)
        {
            ok = purge();
            if (!ok) System.err.println("[cid:0x" + Long.toHexString(cid) + "]connection_timeout: connection_purge");            
        } else {
            // close sends an end packet whose sendEnd refreshes expire, so the purge comes about
            // 150 s later; if that send fails the deadline stays past and the next round purges at
            // once.
            ok = close();
            if (!ok) System.err.println("[cid:0x" + Long.toHexString(cid) + "]connection_timeout: connection_close");            
        }

        return ok;
    }

    /**
     * Acts only on a running or waiting connection. A failed end packet still lets the TCP side be
     * closed and the status set to closed, but the method then returns false.
     */
    boolean close()
    {
        boolean ok = true;

        if (status != 1 && status != 0)
        {
			try {
				sendEnd();
			} catch (IproxyException e) {
				System.err.println("[cid:0x" + Long.toHexString(cid) + "]connection_close: connection_send_end, " + "exception:" + e); 
				ok = false;
			}
				
			try {
				if (tcpIn != null) tcpIn.close();
				if (tcpOut != null) tcpOut.close();
				if (tcpSock != null) tcpSock.close();
			} catch (IOException e) {
				System.err.println("[cid:0x" + Long.toHexString(cid) + "]connection_close: close tcp socket, " + "exception:" + e);
				ok = false;
			} finally {
				tcpIn = null;
				tcpOut = null;
				tcpSock = null;
			}
            status = 1; // closed
        }

        return ok;
    }

    boolean purge()
    {
        boolean ok = true;

        // Purging is allowed only from the closed state; once purged, run's loop skips the expiry,
        // resend and TCP branches and only polls UDP.
        if (status != 1) {
            System.err.println("[cid:0x" + Long.toHexString(cid) + "]Oops trying to purge an unclosed connection");
            ok = false;
        } else {
            status = 0; // purged
        }

        return ok;
    }

    void sendPrimer() throws IproxyException
    {
        // Flag 0 with offset 0 and no payload is the opening packet; data replies also use flag 0
        // but carry a payload and a running offset.
        IproxyPacket packet = new IproxyPacket(cid, sid, 0, IproxyPacket.HEADER_LENGTH, 0L, false); // 0 -- offset
        packet.setChecksum();
        sendPacket(packet);
    }

    void sendLocatereq() throws IproxyException
    {
        IproxyPacket packet = new IproxyPacket(cid, sid, 4, IproxyPacket.HEADER_LENGTH, 0L, false); // 0 -- offset
        packet.setChecksum();
        sendPacket(packet);
    }

    void sendTestreq() throws IproxyException
    {
        IproxyPacket packet = new IproxyPacket(cid, sid, 5, IproxyPacket.HEADER_LENGTH, 0L, false); // 0 -- offset
        packet.setChecksum();
        sendPacket(packet);
        
        // The test request and the reset request both end the run right after sending, so run
        // returns without entering its polling loop.
        endRun();
    }

    void sendFactoryInfo(byte[] payload) throws IproxyException //handle factoryInfo() command
    {
        // Payload commands append the given bytes after the header, and the length field counts
        // header plus payload.
        IproxyPacket packet = new IproxyPacket(cid, sid, 8, IproxyPacket.HEADER_LENGTH + payload.length, 0L, false); // 0 -- offset
        packet.setBuf(payload);
        packet.setChecksum();
        sendPacket(packet);
        setTimeout();
    }
    void sendFormatInfo(byte[] payload) throws IproxyException
    {
        IproxyPacket packet = new IproxyPacket(cid, sid, 10, IproxyPacket.HEADER_LENGTH + payload.length, 0L, false); // 0 -- offset
        packet.setBuf(payload);
        packet.setChecksum();
        sendPacket(packet);
        setTimeout();
    }
    void sendStoptimer(byte[] payload) throws IproxyException
    {
        IproxyPacket packet = new IproxyPacket(cid, sid, 9, IproxyPacket.HEADER_LENGTH + payload.length, 0L, false); // 0 -- offset
        packet.setBuf(payload);
        packet.setChecksum();
        sendPacket(packet);
        setTimeout();
    }
    void sendResetreq() throws IproxyException
    {
        IproxyPacket packet = new IproxyPacket(cid, sid, 6, IproxyPacket.HEADER_LENGTH, 0L, false); // 0 -- offset
        packet.setChecksum();
        sendPacket(packet);
        
        endRun();
    }

    void sendKeepalive() throws IproxyException
    {
        // Unlike an ack, a keepalive does not refresh the resend or expire deadlines.
        IproxyPacket packet = new IproxyPacket(cid, sid, 3, IproxyPacket.HEADER_LENGTH, 0L, false); // 0 -- offset

        packet.setChecksum();
        sendPacket(packet);
    }

    void sendAck() throws IproxyException
    {
        IproxyPacket packet = new IproxyPacket(cid, sid, 2, IproxyPacket.HEADER_LENGTH, 0L, false); // 0 -- offset

        packet.setChecksum();
        sendPacket(packet);
        setTimeout();
    }

    void sendEnd() throws IproxyException
    {
        IproxyPacket packet = new IproxyPacket(cid, sid, 1, IproxyPacket.HEADER_LENGTH, 0L, false); // 0 -- offset

        packet.setChecksum();
        // Stored as the current packet, replacing any unacked data packet that resend would
        // otherwise repeat.
        this.packet = packet;                                                 //set the packet to be ended.
        sendPacket(packet);
        setTimeout();
    }

    /**
     * Forwards one TCP chunk at the current out_offset and then advances it. For example, reads of
     * 100 and then 50 bytes go out at offsets 0 and 100, leaving out_offset at 150.
     */
    boolean sendReply(byte[] buf, int size)
    {
        boolean ok = true;

        try {
            IproxyPacket packet = new IproxyPacket(cid, sid, 0, size + IproxyPacket.HEADER_LENGTH, out_offset, false);
            packet.setBuf(buf);
            packet.setChecksum();
            sendPacket(packet);
            if (jIproxyClient.iproxy_verbose) System.out.println("[cid:0x"+ Long.toHexString(cid) +"]readTcp received tcp packet of size " + size + "and send it out");
            // Kept so resend can repeat this packet until an ack arrives.
            this.packet = packet;
            out_offset += size;
            setTimeout();
            // While waiting for an ack, run reads no further TCP data, so at most one data packet
            // is in flight.
            status = 3; // waiting for ack
        } catch (IproxyException e) {
		    System.err.println("[cid:0x" + Long.toHexString(cid) + "]connection end reply exception:" + e);
			ok = false;
		}
        return ok;
    }

    /**
     * Only the resend deadline moves, not expire, so an unacked packet is retried about every 5 s
     * until the 150 s expiry closes the connection.
     */
    boolean resend()
    {
        boolean ok = true;
        try {
            sendPacket(packet);
            resend = System.currentTimeMillis() + 5000L;
	    } catch (IproxyException e) {
            System.err.println("[cid:0x" + Long.toHexString(cid) + "]connection_resend: send_packet, " + "exception:" + e); 
            ok = false;
        }

        return ok;
    }

    void sendPacket(IproxyPacket packet) throws IproxyException
    {
    	// In the normal layout the last socket is the any-address socket, which has no outDp entry
    	// and is skipped; in mode 4 that socket is the only one and is used.
    	int sendCount = udpSocks.length - 1;
        if (jIproxyClient.iproxy_mode == 4) sendCount = udpSocks.length;
        boolean haveSent = false;
		for (int i = 0; i < sendCount; i ++) {
			try {
				// Each outDp entry already holds its destination from openUdpSockets, so only the
				// packet bytes are replaced here.
				outDp[i].setData(packet.getBytes());
				if (!udpSocks[i].isClosed()) {
					udpSocks[i].send(outDp[i]);
		        	haveSent = true;
				}			
			} catch (PortUnreachableException e) {
				System.err.println("[cid:0x" + Long.toHexString(cid) + "]send packet PortUnreachableException[" + udpSocks[i].getLocalSocketAddress() + "]:"  + e);
            } catch (IOException e) {
		    	System.err.println("[cid:0x" + Long.toHexString(cid) + "]send packet IOException[" + udpSocks[i].getLocalSocketAddress() + "]:"  + e);
            }
        }

        // Per-socket failures are only logged; the call fails only when no socket sent at all.
        if (!haveSent)
        	throw new IproxyException("failed to send packet [IOException]");
    }

    /**
     * Handles header-only packets and returns true only for an ack or keepalive that refreshed the
     * connection.
     */
    boolean processCommandPacket(IproxyPacket packet) throws IproxyException
    {
        int flag = packet.getFlag();
        boolean validPacket = false;

        switch (flag) {
        // An ack returns a waiting connection to running, so the next round reads TCP again; a
        // closed connection ignores it without logging.
        case 2: // ack
            if (status == 0)
                System.err.println("[cid:0x" + Long.toHexString(cid) + "]processCommandPacket: ack for " + "purged connection");
            else if (status != 1) {
                setTimeout();
                status = 2;
                validPacket = true;
            }
            break;
        // A keepalive is rejected while a data packet is unacked; in any other live or closed
        // state it refreshes the deadlines.
        case 3: // keepalive
            if (status == 0)
                System.err.println("[cid:0x" + Long.toHexString(cid) + "]processCommandPacket: keepalive for " + "purged_connection");
            else if (status == 3)
                System.err.println("[cid:0x" + Long.toHexString(cid) + "]processCommandPacket: keepalive for " + "unacked connection");
            else {
                setTimeout();
                validPacket = true;
            }
            break;
        // Any other flag ends the session: it throws when already purged or when close succeeds,
        // and run answers the throw with endRun. Only a failed close is logged and returns false.
        default:
            if (status == 0)
                throw new IproxyException("terminate the connection");
            else if (close())
                throw new IproxyException("terminate the connection");
            else System.err.println("[cid:0x" + Long.toHexString(cid) + "]processCommandPacket: " + "connection_close");
        }

        return validPacket;
    }

    /**
     * Returns true only when bytes were read and forwarded. A timeout or end of stream (read
     * returning -1) leaves size at or below zero and returns false, while read or reply failures
     * close the connection and throw.
     */
    boolean readTcp(int timeout) throws IproxyException
    {
        int size = 0;

        try {
        	// The timeout is reset on every call because run hands it a different slice of the
        	// polling time.
        	tcpSock.setSoTimeout(timeout);
        	size = tcpIn.read(inTcpBuf, 0, inTcpBuf.length);
	    } catch (SocketTimeoutException e) {
		    if (jIproxyClient.iproxy_verbose) System.err.println("[cid:0x" + Long.toHexString(cid) + "]readTcp SocketTimeoutException: " + e);
	    } catch (IOException e) {
			System.err.println("[cid:0x" + Long.toHexString(cid) + "]readTcp IOException:" + e);
			if (!close()) System.err.println("[cid:0x" + Long.toHexString(cid) + "]readTcp IOException: connection_close");
			throw new IproxyException("readTcp: failed to read from tcp socket " + e);
	    }

        if (size > 0) {
	        if (!sendReply(inTcpBuf, size))	{
	        	System.err.println("[cid:0x" + Long.toHexString(cid) + "]readTcp_send_reply");
				if (!close()) System.err.println("[cid:0x" + Long.toHexString(cid) + "]readTcp_IOException: connection close");
				throw new IproxyException("readTcp:failed to send reply");
			}
		    return true;
		}
	    return false;
    }

    /**
     * Writes only for a running or waiting connection; in_offset counts the bytes delivered to the
     * TCP side.
     */
    boolean writeTcp(byte[] buf, int size) 
    {
        boolean ok = false;

        if (status != 1 && status != 0) {
	        try {
	        	// A false return makes run skip both its offset advance and the ack, so the peer's
	        	// retransmission can fill the gap.
	        	tcpOut.write(buf, 0, size);
	        	in_offset += size;
	        	ok = true;
		    } catch (IOException e) {
			    System.err.println("[cid:0x" + Long.toHexString(cid) + "]writeTcp IOException:" + e);
		    }
		}
	    else System.err.println("[cid:0x" + Long.toHexString(cid) + "]writeTcp: connection closed");

        return ok;
    }
    
    /**
     * Builds udpSocks and the parallel outDp destinations that sendPacket and run's receive loop
     * index together.
     */
    void openUdpSockets() throws IproxyException
    {   
    	// Port 0 lets the system pick a port, which is then reused for every per-interface socket
    	// so they all share one local port.
    	InetSocketAddress bindingAddr = new InetSocketAddress(IproxyConfig.ADDR_ANY, 0);
		InetSocketAddress replyAddr   = new InetSocketAddress(udp_reply_addr, udp_peer_port);
		InetSocketAddress groupReplyAddr;
		MulticastSocket ms = null;
		DatagramPacket replyDp = null;
		InetAddress xcast_group;

		try {
			xcast_group = InetAddress.getByName("FF7E:230::1234");
			groupReplyAddr = new InetSocketAddress(xcast_group, udp_peer_port);
		} catch (UnknownHostException e) {
			throw new IproxyException("SocketException open multicasting group udp socket:" + e);
		}
		
        try {
			//open udp socket_binding with INADDR_ANY! Note: the port is still dynamically allocated and is reused later!
        	ms = new MulticastSocket(bindingAddr);
        	replyDp   = new DatagramPacket(new byte[1], 1, replyAddr);
        	// Mode 2 joins the client's multicast address with the configured TTL on the
        	// any-address socket.
        	if (jIproxyClient.iproxy_mode == 2) {
        		ms.setTimeToLive(jIproxyClient.mcast_ttl);
        		ms.joinGroup(jIproxyClient.xcast_ip);
        	}
		} catch (SocketException e) {
			if (ms != null) {
				ms.close();
			}
			throw new IproxyException("SocketException open udp socket binding with INADDR_ANY:" + e);
		} catch (IOException e2) {
			if (ms != null) {
				ms.close();
			}
			throw new IproxyException("IOException open_udp_socket_binding_with INADDR_ANY:" + e2);
		}

		// Mode 4 uses only the any-address socket, sending to the reply address.
		if (jIproxyClient.iproxy_mode == 4) {
			udpSocks = new DatagramSocket[] {ms};
			outDp    = new DatagramPacket[]   {replyDp};
		} else {
			IproxyInterface[] addrs = IproxyInterface.getInterfaces();

			if (addrs!= null && addrs.length > 0) {
		    	// Each interface gets index i in both arrays; the any-address socket sits at the
		    	// extra last index with no destination, for receiving only.
		    	udpSocks = new DatagramSocket[addrs.length + 1];
		  		outDp    = new DatagramPacket[addrs.length];
		  		udpSocks[addrs.length] = ms;
		  		
		  		int port = ms.getLocalPort();
		  		if (port == -1) { //throw exception
		  			throw new IproxyException("the udp socket binding with INADDR_ANY is not connected:port == -1");
		  		} else { //got port and ip addrs, attemp to make a new udpSocket
		  			byte[] addr;
		  			try {
		  				for (int i = 0; i < addrs.length; i ++) {
		  					InetAddress inetAddr = addrs[i].getInetAddress();
		  					
		  					addr = inetAddr.getAddress();		  					
		  					// staticIP is set when any interface's first three address bytes match
		  					// the fixed prefix.
		  					if (addr[0] == (byte)0xc0 && addr[1] == (byte)0xa8 && addr[2] == (byte)0xa8) staticIP = true;
		  					      				    	
							InetSocketAddress interfaceAddr = new InetSocketAddress(inetAddr, port);
							udpSocks[i] = new MulticastSocket(interfaceAddr);
							
			      	        if (inetAddr.toString().length() < 17 | inetAddr.isLinkLocalAddress()) {
			      	        	// short (IPv4) or link-local addresses use broadcast
								udpSocks[i].setBroadcast(true);
							
								udpSocks[i].setReuseAddress(true); /* we do want port reuse!	*/
			
								// Several entries may share this one DatagramPacket; since
								// sendPacket puts the same bytes in each, the sharing does not
								// change what is sent.
								outDp[i] = replyDp;
						 	} else {
								udpSocks[i].setReuseAddress(true); /* we do want port reuse! */
							
								((MulticastSocket) udpSocks[i]).joinGroup(xcast_group);
			    				// Other interfaces join the fixed group and send to it at the peer
			    				// port.
			    				outDp[i]= new DatagramPacket(new byte[1], 1, groupReplyAddr);
		    	    		}
		    			}
					} catch (SocketException e) {
						throw new IproxyException("SocketException open udp socket:" + e);						
					} catch (IOException e2) {
						throw new IproxyException("IOException open udp socket:" + e2);
					}
				}					
			} else {
				ms.close();
				throw new IproxyException("no interface found on the current host");
			}	
        }
    }        

    /**
     * Opens sockets, sends the opening packet, then polls for at most 80 rounds before endRun.
     */
    public void run()
    {
		if (jIproxyClient.iproxy_verbose) {
			System.out.println("[cid:0x"+Long.toHexString(cid)+"]start running, dumping:");
			dump();
		}

		try {
			openUdpSockets();
		} catch (IproxyException e) {
			System.err.println("[cid:0x"+Long.toHexString(cid)+"]failed to open udp sockets:" + e);
			e.printStackTrace();
			endRun();
			return;
		}

		try {
			// Mode 4 with flags 4 or 5 and flag 6 in any mode are one-shot requests that end
			// without polling; flags 8, 10 and 9 send a payload command and every other flag sends
			// the opening packet, and all of these then poll for replies.
			if (jIproxyClient.iproxy_mode == 4 && jIproxyClient.packet_flag == 4) {
				sendLocatereq();
				endRun();
				return;
			} else if (jIproxyClient.iproxy_mode == 4 && jIproxyClient.packet_flag == 5) {
				sendTestreq();
				return;
			} else if (jIproxyClient.packet_flag == 6) {
				sendResetreq(); 
				return;
			} else if (jIproxyClient.packet_flag == 8) {
				// The factory-info payload is the plain concatenation of three client strings.
				sendFactoryInfo((jIproxyClient.XRAID + jIproxyClient.SNAPSHOT + jIproxyClient.RAIDLEVEL).getBytes()); 
			} else if (jIproxyClient.packet_flag == 10) {
				sendFormatInfo(("FACTORY_DEFAULT=1").getBytes());
			} else if (jIproxyClient.packet_flag == 9) {
				sendStoptimer(("stop timer").getBytes());	
			}else{
				sendPrimer();
			}
		} catch (IproxyException e) {
			System.err.println("[cid:0x"+Long.toHexString(cid)+"]failed to send primer packet:" + e);
			endRun();
			return;
		}

		/* Try at most 80 rounds */
		long offset = 0;
		int timeout = 0;

		loop:
			for (int tries = 0; tries < 80; tries++)
			{
				boolean emptyTraffic  = true;
				int eachSelectTimeout = 0;
				int  lastSelectTimeout= 0;
    
				// Deadlines are checked in order, expiry first, so a connection past expiry is not
				// also resent or read in that round.
				if (status != 0)
				{
					long now = System.currentTimeMillis();

					/* Check if the connection is timeout */

					if (now > expire)
					{
						if (!timeout()) System.err.println("[cid:0x" + Long.toHexString(cid) + "]connection timeout");
					} else if (status == 3 && now > resend) {
			    		if (!resend()) System.err.println("[cid:0x" + Long.toHexString(cid) + "]connection resend");
					} else if (status == 2) {
						if (tcpSock !=null) {
			        		// Splits the 300 ms poll between the TCP read and each UDP socket. For
			        		// example, 3 sockets give 300/4 = 75 ms slices with a 0 ms remainder,
			        		// and 6 sockets give 42 ms with a 6 ms remainder.
			        		eachSelectTimeout = POLL_TIME/(udpSocks.length + 1);
			        		lastSelectTimeout = POLL_TIME - eachSelectTimeout*(udpSocks.length + 1);
			        		try {
				    			if (readTcp(eachSelectTimeout)) emptyTraffic = false;
				    		} catch (IproxyException e) {
				        		System.err.println("[cid:0x"+Long.toHexString(cid)+"]" + e);
				       	   		break loop;
					    	}
			    		}
					}
				}

				// With no TCP read this round the whole poll goes to UDP, e.g. 3 sockets give 100
				// ms each.
				if (eachSelectTimeout == 0) {
					try {
			    		// udpSocks is null after endRun; the caught exception leaves both slices
			    		// at zero.
			    		eachSelectTimeout = POLL_TIME/udpSocks.length;
			    		lastSelectTimeout = POLL_TIME - eachSelectTimeout*udpSocks.length;
			  		} catch (NullPointerException e){
			  		}
				}

				boolean shouldUseDefaultTimeout = true;

				// The index advances only after a timeout or error. After a successful receive the
				// same socket is read again with its existing timeout, so a busy socket can
				// stretch the round beyond 300 ms.
				if (udpSocks != null) {
		  			// stay on the same socket after a successful receive
		  			for (int i = 0; i < udpSocks.length; i = shouldUseDefaultTimeout ? i + 1 : i) {
                
						try {
							if (shouldUseDefaultTimeout) {
								// The last socket also receives the rounding remainder of the
								// split.
								if (i == (udpSocks.length -1))
		    						udpSocks[i].setSoTimeout(eachSelectTimeout + lastSelectTimeout);
								else udpSocks[i].setSoTimeout(eachSelectTimeout);
							}

							udpSocks[i].receive(inDp);
							shouldUseDefaultTimeout = false;
							emptyTraffic = false;

							IproxyPacket inPacket = new IproxyPacket(inDp);

		    				if (inPacket.getSid() == 0xffffffffL) {
			        			// server information reply
			        			if (inPacket.getLength() > IproxyPacket.HEADER_LENGTH)
									servers.add(new String(inPacket.getBuf(), 0, inPacket.getLength() - IproxyPacket.HEADER_LENGTH, "UTF-8"));
								// The continue keeps the same socket because the flag is now
								// false.
								continue;
							} 
                		
			    			// A datagram of exactly header length is a command; a thrown exception
			    			// from processCommandPacket ends the run.
			    			if (inPacket.getLength() == IproxyPacket.HEADER_LENGTH) {
					    		try {
							    	processCommandPacket(inPacket);
							    	continue;
	                            } catch (IproxyException e) {
									if (jIproxyClient.iproxy_verbose) System.err.println("[cid:0x"+Long.toHexString(cid)+"]processCommandPacket: " + e);
									endRun();
									return;
			    				}
			    			}

                 		    /* Out of order packets are not written */
				    		long packetOffset = inPacket.getOffset();
				    		// An offset mismatch drops the payload but still falls through to the
				    		// ack below.
				    		if (packetOffset != offset) {
								if (jIproxyClient.iproxy_verbose)
				    				System.err.println("[cid:0x"+Long.toHexString(cid)+"]out of order packet! 0x" + Long.toHexString(offset) + " != 0x" + Long.toHexString(packetOffset) + " | 0x" + Long.toHexString(inPacket.getChecksum()) + " | status=" + status + (tcpSock==null?" tcpSock==null":"") + "&&&& addr=" + udpSocks[i].getLocalAddress() + "[" + i + "]");
				    		}
				    		else
                     		{	                         	
                         		// If the TCP write fails, no ack is sent and the expected offset
                         		// stays put.
                         		if (!writeTcp(inPacket.getBuf(), inPacket.getLength() - IproxyPacket.HEADER_LENGTH)) continue;
                         		
                             	if (jIproxyClient.iproxy_verbose) {
							    	System.out.println("[cid:0x"+Long.toHexString(cid)+"]writeTcp write tcp packet of size " + (inPacket.getLength() - IproxyPacket.HEADER_LENGTH) + " to tcp socket" + " | 0x" + Long.toHexString(inPacket.getChecksum()) + " | status=" + status + (tcpSock==null?"tcpSock==null":"") + " &&&& addr=" + udpSocks[i].getLocalAddress() + "[" + i + "]");
                             	}
                             
						    	// Advances by the payload length, e.g. a 100-byte payload at
						    	// offset 0 makes 100 the next expected offset.
						    	offset += (inPacket.getLength() - IproxyPacket.HEADER_LENGTH);
				    		}

				    		try {
                        		// Every data packet that reaches this point is acked, in order or
                        		// not.
                        		sendAck();
				    		} catch (IproxyException e) {
				        		System.err.println("[cid:0x" + Long.toHexString(cid) + "]failed to send ACK packet: " + e);
				        		endRun();
				        		return;
                        	}

			    		} catch (SocketTimeoutException e) {
							// receive timed out, move on to the next socket
				        	if (jIproxyClient.iproxy_verbose) System.err.println("[cid:0x"+Long.toHexString(cid)+"]receive packet["  + udpSocks[i].getLocalSocketAddress() + "]: " +e);
							// Moves to the next socket, which also reapplies that socket's slice
							// timeout.
							shouldUseDefaultTimeout = true;
			    		} catch (Exception e1) {
			    			// Any other receive or parse error also moves on to the next socket.
			    			shouldUseDefaultTimeout = true;
						}
					}
				}

				if (emptyTraffic) {
					// send a keepalive after enough silent rounds
					timeout += POLL_TIME;
					if (timeout >= 6000)
					{
						timeout = 0;
						// When the client's session id is all ones, the loop ends after that
						// silence instead of sending keepalives.
						if (jIproxyClient.iproxy_sid == 0xffffffffL) break loop;
						if (status != 0 && status != 1)
						{
							try {
								sendKeepalive();
				    		} catch (IproxyException e) {
								System.err.println("[cid:0x" + Long.toHexString(cid) + "]failed to send keepalive packet: " + e);
								endRun();
								break loop;
							}
						}
					}
				} else {
					// Any traffic in a round resets the silence counter.
					timeout = 0;
				}
			}// end of for (int tries = ...

		// Reached after 80 rounds or a break; each early return above calls endRun itself.
		endRun();
	}

	/**
	 * Can be called repeatedly, because every resource is nulled afterwards and each close is
	 * guarded by a null check.
	 */
	void endRun()
	{
		if (jIproxyClient.iproxy_verbose){
			System.out.println("[cid:0x"+Long.toHexString(cid)+"]close connection, dumping(endRun):");
			dump();
		}
		try {
			if (tcpIn != null)  tcpIn.close();
			if (tcpOut != null) tcpOut.close();
			if (tcpSock != null) tcpSock.close();
			if (udpSocks != null){
				// The loop rechecks udpSocks for null.
				for(int i = 0; udpSocks != null && i < udpSocks.length; i++){
					if(udpSocks[i]!= null) udpSocks[i].close();
				}
			}
		} catch (Exception e) {
			System.err.println("Exception when ending running the thread ["+ "0x" + Long.toHexString(cid) +"]:" + e);
		} finally {
			packet   	= null;
			tcpIn    	= null;
			tcpOut      = null;
			tcpSock     = null;
			udpSocks = null;
		}
	}

	/**
	 * Prints the connection's identifiers, offsets, state and deadlines.
	 */
	void dump()
	{
		System.out.println("IproxyConnection dumping:\n"
            + "    cid = 0x" + Long.toHexString(cid) + "\n"
            + "    sid = 0x" + Long.toHexString(sid) + "\n"
            + "    tcpSock = " + tcpSock + "\n"
            + "    udp_reply_addr = " + udp_reply_addr + "\n"
            + "    udp_peer_addr = "  + udp_peer_addr  + "\n"
            + "    udp_peer_port = 0x"+ Integer.toHexString(udp_peer_port) + "\n"
            + "    in_offset = 0x" + Long.toHexString(in_offset) + "\n"
            + "    out_offset = 0x" + Long.toHexString(out_offset) + "\n"
            + "    status = " + status + "\n"
            + "    expire = 0x" + Long.toHexString(expire) + "\n"
            + "    resend = 0x" + Long.toHexString(resend) + "\n"
            + "    packet = " + packet + "\n\n"
            + "    TTL = " + jIproxyClient.mcast_ttl + "\n\n");
    }
    
    public long getCid()
    {
    	return cid;
   	}
    
    public String [] serverInfo = null;
    /**
     * Collects the UTF-8 payloads of server-information replies, one entry per reply.
     */
    public ArrayList  servers = new ArrayList();

    private Socket	tcpSock    		= null;
 	private InputStream  tcpIn   	= null;
 	private OutputStream tcpOut     = null;

    /**
     * Set by openUdpSockets from interface addresses.
     */
    public  boolean staticIP		= false;

    /**
     * Per-interface sockets followed by the any-address socket; in mode 4 only the latter.
     */
    private DatagramSocket[] udpSocks 	= null;

   	private byte[] inTcpBuf				= null;	// incoming tcp buf
   	private byte[] inDpBuf				= null;	// incoming datagram buf

   	private DatagramPacket inDp			= null;
   	/**
   	 * Destination per socket index; one entry shorter than udpSocks except in mode 4.
   	 */
   	private DatagramPacket[] outDp       = null;

	private InetAddress udp_reply_addr;	// addr to use for udp replies (e.g. ack/keepalive)
	private InetAddress udp_peer_addr;	// addr to use for udp replies (e.g. end pending)
    private int         udp_peer_port;	// udp peer port

    private long  cid;
    private long  sid;
    /**
     * Total payload bytes written to the TCP side.
     */
    private long  in_offset;
    /**
     * Offset of the next outgoing data packet, advanced by sendReply.
     */
    private long  out_offset;
    /**
     * Changes from 2 to 3 in sendReply, from 3 back to 2 on an ack, to 1 in close and to 0 in
     * purge.
     */
    private int   status;		// 0 = purged, 1 = closed, 2 = running, 3 = waiting for ack
    /**
     * Time in ms after which timeout() runs, pushed forward by setTimeout.
     */
    private long  expire;
    /**
     * Time in ms after which an unacked data packet is resent.
     */
    private long  resend;

    /**
     * Most recent data or end packet, repeated by resend.
     */
    private IproxyPacket packet;

    /**
     * Milliseconds of polling per round, shared across the TCP read and all UDP receives.
     */
    private final static int POLL_TIME = 300;
}								//end of IproxyConnection
