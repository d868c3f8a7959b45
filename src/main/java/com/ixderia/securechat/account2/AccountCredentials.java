/*
 * Serializable holder of an account's login, password, support email and region.
 */
package com.ixderia.securechat.account2;

import java.io.Serializable;

public class AccountCredentials implements Serializable {
    public String supportEmail;
    public String login;
    public String password;
    public Region region;
}
