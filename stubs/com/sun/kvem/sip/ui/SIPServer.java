/*
 * Stand-in for the toolkit's SIP server tool (siptool), an outside program. <code>-start</code>
 * opens a UDP socket on 127.0.0.1, port from the system property <code>sip.server.port</code>
 * (default 5060), and returns; a background thread answers each request but ACK with
 * "200 OK", copying its Via, From, To (with a tag added), Call-ID and CSeq headers.
 */
package com.sun.kvem.sip.ui;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Random;

public class SIPServer {

    private static final String[][] HEADERS = {
        {"Via", "v"}, {"From", "f"}, {"To", "t"}, {"Call-ID", "i"}, {"CSeq", null}};

    public static void main(String[] args) {
        if (args.length == 0 || !"-start".equals(args[0])) {
            System.err.println("Usage: siptool -start");
            return;
        }
        int port = Integer.getInteger("sip.server.port", 5060).intValue();
        final DatagramSocket socket;
        try {
            socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        } catch (IOException e) {
            System.err.println("SIP server not started on 127.0.0.1:" + port + ": " + e.getMessage());
            return;
        }
        Thread t = new Thread(new Runnable() {
            public void run() {
                serve(socket);
            }
        }, "SIP server");
        t.start();
        System.out.println("SIP server listening on 127.0.0.1:" + port + " (UDP)");
    }

    private static void serve(DatagramSocket socket) {
        byte[] buf = new byte[65535];
        while (true) {
            DatagramPacket in = new DatagramPacket(buf, buf.length);
            try {
                socket.receive(in);
                String response = respond(new String(in.getData(), 0, in.getLength(),
                        StandardCharsets.UTF_8));
                if (response != null) {
                    byte[] out = response.getBytes(StandardCharsets.UTF_8);
                    socket.send(new DatagramPacket(out, out.length, in.getSocketAddress()));
                }
            } catch (IOException e) {
                System.err.println("SIP server: " + e.getMessage());
            }
        }
    }

    /** The response to a request; null for an ACK or what is not a request. */
    private static String respond(String request) {
        String[] lines = request.split("\r?\n");
        String[] start = lines[0].split(" ");
        if (start.length != 3 || !start[2].equals("SIP/2.0") || start[0].equals("ACK")) {
            return null;
        }
        StringBuilder r = new StringBuilder("SIP/2.0 200 OK\r\n");
        for (String[] header : HEADERS) {
            for (int i = 1; i < lines.length && lines[i].length() > 0; i++) {
                int colon = lines[i].indexOf(':');
                String name = colon > 0 ? lines[i].substring(0, colon).trim() : "";
                if (name.equalsIgnoreCase(header[0]) || name.equalsIgnoreCase(header[1])) {
                    String value = lines[i].substring(colon + 1).trim();
                    if (header[0].equals("To") && !value.contains(";tag=")) {
                        value += ";tag=" + Integer.toHexString(new Random().nextInt());
                    }
                    r.append(header[0]).append(": ").append(value).append("\r\n");
                }
            }
        }
        return r.append("Content-Length: 0\r\n\r\n").toString();
    }
}
