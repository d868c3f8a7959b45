/*
 * Holds a single "message" field; toString returns it unchanged, so it returns null when the JSON
 * had no message.
 */
package com.ixderia.billing.rest.dto;

import com.google.gson.annotations.SerializedName;

public class Message {

    @SerializedName("message")
    private String message;

    @Override
    public String toString() {
        return message;
    }
}
