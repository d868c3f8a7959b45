/*
 * Request body that carries one "newPassword" field. The no-argument constructor lets Gson create
 * an empty instance; the other one is for callers.
 */
package com.ixderia.billing.rest.dto.request;

import com.google.gson.annotations.SerializedName;

public class ChangePassword extends JsonRequest {

    public ChangePassword() {

    }

    public ChangePassword(String newPassword) {
        this.newPassword = newPassword;
    }

    @SerializedName("newPassword")
    public String newPassword;

}
