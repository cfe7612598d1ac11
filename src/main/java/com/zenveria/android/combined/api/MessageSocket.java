/*
 * Runs a blocking framed read loop on a daemon thread started by each connect call, while any
 * thread may send whole frames through writeMessage. The reader thread opens the socket, publishes
 * it under writeLock unless closing is already set, and marks connected. It then reports connected
 * and hands each payload to the callback, all on that same thread. disconnect raises closing
 * before it closes the socket, so the exception this causes in the reader is not reported as
 * connectionFailed or socketError.
 */
package com.zenveria.android.combined.api;

import android.util.Log;

import com.zenveria.android.combined.model.CommunicationInterface;
import com.zenveria.android.combined.model.ConnectionType;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * One framed link to the server: every message is a 4-byte big-endian length and its payload. connect() returns at
 * once; a thread of its own connects and then hands each incoming payload to the callback. Writers pass whole
 * frames (length included). NoEncryption is plain TCP, Encryption is TLS that accepts any certificate,
 * EncryptionWithCertCheck is TLS with the platform's trust check.
 */
public class MessageSocket {
    private static final String TAG = "MessageSocket";
    /**
     * Bounds only the TCP connect; no read timeout is set, so the TLS handshake and readInt block
     * until data arrives, the socket closes or an error occurs.
     */
    private static final int CONNECT_TIMEOUT_MS = 10000;

    private volatile Socket socket;
    private volatile boolean connected = false;
    private volatile boolean connectionInited = false;
    /**
     * Never reset: after disconnect, a later connect on this instance opens a socket and closes it
     * again without any callback.
     */
    private volatile boolean closing = false;
    private final Object writeLock = new Object();

    public boolean isConnected() {
        return connected;
    }

    public boolean isConnectionInited() {
        return connectionInited;
    }

    public void connect(final String host, final String port, final ConnectionType type, final CommunicationInterface cb) {
        Thread reader = new Thread(() -> run(host, port, type, cb), "MessageSocket-" + host + ":" + port);
        reader.setDaemon(true);
        reader.start();
    }

    private void run(String host, String port, ConnectionType type, CommunicationInterface cb) {
        DataInputStream in;
        try {
            // The port text is trimmed, so " 8080 " gives 8080; a non-numeric port throws here and
            // ends up as connectionFailed.
            Socket s = open(host, Integer.parseInt(port.trim()), type);
            synchronized (writeLock) {
                if (closing) {
                    s.close();
                    return;
                }
                socket = s;
            }
            in = new DataInputStream(s.getInputStream());
            // Set before cb.connected, so writeMessage called from inside that callback does not
            // throw.
            connected = true;
        } catch (Exception e) {
            Log.e(TAG, "connect failed: " + e);
            if (!closing) cb.connectionFailed();
            return;
        }
        cb.connected();
        connectionInited = true;
        try {
            while (!closing) {
                // A negative length throws NegativeArraySizeException and a closed stream throws
                // EOFException, and either one ends the loop below; a zero length delivers an
                // empty payload.
                int length = in.readInt();
                byte[] payload = new byte[length];
                in.readFully(payload);
                // Runs on the reader thread, so no further frame is read until the callback
                // returns; an exception thrown by the callback ends the loop as a socket error.
                cb.receivedMessage(payload);
            }
        } catch (Exception e) {
            boolean wasOpen = connected && !closing;
            connected = false;
            if (wasOpen) {
                Log.e(TAG, "link broken: " + e);
                cb.socketError();
            }
        }
    }

    private static Socket open(String host, int port, ConnectionType type) throws Exception {
        Socket plain = new Socket();
        plain.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
        plain.setTcpNoDelay(true);
        if (type == ConnectionType.NoEncryption) return plain;
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, type == ConnectionType.Encryption ? new TrustManager[]{new AnyCertificate()} : null, new SecureRandom());
        SSLSocketFactory factory = context.getSocketFactory();
        // autoClose is true, so closing the TLS socket also closes the plain socket beneath it.
        SSLSocket tls = (SSLSocket) factory.createSocket(plain, host, port, true);
        if (type == ConnectionType.EncryptionWithCertCheck) {
            javax.net.ssl.SSLParameters parameters = tls.getSSLParameters();
            parameters.setEndpointIdentificationAlgorithm("HTTPS");
            tls.setSSLParameters(parameters);
        }
        // Handshaking here makes certificate or protocol errors surface as connectionFailed rather
        // than on the first read or write.
        tls.startHandshake();
        return tls;
    }

    /** Writes one frame (its length prefix included); safe from several threads. */
    public void writeMessage(byte[] frame) throws IOException {
        synchronized (writeLock) {
            Socket s = socket;
            if (s == null || !connected) throw new IOException("not connected");
            OutputStream out = s.getOutputStream();
            out.write(frame);
            out.flush();
        }
    }

    public void disconnect() {
        closing = true;
        connected = false;
        Socket s = socket;
        if (s != null) {
            try {
                // Closing unblocks the reader's readInt with an exception, which stays silent
                // because closing is already set.
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static final class AnyCertificate implements X509TrustManager {
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }
}
