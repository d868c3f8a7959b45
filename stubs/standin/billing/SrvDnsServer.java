// Part of the stand-in for the maker's servers: the DNS zone that publishes their SRV records
// (_billingapi, _secureapi, _autodiscover, _sips, _stun under each served domain). A UDP DNS
// server on 127.0.0.1; the app's SRV look-ups reach it through the dns.srv.server setting.
package standin.billing;

import org.xbill.DNS.DClass;
import org.xbill.DNS.Flags;
import org.xbill.DNS.Message;
import org.xbill.DNS.Name;
import org.xbill.DNS.Rcode;
import org.xbill.DNS.Record;
import org.xbill.DNS.SRVRecord;
import org.xbill.DNS.Section;
import org.xbill.DNS.Type;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class SrvDnsServer implements Runnable {
    private final DatagramSocket socket;
    private final Map<Name, List<SRVRecord>> zone = new ConcurrentHashMap<>();

    SrvDnsServer() throws IOException {
        socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        Thread t = new Thread(this, "stand-in-dns");
        t.setDaemon(true);
        t.start();
    }

    int port() {
        return socket.getLocalPort();
    }

    void addSrv(String service, String target, int port) throws IOException {
        Name name = Name.fromString(service, Name.root);
        // Every record gets the fixed TTL 300, priority 10 and weight 10, so a client choosing
        // among several targets for one service sees them as equal, and only the port and target
        // differ.
        zone.computeIfAbsent(name, n -> new ArrayList<>())
                .add(new SRVRecord(name, DClass.IN, 300, 10, 10, port, Name.fromString(target, Name.root)));
    }

    @Override
    public void run() {
        byte[] buf = new byte[512];
        while (!socket.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                socket.receive(packet);
                byte[] answer = answer(new Message(java.util.Arrays.copyOf(packet.getData(), packet.getLength())));
                socket.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
            } catch (IOException e) {
                // a closed socket ends the loop; a malformed query is dropped
            }
        }
    }

    private byte[] answer(Message query) {
        Message response = new Message(query.getHeader().getID());
        response.getHeader().setFlag(Flags.QR);
        response.getHeader().setFlag(Flags.AA);
        if (query.getHeader().getFlag(Flags.RD)) {
            response.getHeader().setFlag(Flags.RD);
        }
        Record question = query.getQuestion();
        if (question == null) {
            response.getHeader().setRcode(Rcode.FORMERR);
            return response.toWire();
        }
        response.addRecord(question, Section.QUESTION);
        List<SRVRecord> records = zone.get(question.getName());
        if (records == null) {
            response.getHeader().setRcode(Rcode.NXDOMAIN);
        } else if (question.getType() == Type.SRV || question.getType() == Type.ANY) {
            for (SRVRecord r : records) {
                response.addRecord(r, Section.ANSWER);
            }
        }
        return response.toWire();
    }

    void close() {
        socket.close();
    }
}
