/*
 * Holds email and password pairs, both as a fixed table of accounts and as a plain immutable value
 * type.
 */
package com.ixderia.securechat;

public class Credentials {

  /**
   * Has 21 entries. Local parts such as user4 repeat under different domains, so an entry is
   * identified by its full address, not by the part before the @. Order is fixed, so code that
   * indexes this array depends on it.
   */
  public static final Credentials[] ACCOUNTS = {
      new Credentials("user1@domain1.example", "PASSWORD_PLACEHOLDER"),
      new Credentials("user2@domain1.example", "PASSWORD_PLACEHOLDER"),
      new Credentials("user3@domain2.example", "PASSWORD_PLACEHOLDER"),
      new Credentials("user4@domain3.example", "PASSWORD_PLACEHOLDER"),
      new Credentials("user4@domain4.example", "PASSWORD_PLACEHOLDER"),
      new Credentials("user5@domain3.example", "PASSWORD_PLACEHOLDER"),
      new Credentials("user6@domain3.example", "PASSWORD_PLACEHOLDER"),
      new Credentials("user7@domain1.example", "PASSWORD_PLACEHOLDER"),
      new Credentials("user8@domain1.example", "PASSWORD_PLACEHOLDER"),
      new Credentials("user9@domain3.example", "PASSWORD_PLACEHOLDER"),
      new Credentials("user10@domain3.example", "PASSWORD_PLACEHOLDER"),
      new Credentials("user11@domain3.example", "PASSWORD_PLACEHOLDER"),
      new Credentials("user12@domain3.example", "PASSWORD_PLACEHOLDER"),
      new Credentials("user13@domain3.example", "PASSWORD_PLACEHOLDER"),
      new Credentials("user14@domain3.example", "PASSWORD_PLACEHOLDER"),
      new Credentials("user15@domain5.example", "PASSWORD_PLACEHOLDER"),
      new Credentials("user16@domain6.example", "PASSWORD_PLACEHOLDER"),
      new Credentials("user17@domain6.example", "PASSWORD_PLACEHOLDER"),
      new Credentials("user18@domain6.example", "PASSWORD_PLACEHOLDER"),
      new Credentials("user19@domain6.example", "PASSWORD_PLACEHOLDER"),
      new Credentials("user20@domain6.example", "PASSWORD_PLACEHOLDER"),
  };
  /**
   * Both fields are final and set once in the constructor; values are stored as given, including
   * null.
   */
  public final String email;
  public final String password;

  public Credentials(String email, String password) {
    this.email = email;
    this.password = password;
  }

  /**
   * Returns only the email, so string conversion, as in a list or a log line, shows the address
   * and never the password.
   */
  @Override
  public String toString() {
    return this.email;
  }
}
