// Stand-in for the linphone SDK (org.linphone.core): the log entry of a call.
package org.linphone.core;

public class LinphoneCallLog {
    public enum CallStatus {
        Success(0), Aborted(1), Missed(2), Declined(3);

        private final int value;

        CallStatus(int value) {
            this.value = value;
        }

        public int toInt() {
            return value;
        }
    }

    private final LinphoneAddress from;
    private final LinphoneAddress to;
    CallStatus status;

    LinphoneCallLog(LinphoneAddress from, LinphoneAddress to, CallStatus status) {
        this.from = from;
        this.to = to;
        this.status = status;
    }

    public LinphoneAddress getFrom() {
        return from;
    }

    public LinphoneAddress getTo() {
        return to;
    }

    public CallStatus getStatus() {
        return status;
    }
}
