/*
 * Request body that nests a Ticket and a User next to a key. It is only filled in through
 * Builder.build.
 */
package com.ixderia.billing.rest.dto.request;

import com.google.gson.annotations.SerializedName;

public class PublishKey extends JsonRequest
{

    @SerializedName("key")
    public String key;

    @SerializedName("ticket")
    public Ticket ticket;

    @SerializedName("user")
    public User user;

    /**
     * Collects four loose values and then spreads them across the nested objects. The email value
     * is used twice: once as the Ticket's info and once as the User's emailAddress.
     */
    public static final class Builder
    {

        private String appName;
        private String displayName;
        private String email;
        private String key;

        /**
         * Example: appName "A", displayName "D", email "e" and key "k" give
         * {"key":"k","ticket":{"application":"A","info":"e"},"user":{"userName":"D","emailAddress":"e"}}.
         * Ticket and User are always created, so values that were never set show up as empty
         * nested objects.
         */
        public PublishKey build()
        {
            PublishKey publishKey = new PublishKey();
            publishKey.key = this.key;
            publishKey.ticket = new Ticket(appName, email);
            publishKey.user = new User(displayName, email);

            return publishKey;
        }

        public Builder setAppName(String appName)
        {
            this.appName = appName;
            return this;
        }

        public Builder setDisplayName(String displayName)
        {
            this.displayName = displayName;
            return this;
        }

        public Builder setEmail(String email)
        {
            this.email = email;
            return this;
        }

        public Builder setKey(String key)
        {
            this.key = key;
            return this;
        }
    }

}
