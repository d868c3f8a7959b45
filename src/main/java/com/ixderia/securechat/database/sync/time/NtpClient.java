/*
 * Performs one SNTP exchange over UDP. requestTime builds a 48-byte request stamped with the local
 * clock, sends it, reads the reply into the same buffer and computes the clock offset and
 * round-trip delay from the timestamps. writeTimestamp and readTimestamp convert between Unix
 * milliseconds and NTP's seconds-and-fraction words, and readUint32 assembles unsigned big-endian
 * words. The result is kept in fields and is meaningful through getNtpTime only after a true
 * return.
 */
package com.ixderia.securechat.database.sync.time;

import android.os.SystemClock;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class NtpClient {
    private long ntpTime;
    private long localTime;
    private long delay;

    // 2208988800 is the number of seconds between 1900 (NTP epoch) and 1970 (Unix epoch)
    private void writeTimestamp(byte[] dst, int offset, long timestamp) {
        // Example: 1500 ms gives seconds 1 and fraction 2^32*500/1000 = 2147483648, the fraction
        // word's top bit; the bytes are stored big-endian starting at offset.
        long seconds = timestamp / 1000;
        long time = seconds + 2208988800L;
        int i = offset + 1;
        dst[offset] = (byte) (time >> 24);
        int i2 = i + 1;
        dst[i] = (byte) (time >> 16);
        int i3 = i2 + 1;
        dst[i2] = (byte) (time >> 8);
        i = i3 + 1;
        dst[i3] = (byte) (time >> 0);
        long fraction = 4294967296L * (timestamp - (1000 * seconds)) / 1000;
        int i4 = i + 1;
        dst[i] = (byte) (fraction >> 24);
        i = i4 + 1;
        dst[i4] = (byte) (fraction >> 16);
        i4 = i + 1;
        dst[i] = (byte) (fraction >> 8);
        i = i4 + 1;
        dst[i4] = (byte) (Math.random() * 255.0);
    }

    private long readUint32(byte[] dst, int offset) {
        int b0, b1, b2, b3;

        b0 = (int) dst[offset];
        b1 = (int) dst[offset + 1];
        b2 = (int) dst[offset + 2];
        b3 = (int) dst[offset + 3];

        // Java bytes are signed, so this maps a byte such as -1 to 0x7F+0x80 = 255 and each byte
        // contributes 0 to 255.
        if ((b0 & 0x80) == 0x80) {
            b0 = (b0 & 0x7F) + 0x80;
        }
        if ((b1 & 0x80) == 0x80) {
            b1 = (b1 & 0x7F) + 0x80;
        }
        if ((b2 & 0x80) == 0x80) {
            b2 = (b2 & 0x7F) + 0x80;
        }
        if ((b3 & 0x80) == 0x80) {
            b3 = (b3 & 0x7F) + 0x80;
        }

        return (long) (((long) b0 << 24) + ((long) b1 << 16) + ((long) b2 << 8) + (long) b3);
    }

    private long readTimestamp(byte[] dst, int offset) {
        long n = readUint32(dst, offset);
        offset += 4;
        // Inverse of writeTimestamp: a fraction word of 2147483648 gives 1000*2147483648/2^32 =
        // 500 ms.
        return ((n - 2208988800L) * 1000)
                + ((1000 * readUint32(dst, offset)) / 4294967296L);
    }

    public boolean requestTime(String host, int timeout) {
        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
            // receive waits at most this many milliseconds and then throws, which the catch turns
            // into a false return, as it does for a bad host or port.
            socket.setSoTimeout(timeout);

            // host or host:port (the setting ntp.server); NTP's port 123 by default
            int colon = host.lastIndexOf(':');
            InetAddress self = InetAddress.getByName(colon < 0 ? host : host.substring(0, colon));

            byte[] buffer = new byte[48];
            DatagramPacket message = new DatagramPacket(buffer, buffer.length, self,
                    colon < 0 ? 123 : Integer.parseInt(host.substring(colon + 1)));
            // NTP version 3, client mode
            buffer[0] = (byte) 27;
            long requestTick = System.currentTimeMillis();
            long requestTicks = SystemClock.elapsedRealtime();
            writeTimestamp(buffer, 40, requestTick);
            socket.send(message);

            DatagramPacket response = new DatagramPacket(buffer, buffer.length);
            socket.receive(response);

            long responseTicks = SystemClock.elapsedRealtime();

            // Derives the wall-clock receive time from monotonic elapsed time, so a system clock
            // change during the request does not distort it.
            long responseTick = requestTick + (responseTicks - requestTicks);
            long originateTime = readTimestamp(buffer, 24);
            long receiveTime = readTimestamp(buffer, 32);
            long transmitTime = readTimestamp(buffer, 40);

            // Example: the request is sent at 1000 and the reply arrives 100 ms later, so
            // responseTick is 1100. The server received at 1550 and transmitted at 1560, with
            // originate 1000. The offset is ((1560-1100)+(1550-1000))/2 = 505, so ntpTime is 1605.
            long offset = (((transmitTime - responseTick) + (receiveTime - originateTime)) / 2);
            ntpTime = responseTick + offset;
            localTime = responseTicks;
            long roundTrip = (responseTicks - requestTicks) - (transmitTime - receiveTime);
            delay = roundTrip;
        } catch (Exception e) {
            return false;
        } finally {
            if (socket != null) socket.close();
        }
        return true;
    }

    public long getNtpTime() {
        return ntpTime;
    }
}
