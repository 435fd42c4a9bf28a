/*
 * Binds a loopback port and releases it to get a port nothing listens on, then expects
 * NetworkImpl.handle to throw IOException for a request to it.
 */
package com.quabevik.libmarsview.network;

import static org.junit.Assert.assertThrows;

import org.junit.Test;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

import okhttp3.Request;

public class NetworkImplTest {

    @Test
    public void refusedConnectionIsAnIOException() throws IOException {
        int port;
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = closed.getLocalPort();
        }
        Request request = new Request.Builder().url("http://127.0.0.1:" + port + "/app.js").build();
        assertThrows(IOException.class, () -> new NetworkImpl().handle(request));
    }
}
