package com.ixderia.billing.client;

public final class BillingTypes {
  public static final class Endpoints {
    /**
     * Fixed host; BillingClient builds its URL from the domain prefix instead.
     */
    @Deprecated
    public static final String DEFAULT_BASE_URL = String.format("https://%s/api.php/", "billing.host.example");
  }

  public static enum ProcessState {
    Pending, Active, Fail, Creating
  }

  public static enum VerificationState {
    NOT_CREATED, NOT_VERIFIED, VERIFIED
  }

  /**
   * Each constant's suffix names the system holding the subscription: Google Play or WHMCS.
   */
  public static enum SubscriptionStatus {
    /**
     * 用户从来未订阅过 GOOGLE PLAY。
     */
    NO_SUBSCRIBE_GOOGLE,
    /**
     * (GOOGLE) 用户通过 GOOGLE PLAY 订阅的有效。
     */
    ACTIVE_GOOGLE,
    /**
     * (GOOGLE) 用户在 GOOGLE PLAY 上订阅的服务已经被取消。
     */
    UNSUBSCRIBED_GOOGLE,
    /**
     * (GOOGLE) 用户在 GOOGLE PLAY 上订阅的服务已到期。
     */
    EXPIRED_GOOGLE,
    /**
     * (WHMCS) WHMCS 系统中仍有效的订阅。
     */
    ACTIVE_WHMCS,
    /**
     * (WHMCS) WHMCS 系统中已经到期的订阅
     */
    EXPIRED_WHMCS,
  }
}
