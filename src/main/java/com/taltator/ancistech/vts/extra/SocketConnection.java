package com.taltator.ancistech.vts.extra;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * One TCP request to the tracking server: the token is written as UTF-8 and the output is shut
 * down, then the reply is read until the server closes the connection.
 */
public class SocketConnection {

    private static final int TIMEOUT = 15000;

    public String EstablishConnection(Context context, String token) {
        String ip = SessionHelper.getInstance(context).getIpAddress();
        if (ip.isEmpty()) ip = ContextURL.getServerIP();
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(ip, ContextURL.SERVER_PORT), TIMEOUT);
            socket.setSoTimeout(TIMEOUT);
            socket.getOutputStream().write(token.getBytes(StandardCharsets.UTF_8));
            socket.shutdownOutput();
            InputStream in = socket.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) reply.write(buffer, 0, n);
            return reply.toString("UTF-8");
        } catch (Exception e) {
            return "Sorry Fail to connect";
        }
    }
}
