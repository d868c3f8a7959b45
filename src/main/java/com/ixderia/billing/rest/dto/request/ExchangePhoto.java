/*
 * Request body that pairs an account identifier ("upn") with a photo string. Both fields are
 * private and serialized by Gson through reflection; the setters let one instance be reused for
 * several uploads.
 */
package com.ixderia.billing.rest.dto.request;

import com.google.gson.annotations.SerializedName;

public class ExchangePhoto extends JsonRequest {

    @SerializedName("upn")
    private String upn;

    @SerializedName("photo")
    private String photo;

    public ExchangePhoto(String upn, String photo) {
        this.upn = upn;
        this.photo = photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setUpn(String upn) {
        this.upn = upn;
    }

    /**
     * Prints the whole photo string, so the output can be very long for large photo data.
     */
    @Override
    public String toString() {
        return "PublishPhoto{" +
                "upn='" + upn + '\'' +
                ", photo='" + photo + '\'' +
                '}';
    }

}
