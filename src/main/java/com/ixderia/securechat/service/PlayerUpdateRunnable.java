/*
 * Runnable that, when run, calls prepareLocalFile on the captured PlayerControllerService with the
 * captured Message2 track. This lets that call be posted or scheduled as a plain task, and both
 * references are fixed at create.
 */
package com.ixderia.securechat.service;

import com.ixderia.securechat.message.Message2;

final class PlayerUpdateRunnable implements Runnable {
    private final PlayerControllerService service;
    private final Message2 track;

    private PlayerUpdateRunnable(PlayerControllerService service, Message2 track) {
        this.service = service;
        this.track = track;
    }

    public static Runnable create(PlayerControllerService service, Message2 track) {
        return new PlayerUpdateRunnable(service, track);
    }

    @Override
    public void run() {
        this.service.prepareLocalFile(this.track);
    }
}
