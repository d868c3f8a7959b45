/*
 * An RxJava Action1 that takes a Retrofit Response of raw type and hands it to
 * AsmackModel.handleResponse for its owner.
 */
package com.ixderia.securechat.connection;

import retrofit2.Response;

import rx.functions.Action1;

final class ResponseAction implements Action1<Response> {

    private final AsmackModel owner;

    private ResponseAction(AsmackModel owner) {
        this.owner = owner;
    }

    public static Action1<Response> create(AsmackModel owner) {
        return new ResponseAction(owner);
    }

    @Override
    public void call(Response response) {
        // Receives each emitted response, and does not check whether it succeeded before
        // forwarding it.
        AsmackModel.handleResponse(owner, response);
    }
}
