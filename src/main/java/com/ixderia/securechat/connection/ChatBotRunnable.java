/*
 * Sends a numbered test message to each contact id in turn, on the main thread. The constructor
 * schedules the first run. Each run sends one message and reschedules itself for as long as the
 * model reports running.
 */
package com.ixderia.securechat.connection;

import android.os.Handler;
import android.os.Looper;

import biz.calnovan.Logger;

import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.bridge.ChatUtils;
import com.ixderia.securechat.contact.Contact;
import com.ixderia.securechat.message.Message2;


import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ChatBotRunnable implements Runnable {
    private Handler   handler;
    /**
     * Holds contact ids, not message text; the body that gets sent is the current cycle count.
     */
    private List<String> messages = new ArrayList<>();
    private int         index      = 0;
    private int         cycles     = 0;
    //time interval between the messages
    private int         intervalMs;

    public ChatBotRunnable(Collection<String> contacts, int timeDelay) {
        this.intervalMs = timeDelay;

        handler = new Handler(Looper.getMainLooper());
        if (contacts == null || contacts.isEmpty()){
            return;
        }
        messages.addAll(contacts);
        // Only a non-empty list is ever scheduled, so the modulo in sendMessage never divides by
        // zero.
        handler.postDelayed(this, intervalMs);
    }

    private void sendMessage() {

        try {
            Contact contact = SecureChat.getModel().getContactById(messages.get(index));
            if (contact != null) {
                Message2 m = ChatUtils.createOutgoingMessage(String.valueOf(cycles), contact);
                SecureChat.getModel().storeAndSend(m);
                Logger.log("ChatBot", m.getBody()+" "+m.getDate() +" "+m.getTo());
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }

        // one cycle is complete once every entry has been sent to
        index = (index +1)%messages.size();
        // With 3 ids, index goes 1, 2, 0, and the wrap to 0 bumps cycles. Each id gets "0" in the
        // first round and "1" in the next, and index advances even when sending threw.
        if (index ==0) cycles += 1;

    }


    @Override
    public void run() {
        if(SecureChat.getModel().isRunning()) {
            sendMessage();
            handler.postDelayed(this, intervalMs);
        }
    }
}
