/*
 * Stand-in for the network storage devices that the program discovers (the devices themselves are
 * hosts that can't be had here). Started as
 *
 *     java stubs/DeviceStub.java RECORD_FILE...
 *
 * Each RECORD_FILE is one device: its announcement record, exactly the bytes the device sends
 * (tab-separated: MAC, host name, IP address, component lines, version or boot state, unused,
 * booting flag, extra-options flag). Each device binds a UDP socket at its record's address on
 * the program's port, 22081; a device whose address can't be bound here answers discovery only.
 * When any device receives a discovery primer (a header-only packet with flag 0), every device
 * answers the sender with its record, from its own socket. Every other packet is printed as one
 * line: the device's host name, the request its flag names, and the payload as text.
 *
 * Packets follow the header layout written in IproxyPacket: big-endian cid, sid, flag and
 * length (4 bytes each), offset (8 bytes), CRC-32 checksum (4 bytes), then the payload.
 */

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;

public class DeviceStub
{
    static final int PORT = 22081;
    static final String[] REQUESTS = {"primer", "end", "ack", "keepalive", "locate", "test", "reset",
                                      "flag 7", "factory setup", "stop timer", "format"};

    static class Device
    {
        String host;
        byte[] record;
        DatagramSocket socket;   // null: answers discovery only
    }

    static final List<Device> devices = new ArrayList<>();

    public static void main(String[] args) throws Exception
    {
        for (String file : args) {
            Device device = new Device();
            device.record = Files.readAllBytes(Paths.get(file));
            String[] fields = new String(device.record, StandardCharsets.UTF_8).split("\t");
            device.host = fields[1];
            try {
                device.socket = new DatagramSocket(new InetSocketAddress(fields[2], PORT));
                say(device.host + " listening on " + fields[2] + ":" + PORT);
            } catch (Exception e) {
                say(device.host + " answers discovery only (" + fields[2] + ": " + e.getMessage() + ")");
            }
            devices.add(device);
        }
        for (final Device device : devices)
            if (device.socket != null) new Thread(() -> serve(device)).start();
    }

    static void serve(Device device)
    {
        byte[] buffer = new byte[4096];
        while (true) {
            try {
                DatagramPacket in = new DatagramPacket(buffer, buffer.length);
                device.socket.receive(in);
                ByteBuffer header = ByteBuffer.wrap(in.getData(), 0, in.getLength());
                int cid = header.getInt();
                header.getInt();                       // sid
                int flag = header.getInt();
                int length = header.getInt();
                if (flag == 0 && length == 28) {
                    for (Device each : devices)
                        answer(each.socket != null ? each.socket : device.socket, cid, each.record, in.getSocketAddress());
                } else {
                    String payload = new String(in.getData(), 28, in.getLength() - 28, StandardCharsets.UTF_8);
                    String request = flag >= 0 && flag < REQUESTS.length ? REQUESTS[flag] : "flag " + flag;
                    say(device.host + " " + request + " " + payload.trim().replace('\n', ' '));
                }
            } catch (Exception e) {
                say(device.host + " error: " + e);
            }
        }
    }

    /** One announcement: sid 0xffffffff, length 28 plus the record, the record as payload. */
    static void answer(DatagramSocket from, int cid, byte[] record, SocketAddress to) throws Exception
    {
        ByteBuffer out = ByteBuffer.allocate(28 + record.length);
        out.putInt(cid).putInt(0xffffffff).putInt(0).putInt(28 + record.length).putLong(0L).putInt(0).put(record);
        CRC32 crc = new CRC32();
        crc.update(out.array());
        out.putInt(24, (int) crc.getValue());
        from.send(new DatagramPacket(out.array(), out.capacity(), to));
    }

    static synchronized void say(String line)
    {
        System.out.println(line);
        System.out.flush();
    }
}
