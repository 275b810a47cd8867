/*
 * Holds the string keys and integer codes of the EMMA SDK in one place: names for internal values
 * and files, configuration keys, numbered request types, service and coupon action names, and
 * notification field names. Only constants are declared, and the class keeps no state.
 */
package io.emma.android;

/** @description keys for internal values in EMMA App */
public class Constants {

  static final public String kEMMAFilesName = "kEMMAFilesName";

  /**
   * Key texts mix the "eMMa_", "eMMa", "kEMMA" and "EMMA_" prefixes, and the string, not the
   * constant name, is the key text, so copy the value exactly when matching it.
   */
  public static final String kIdRequest = "eMMa_idRequest";
  public static final String kEMMAError = "error_eMMa";
  public static final String kEMMAActive = "eMMa_Is_Active";

  public static final String kEMMANotification = "eMMa_new_notification";

  public static final String kEMMAInternalID = "eMMa_Internal_ID";
  /**
   * The key text names GoogleAID while the constant is called kEMMAUUID.
   */
  public static final String kEMMAUUID = "eMMa_GoogleAID";
  public static final String kEMMADeviceID = "eMMa_DeviceID";
  public static final String kEMMAApiKey = "eMMa_Api_Key";
  public static final String kEMMAApiUser = "eMMa_Api_User";
  public static final String kEMMAUserID = "eMMa_UserID";
  public static final String kEMMAUserMail = "eMMa_User_Mail";
  public static final String kEMMALastPushId = "kEMMALastPushId";
  public static final String kEMMAInternalData = "eMMa_Internal_Data";

  public static final String kEMMAAlreadyStarted = "eMMa_Already_Started";

  public static final String kEMMAGCMSenderId = "eMMaGCMSenderId";
  static final public String kEMMAPushOptions = "EMMA_push_options";

  static final public String kEMMAPushTokenRegistered = "eMMa_Push_Token_Registered";

  static final public String kEMMALastDisabledApi = "eMMa_Last_Disabled_API";

  static final public long kEMMATimerInterval = 60000;
  static final public String kLastTimeKey = "eMMa_LastTime_Key";

  /**
   * Unlike the key strings around them, these two values are file names with extensions.
   */
  static final public String kPendingFileName = "pending.plist";
  static final public String kEMMAidPushSeen = "eMMa_id_Push_Seen.list";

  public static final String kEMMAPushPending = "eMMaPushPending";
  public static final String kEMMAStartFromNotification = "eMMaStartFromNotification";

  public static final String kEMMAUndefinedKey = "Undefined";
  /**
   * Response kinds are 0 and 1, and EMMAStatusResponse shares the value 1 with
   * EMMAErrorJSONInvalid, so an int alone cannot tell which group it came from.
   */
  public static final int EMMAJSONResponse = 0;
  public static final int EMMAStatusResponse = 1;

  public static final int EMMAErrorJSONInvalid = 1;
  public static final int EMMAErrorHTTP = 2;
  static final public String CONFIGURATION_PREFERENCES = "EMMA_configuration_preferences";

  // configuration values
  public static final String CONFIGURATION_API_KEY = "configuration_api_key";
  public static final String CONFIGURATION_API_USER = "configuration_api_user";
  public static final String CONFIGURATION_QUEUE_TIME = "configuration_queue_time";
  public static final String CONFIGURATION_BASE_URL = "configuration_base_url";
  public static final String CONFIGURATION_SCREEN_EVENTS = "configuration_track_screen_events";
  public static final String CONFIGURATION_DISABLED_USER_TRACKING =
      "configuration_emma_disabled_user_tracking";
  public static final String CONFIGURATION_POWLINK_DOMAINS = "configuration_powlink_domains";
  /**
   * Its text starts with "configurations_", unlike the other configuration keys, so a prefix match
   * on "configuration_" misses it.
   */
  public static final String CONFIGURATION_SHORT_POWLINK_DOMAINS =
      "configurations_short_powlink_domains";
  public static final String CONFIGURATION_SESSION_KEY = "configuration_session_key";

  // defaults
  public static final String DEFAULT_BASE_URL = "https://api.emma.io/ws/";

  /**
   * Request type codes run 1 to 13 with no repeats, and the service codes below start at 15, so
   * the two sets never share a value.
   */
  public static final int kNewUser = 1;
  public static final int kNewRegister = 2;
  public static final int kFirstLogin = 3;
  public static final int kUpdateUser = 4;
  public static final int kWebView = 5;
  public static final int kAddPurchase = 6;
  public static final int kUpdatePurchase = 7;
  public static final int kErrorWebservice = 8;
  public static final int kTabBarView = 9;
  public static final int kGetLastPush = 10;
  public static final int kSetPushViewed = 11;
  public static final int kGetGCMProjectID = 12;
  public static final int kDeleteToken = 13;

  // services
  public static final int kAdBall = 15;
  public static final int kBanner = 16;
  public static final int kGetCoupons = 17;
  public static final int kRedeemCoupon = 18;
  public static final int kCheckForStrip = 19;
  public static final int kCancelCoupon = 20;
  public static final int kGetCoupon = 21;
  public static final int kGetCouponValidRedeem = 22;

  // actions
  public static final String COUPON = "coupon";
  /**
   * Coupon action words; the value for VALIDREDEEM is the plural "validredeems".
   */
  public static final String COUPON_ACTION_REDEEM = "redeem";
  public static final String COUPON_ACTION_CANCEL = "cancel";
  public static final String COUPON_ACTION_VALIDREDEEM = "validredeems";

  /**
   * Ad format names in lowercase, with native_ad the only one using an underscore.
   */
  public static final String STRIP = "strip";
  public static final String BANNER = "banner";
  public static final String NATIVEAD = "native_ad";
  public static final String STARTVIEW = "startview";
  public static final String ADBALL = "adball";

  // Constant values
  public static final String PREFERENCE_NUM_SESSIONS = "kNumSessions_1";
  /**
   * The "_1" suffix is part of both key texts.
   */
  public static final String PREFERENCE_AVERAGE_SESSION_TIME = "kAverageSessionTime_1";
  /**
   * Keys for notification fields all start with "eMMaNotification" except the sound key
   * kEMMAPushSound.
   */
  public static final String kEMMAotificationRichPictureUrl = "eMMaNotificationRichPictureUrl";
  public static final String kEMMANotificationId = "eMMaNotificationId";
  public static final String kEMMANotificationMessage = "eMMaNotificationMessage";
  public static final String kEMMANotificationUrl = "eMMaNotificationUrl";
  public static final String kEMMANotificationProductId = "eMMaNotificationProductId";
  public static final String kEMMAPushSound = "eMMaPushSound";
  /**
   * Unlike the other keys in this group, these two use the "EMMA_preference_" prefix and bare
   * snake case.
   */
  public static final String PREFERENCE_INSTALL_ATTR_CAMPAIGN = "EMMA_preference_attr_campaign";
  public static final String INSTALL_ATTRIBUTION_SENT = "install_attribution_sent";
}
