/*
 * Nested part of PublishKey that holds an application name and an info string. It is
 * package-private, so only code in this package can create it.
 */
package com.ixderia.billing.rest.dto.request;

import com.google.gson.annotations.SerializedName;

class Ticket extends JsonRequest
{

    @SerializedName("application")
    public String application;

    @SerializedName("info")
    public String info;

    public Ticket(String application, String info)
    {
        this.application = application;
        this.info = info;
    }

}
