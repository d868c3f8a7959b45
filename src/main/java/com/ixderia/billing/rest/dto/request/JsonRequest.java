/*
 * Common base for request bodies. toJson serializes the runtime subclass with a new default Gson
 * on every call, so null fields are left out.
 */
package com.ixderia.billing.rest.dto.request;

import com.google.gson.GsonBuilder;

public abstract class JsonRequest
{
    public String toJson() {
        return new GsonBuilder().create().toJson(this);
    }
}
