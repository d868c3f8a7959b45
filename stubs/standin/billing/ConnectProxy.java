// Part of the stand-in for the maker's servers: the way in. The JVM's proxy settings
// (https.proxyHost/https.proxyPort, http.proxyHost/http.proxyPort) send every HTTP(S) request of
// the app here; a CONNECT to one of the stand-in's host names is joined to its TLS server on this
// machine, anything else is refused, so no request leaves the machine.
package standin.billing;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Set;

final class ConnectProxy implements Runnable {
    private final ServerSocket server;
    private final Set<String> hosts;
    private final int targetPort;

    ConnectProxy(Set<String> hosts, int targetPort) throws IOException {
        this.hosts = hosts;
        this.targetPort = targetPort;
        server = new ServerSocket();
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        daemon(this, "stand-in-proxy");
    }

    int port() {
        return server.getLocalPort();
    }

    @Override
    public void run() {
        while (!server.isClosed()) {
            try {
                final Socket client = server.accept();
                daemon(() -> serve(client), "stand-in-proxy-conn");
            } catch (IOException e) {
                // closed
            }
        }
    }

    private void serve(Socket client) {
        try {
            String head = readHead(client.getInputStream());
            String[] requestLine = head.split("\r\n", 2)[0].split(" ");
            OutputStream out = client.getOutputStream();
            String authority = requestLine.length == 3 && requestLine[0].equals("CONNECT") ? requestLine[1] : null;
            String host = authority == null ? null : authority.substring(0, authority.lastIndexOf(':')).toLowerCase();
            // Plain HTTP requests, such as a GET with a full URL, are refused with 403 like any
            // host not in the set, where a forwarding proxy would pass them on.
            if (host == null || !hosts.contains(host)) {
                out.write(("HTTP/1.1 403 Forbidden\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                client.close();
                return;
            }
            // The port named in the CONNECT line is dropped: every allowed host is joined to the
            // one local TLS server at targetPort, where a real proxy would connect to the named
            // host and port.
            final Socket target = new Socket(InetAddress.getLoopbackAddress(), targetPort);
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            out.flush();
            daemon(() -> pipe(client, target), "stand-in-proxy-up");
            pipe(target, client);
        } catch (IOException e) {
            close(client);
        }
    }

    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int b;
        int matched = 0;
        while (matched < 4 && (b = in.read()) != -1) {
            head.write(b);
            matched = (b == (matched % 2 == 0 ? '\r' : '\n')) ? matched + 1 : (b == '\r' ? 1 : 0);
        }
        return new String(head.toByteArray(), StandardCharsets.US_ASCII);
    }

    private static void pipe(Socket from, Socket to) {
        byte[] buf = new byte[8192];
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                out.flush();
            }
        } catch (IOException e) {
            // either side closed
        } finally {
            close(from);
            close(to);
        }
    }

    private static void close(Socket s) {
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }

    static void daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    void close() throws IOException {
        server.close();
    }
}
