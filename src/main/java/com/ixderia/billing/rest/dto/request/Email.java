/*
 * Request body with a single "email" field; the no-argument constructor leaves the field null.
 */
package com.ixderia.billing.rest.dto.request;

import com.google.gson.annotations.SerializedName;

public class Email extends JsonRequest
{
    @SerializedName("email")
    public String email;

    public Email() {
    }

    public Email(String email) {
        this.email = email;
    }

}
