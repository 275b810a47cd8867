/*
 * Gives the rest of the SDK one shared table from each ServerKey constant to the string name sent
 * for it, plus a list of reserved names. getInstance builds the single instance on its first call.
 * The constructor fills the reserved list and then runs initServerKeys, so any lookup made through
 * the instance sees the filled table. getKey and getKeyValue read that table: the first returns
 * null for a constant with no entry, and the second throws ServerKeyNotFound. isReservedKey tests
 * a name against the reserved list, which addReservedKeys can extend at run time.
 */
package io.emma.android.controllers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class EMMAKeysController {
	
	/**
	 * Set by getInstance on its first call; stays null until then.
	 */
	private static EMMAKeysController INSTANCE = null;
	/**
	 * Filled only by initServerKeys during construction. Each constant holds one name, and a later
	 * setKey for the same constant overwrites the earlier value.
	 */
	private HashMap<ServerKey, String> serverKeysBucket;
	
	/**
	 * Thrown only by getKeyValue, when the table has no entry for the requested constant.
	 */
	@SuppressWarnings("serial")
	private class ServerKeyNotFound extends Exception{}
	
	/**
	 * Symbolic keys whose wire names come only from the table built in initServerKeys, not from
	 * the constant names themselves; for example, SDKUSERID maps to "ideMMaUser" and LOGTAG to
	 * "eMMa".
	 */
	public enum ServerKey {
		
		START_SESSION,
		UDID,
		DEVICE_ID,
		DEVICE,
		EVENT_NAME, 
		TIMESTAMP, 
		LATITUDE, 
		LONGITUDE, 
		CUSTOMER_ID, 
		CITY, 
		COUNTRY, 
		STATE, 
		GEOLOCATION, 
		TRACKEVENT,
		EMAIL,
		MAIL,
		FIRSTLOGIN,
		USERID,
		LANGUAGE,
		LOGIN,
		EXTRAS,
		NEWREGISTER,
		REGISTER,
		PUSHID,
		ADDPURCHASE,
		ORDER_ID,
		ESTADO,
		UPDATEPURCHASE,
		WEBVIEW_LABEL, 
		CHECKWEBVIEW, 
		CUSTOMBUTTONWEBVIEW, 
		VIEWLAYOUT, 
		WEBVIEWPARAMS, 
		CHECKTABBAR, 
		TABHOST, 
		FORFRAGMENT, 
		TABSPEC, 
		ONBACK, 
		TOPBAR,
		CHECKADBALL, 
		ADBALL_LABEL, 
		BANNER_LABEL, 
		CHECKBANNER, 
		CUSTOMBUTTONBANNER, 
		TOPMARGINY, 
		BOTTOMMARGINY, 
		TOKEN, 
		GCMENABLED, 
		APP_VERSION, 
		OS_VERSION, 
		OS_BUILD, 
		SDKBUILD, 
		CARRIER, 
		CONNECTION,
		REFERER_ID, 
		UTM_TERM, 
		UTM_CONTENT, 
		INSTALL_CLICK_TIMESTAMP, 
		INSTALL_BEGIN_TIMESTAMP, 
		REFERRER_SOURCE, 
		RETRIEVE_USER_INFO, 
		NEWUSER, 
		NEWUSER_INFO, 
		TIMEZONE, 
		SESSION_TIME,
		UPDATEUSER, 
		LASTPUSHNOTIFICATION, 
		SETVIEWED, 
		GCMPROJECTID,
		OS, 
		DELETETOKEN, 
		SDKUSERID, 
		CHECKCOUPONS, 
		COUPON_ID, 
		REDEEMCOUPON, 
		CANCELCOUNT, 
		CANCELCOUPON, 
		GETCOUPON, 
		LOGTAG, 
		GETCOUPONVALIDREDEEMS, 
		CHECKTEXTBANNER, 
		STRIP_LABEL,
		CAMPAIGN_ID,
		COMMUNICATION_ID,
		EVENT_ATTRIBUTES,
		RETRIEVE_CONFIG,
		EMMA_RULES,
		NATIVEAD_TEMPLATE_ID,
		NATIVEAD_LABEL,
		NATIVEAD_BATCH,
		EMMA_IMPRESSION_DELEGATE
	}
	
	/**
	 * Static, but the constructor replaces it with the default list. addReservedKeys is an
	 * instance method, so callers reach it only through getInstance, and their additions land
	 * after that reset.
	 */
	private static ArrayList<String> reservedStrings = new ArrayList<String>();
	
	private EMMAKeysController(){
		serverKeysBucket = new HashMap<ServerKey, String>();
		// Matching in isReservedKey is exact and case-sensitive. That is why spellings such as
		// "userid", "userID", "userId" and "user_id" each need their own entry.
		reservedStrings = new ArrayList<String>(Arrays.asList(
				"gcmenabled",
				"operation",
				"apiUser",
				"apiKey",
				"androidid",
				"email",
				"customerid",
				"token",
				"device",
				"app_version",
				"os_version",
				"mktc",
				"udid",
				"fastdove_id",
				"login",
				"id",
				"created_at",
				"updated_at",
				"registred_at",
				"first_login",
				"last_login",
				"user_extras_id",
				"cupon",
				"price",
				"order_id",
				"orderid",
				"json",
				"estado",
				"userid",
				"userID",
				"userId",
				"user_id",
				"product_name",
				"product_id",
				"quantity",
				"rated",
				"osVersion"
		));
		// Must run here because nothing else populates the table that getKey reads. initServerKeys
		// is public, and running it again only rewrites the same pairs.
		initServerKeys();
	}
	
	public static EMMAKeysController getInstance(){
		if(INSTANCE==null){
			// The first call pays for building both lists; later calls return this same object.
			INSTANCE = new EMMAKeysController();
		}
		return INSTANCE;
	}
	
	
	

	/**
	 * Each setKey call stores one pair, and the order matters only for repeats. PUSHID is set
	 * twice with the same value, so the second put leaves the table unchanged. Values can differ
	 * only in case, e.g. NEWUSER is "newuser" while NEWUSER_INFO is "newUser".
	 */
	public void initServerKeys(){
		
		setKey(ServerKey.UDID, "udid");
		setKey(ServerKey.DEVICE, "device");
		setKey(ServerKey.EVENT_NAME, "eventName");
		setKey(ServerKey.LATITUDE, "latitude");
		setKey(ServerKey.LONGITUDE, "longitude");
		setKey(ServerKey.CUSTOMER_ID, "customerid");
		
		//TRACKEVENT
		setKey(ServerKey.TRACKEVENT, "trackevent");
		
		//EMAIL
		setKey(ServerKey.EMAIL, "email");
		
		//FIRSTLOGIN
		setKey(ServerKey.FIRSTLOGIN, "firstlogin");
		
		//MAIL
		setKey(ServerKey.MAIL, "mail");
		
		//USERID
		setKey(ServerKey.USERID, "userId");
		
		//LANGUAGE
		setKey(ServerKey.LANGUAGE, "emma_accept_language");
		
		//LOGIN
		setKey(ServerKey.LOGIN, "login");
		
		//EXTRAS
		setKey(ServerKey.EXTRAS, "extras");
		
		//NEWREGISTER	
		setKey(ServerKey.NEWREGISTER, "newregister");
		
		//REGISTER
		setKey(ServerKey.REGISTER, "register");

		//PUSHID
		setKey(ServerKey.PUSHID, "pushId");

		//ADDPURCHASE
		setKey(ServerKey.ADDPURCHASE, "addpurchase");
		
		//ORDER_ID
		setKey(ServerKey.ORDER_ID, "orderid");
		
		//ESTADO
		setKey(ServerKey.ESTADO, "estado");
		
		//UPDATEPURCHASE
		setKey(ServerKey.UPDATEPURCHASE, "updatepurchase");
		
		//CHECKWEBVIEW
		setKey(ServerKey.CHECKWEBVIEW, "checkwebview");
		
		//CUSTOMBUTTONWEBVIEW
		setKey(ServerKey.CUSTOMBUTTONWEBVIEW, "customButtonWebView");
		
		//VIEWLAYOUT
		setKey(ServerKey.VIEWLAYOUT, "viewLayout");
		
		//WEBVIEWPARAMS
		setKey(ServerKey.WEBVIEWPARAMS, "webviewParams");
		
		//CHECKTABBAR
		setKey(ServerKey.CHECKTABBAR, "checktabbar");
		
		//TABHOST
		setKey(ServerKey.TABHOST, "tabHost");
		
		//FORFRAGMENT
		setKey(ServerKey.FORFRAGMENT, "forFragment");
		
		//TABSPEC
		setKey(ServerKey.TABSPEC, "tabSpec");
		
		//ONBACK
		setKey(ServerKey.ONBACK, "onBack");
		
		//TOPBAR
		setKey(ServerKey.TOPBAR, "topBar");
		
		//CHECKADBALL
		setKey(ServerKey.CHECKADBALL, "checkadball");
		
		//CHECKBANNER
		setKey(ServerKey.CHECKBANNER, "checkbanner");
		
		//CUSTOMBUTTONBANNER
		setKey(ServerKey.CUSTOMBUTTONBANNER, "customButtonBanner");
		
		//TOPMARGINY
		setKey(ServerKey.TOPMARGINY, "topMarginY");
		
		//BOTTOMMARGINY
		setKey(ServerKey.BOTTOMMARGINY, "bottomMarginY");
		
		//TOKEN
		setKey(ServerKey.TOKEN, "token");
		
		//GCMENABLED
		setKey(ServerKey.GCMENABLED, "gcmenabled");
		
		//APP_VERSION
		setKey(ServerKey.APP_VERSION, "app_version");
		
		//OS_VERSION
		setKey(ServerKey.OS_VERSION, "os_version");

		//OS_BUILD
		setKey(ServerKey.OS_BUILD, "os_build");
		
		//NEWUSER
		setKey(ServerKey.NEWUSER, "newuser");
		
		//NEWUSER_INFO
		setKey(ServerKey.NEWUSER_INFO, "newUser");
		
		//UPDATEUSER
		setKey(ServerKey.UPDATEUSER, "updateuser");
		
		//LASTPUSHNOTIFICATION
		setKey(ServerKey.LASTPUSHNOTIFICATION, "getlastpushnotification");
		
		//PUSHID
		setKey(ServerKey.PUSHID, "pushId");
		
		//SETVIEWED
		setKey(ServerKey.SETVIEWED, "setviewed");
		
		//GCMPROJECTID
		setKey(ServerKey.GCMPROJECTID, "getgcmprojectid");
		
		//OS
		setKey(ServerKey.OS, "os");
		
		//DELETETOKEN
		setKey(ServerKey.DELETETOKEN, "deletetoken");
		
		//CHECKCOUPONS
		setKey(ServerKey.CHECKCOUPONS, "checkcoupons");
		
		//REDEEMCOUPON
		setKey(ServerKey.REDEEMCOUPON, "redeemcoupon");
		
		//CANCELCOUPON
		setKey(ServerKey.CANCELCOUPON, "cancelcoupon");
		
		//GETCOUPON
		setKey(ServerKey.GETCOUPON, "getcoupon");
		
		//GETCOUPONVALIDREDEEMS
		setKey(ServerKey.GETCOUPONVALIDREDEEMS, "getcouponvalidredeems");

		//CHECKTEXTBANNER
		setKey(ServerKey.CHECKTEXTBANNER, "checktextbanner");

		setKey(ServerKey.START_SESSION, "emma_start_session");

		setKey(ServerKey.DEVICE_ID, "emma_device_id");

		setKey(ServerKey.TIMESTAMP, "emma_timestamp");

		setKey(ServerKey.CITY, "emma_city");

		setKey(ServerKey.COUNTRY, "emma_country");

		setKey(ServerKey.STATE, "emma_state");

		setKey(ServerKey.GEOLOCATION, "emma_geolocation");

		setKey(ServerKey.WEBVIEW_LABEL, "emma_webview_label");

		setKey(ServerKey.ADBALL_LABEL, "emma_adball_label");

		setKey(ServerKey.BANNER_LABEL, "emma_banner_label");

		setKey(ServerKey.SDKBUILD, "emma_build");
		
		setKey(ServerKey.CARRIER, "emma_carrier");
		
		setKey(ServerKey.CONNECTION, "emma_connection");
		
		setKey(ServerKey.REFERER_ID, "emma_referrer_id");
		
		setKey(ServerKey.UTM_TERM, "emma_utm_term");
		
		setKey(ServerKey.UTM_CONTENT, "emma_utm_content");
		
		setKey(ServerKey.INSTALL_CLICK_TIMESTAMP, "emma_referrer_click_timestamp");
		
		setKey ( ServerKey.INSTALL_BEGIN_TIMESTAMP, "emma_install_begin_timestamp" );
		
		setKey ( ServerKey.REFERRER_SOURCE, "referrer_source" );
		
		setKey ( ServerKey.RETRIEVE_USER_INFO, "emma_retrieve" );
		
		setKey ( ServerKey.TIMEZONE, "emma_timezone_name" );
		
		setKey ( ServerKey.SESSION_TIME, "e_session_time" );
		
		setKey ( ServerKey.SDKUSERID, "ideMMaUser" );
		
		setKey ( ServerKey.COUPON_ID, "emma_coupon_id" );

		setKey ( ServerKey.CANCELCOUNT, "emma_cancel_count");

		setKey ( ServerKey.LOGTAG, "eMMa" );
		
		setKey( ServerKey.STRIP_LABEL, "emma_strip_label" );
		
		setKey ( ServerKey.COMMUNICATION_ID, "emma_communication_id" );
		
		setKey ( ServerKey.CAMPAIGN_ID, "emma_campaign_id" );

		setKey( ServerKey.EVENT_ATTRIBUTES, "attributes");
		
		setKey( ServerKey.RETRIEVE_CONFIG, "retrieve_config");

		setKey( ServerKey.EMMA_RULES, "emma_rules");
		
		setKey( ServerKey.NATIVEAD_TEMPLATE_ID, "template_id");

		setKey( ServerKey.NATIVEAD_LABEL, "native_ad_label");

		setKey( ServerKey.NATIVEAD_BATCH, "batch");

		setKey( ServerKey.EMMA_IMPRESSION_DELEGATE, "emma_impression_delegate");

	}


	
	/**
	 * Adds new keys to the reserved keys array.
	 * 
	 * @param stringList New keys to add.
	 */
	public void addReservedKeys(List<String> stringList){
		// Each name is appended as given, and duplicates are kept. A null list throws
		// NullPointerException from the for-each loop.
		for( String s : stringList) {
				reservedStrings.add(s);
		}
	}
	
	
	

	/**
	 * Linear scan over the reserved list: "userId" returns true, but "USERID" returns false. A
	 * null key throws NullPointerException once the list has any entry, because equals is called
	 * on the key.
	 */
	public boolean isReservedKey(String key){
		for (String s : reservedStrings){
			if(key.equals(s)){
				return true;
			}
		}
		
		return false;
		
	}
	
	/**
	 * Returns null for a constant with no entry instead of throwing; getKeyValue is the variant
	 * that fails with an exception.
	 */
	public String getKey(ServerKey serverKey){
		return serverKeysBucket.get(serverKey);
	}
	
	/**
	 * Private, so the table can only be filled from inside this class.
	 */
	private void setKey(ServerKey serverKey, String value){
		serverKeysBucket.put(serverKey, value);
	}
	
	
	/**
	 * Throws ServerKeyNotFound for a constant missing from the table rather than returning null.
	 * That exception is a private inner class, so callers outside this class can only catch it as
	 * Exception.
	 */
	public String getKeyValue(ServerKey serverKey)throws ServerKeyNotFound{
		if(serverKeysBucket == null){
			throw new ServerKeyNotFound();
		}else if(serverKeysBucket.containsKey(serverKey) == false){
			throw new ServerKeyNotFound();
		}else{
			return serverKeysBucket.get(serverKey);
		}
		
	}
	
}
