package com.ixderia.securechat.xmpp.listener;

import com.ixderia.securechat.bridge.ChatUtils;
import com.ixderia.securechat.connection.ChatSessionHandler;
import com.ixderia.securechat.message.Message2;

import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.filter.OrFilter;
import org.jivesoftware.smack.filter.StanzaExtensionFilter;
import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smackx.carbons.packet.CarbonExtension;
import org.jivesoftware.smackx.receipts.DeliveryReceiptRequest;

/**
 * Chat messages that reach this account as message carbons (XEP-0280: copies of what the account's other devices
 * sent or received). Each copy with a body is unwrapped, turned into a Message2 and handed to the session listener;
 * a received copy that asked for a delivery receipt gets one once accepted.
 */
public class ChatStanzaListener implements StanzaListener {

    public static final StanzaFilter FILTER = new OrFilter(
            new StanzaExtensionFilter(CarbonExtension.Direction.received.name(), CarbonExtension.NAMESPACE),
            new StanzaExtensionFilter(CarbonExtension.Direction.sent.name(), CarbonExtension.NAMESPACE));

    private final Message2.MessageFilter sessionListener;
    private final ChatSessionHandler rosterApi;

    public ChatStanzaListener(Message2.MessageFilter sessionListener, ChatSessionHandler rosterApi) {
        this.sessionListener = sessionListener;
        this.rosterApi = rosterApi;
    }

    @Override
    public void processStanza(Stanza stanza) {
        CarbonExtension carbon = CarbonExtension.from((Message) stanza);
        if (stanza.getFrom() == null || stanza.getTo() == null
                || !stanza.getFrom().equals(stanza.getTo().asBareJid())) {
            return;
        }
        if (carbon == null || carbon.getForwarded() == null
                || !(carbon.getForwarded().getForwardedStanza() instanceof Message)) {
            return;
        }
        Message copy = (Message) carbon.getForwarded().getForwardedStanza();
        if (copy.getBody() == null || copy.getFrom() == null || copy.getTo() == null) {
            return;
        }
        Message2 message = ChatUtils.fromStanza(copy);
        boolean received = carbon.getDirection() == CarbonExtension.Direction.received;
        message.setRead(!received);
        if (sessionListener.accept(message) && received && DeliveryReceiptRequest.from(copy) != null) {
            rosterApi.sendReceipt(copy.getStanzaId(), copy.getFrom().asBareJid().toString());
        }
    }
}
