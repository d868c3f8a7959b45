/*
 * Request body whose "upn" field becomes a JSON array.
 */
package com.ixderia.billing.rest.dto.request;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The add methods return this so calls can be chained. Example: new ExchangeUpn("a").add("b")
 * serializes to {"upn":["a","b"]}. Duplicates and nulls are kept, and addAll(null) throws
 * NullPointerException.
 */
public class ExchangeUpn extends JsonRequest {

    @SerializedName("upn")
    public List<String> upn = new ArrayList<>();

    public ExchangeUpn() {
    }

    public ExchangeUpn(String upnValue) {
        add(upnValue);
    }

    public ExchangeUpn add(String upnValue) {
        upn.add(upnValue);
        return this;
    }

    public ExchangeUpn addAll(Collection<String> valueList) {
        upn.addAll(valueList);
        return this;
    }
}
