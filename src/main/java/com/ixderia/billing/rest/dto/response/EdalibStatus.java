/*
 * Response that describes a subscriber's product, contact email, SIM numbers, contract dates and
 * status. The dates and status stay as raw strings, with no parsing.
 */
package com.ixderia.billing.rest.dto.response;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

public class EdalibStatus extends JsonResponse
{

    public EdalibStatus()
    {
    }

    @SerializedName("internalProduct")
    public String internalProduct;

    @SerializedName("email")
    public String email;

    @SerializedName("simNumbers")
    public String[] simNumbers;

    @SerializedName("contractStartDate")
    public String contractStartDate;

    @SerializedName("nextDueDate")
    public String nextDueDate;

    @SerializedName("status")
    public String status;

    /**
     * Boxed Boolean, so a missing field stays null instead of turning into false.
     */
    @SerializedName("isSecurePack")
    public Boolean isSecurePack;

    /**
     * Arrays.toString prints the SIM list element by element, and prints "null" when the array is
     * missing.
     */
    @Override
    public String toString() {
        return "EdalibStatus{" +
                "internalProduct='" + internalProduct + '\'' +
                ", email='" + email + '\'' +
                ", simNumbers=" + Arrays.toString(simNumbers) +
                ", contractStartDate='" + contractStartDate + '\'' +
                ", nextDueDate='" + nextDueDate + '\'' +
                ", status='" + status + '\'' +
                ", isSecurePack=" + isSecurePack +
                '}';
    }

}
