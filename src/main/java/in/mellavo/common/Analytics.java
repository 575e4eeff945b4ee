/*
 * Fans game events out to several analytics back ends: Answers, Crashlytics keys and logs,
 * Firebase Analytics, Adjust, Tapjoy and the Facebook app-events logger. init stores shared static
 * clients. Most methods dereference answers or mFirebaseAnalytics without a null check, so init
 * must come first. purchase, installEvent and triggerAdjustCustomEvent also need the Activity form
 * of init. The Adjust events sent through installEvent and triggerAdjustCustomEvent fire at most
 * once per key, with the flag kept as a boolean in the private GamePrefs preferences.
 */
package in.mellavo.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.AddToCartEvent;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.answers.InviteEvent;
import com.crashlytics.android.answers.LevelEndEvent;
import com.crashlytics.android.answers.LevelStartEvent;
import com.crashlytics.android.answers.LoginEvent;
import com.crashlytics.android.answers.PurchaseEvent;
import com.crashlytics.android.answers.RatingEvent;
import com.crashlytics.android.answers.ShareEvent;
import com.crashlytics.android.answers.SignUpEvent;
import com.crashlytics.android.answers.StartCheckoutEvent;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.tapjoy.Tapjoy;

import in.mellavo.Track;
import in.mellavo.Util;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Iterator;
import java.util.Map;

public class Analytics {

  private static Crashlytics crashlytics;
  private static Answers answers;
  /**
   * Set only by init(Activity); the Context overload leaves it untouched. The preferences lookups
   * and the Facebook logger depend on it.
   */
  private static Activity activity;
  private static FirebaseAnalytics mFirebaseAnalytics;

  public static void init(Activity act){
    // answers doubles as the set-up flag: once getInstance succeeds, later init calls skip the
    // lookups. A swallowed exception leaves answers null, so the next init tries again.
    if (answers == null) {
      try {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(act);
        answers = Answers.getInstance();
        crashlytics = Crashlytics.getInstance();
      }
      catch (Exception e){}
    }
   activity = act;
  }

  public static void init(Context ctx){
    if (answers == null) {
      try {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(ctx);
        answers = Answers.getInstance();
        crashlytics = Crashlytics.getInstance();
      }
      catch (Exception e){}
    }
  }

  public static void setAppOpen(){
    Bundle params = new Bundle();
    mFirebaseAnalytics.logEvent("app_open", params);
  }

  public static void setUserId(final String id) {
    mFirebaseAnalytics.setUserId(id);
    // The id is also attached to crash reports under the key "rid".
    Crashlytics.setString("rid", id);

  }

  public static void updateVirtualCurrency(String currencyType, int value,
                                           String action, String itemName){

  }

  /**
   * Each value is stored as a Crashlytics key that travels with later crash reports. The "" +
   * prefixes turn a null argument into the text "null".
   */
  public static void setDeviceInfo(String arch,String deviceWidth,String deviceHeight,
                                   String deviceName,String deviceId,String country,String online){

    Crashlytics.setString("cpu_arch", arch);
    Crashlytics.setString("device_width", ""+deviceWidth);
    Crashlytics.setString("device_height", ""+deviceHeight);
    Crashlytics.setString("device_model", deviceName);
    Crashlytics.setString("device_id", deviceId);
    Crashlytics.setString("country", country);
    Crashlytics.setString("online", ""+online);

  }

  /**
   * Records the screen three ways: as a Crashlytics key that each call overwrites, as an Answers
   * content view, and as a Firebase view_item event with the name as item_name.
   */
  public static void screenView(String screen){
    Crashlytics.setString("screen", screen);
    answers.logContentView(new ContentViewEvent()
            .putContentName(screen));
    Bundle params = new Bundle();
    params.putString(FirebaseAnalytics.Param.ITEM_NAME, screen);
    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, params);
  }

  /**
   * Does nothing unless newpay is true. The currency must be an ISO 4217 code, since
   * Currency.getInstance throws IllegalArgumentException otherwise, and a throw there stops the
   * remaining trackers.
   */
  public static void purchase(boolean newpay, float amount,String currency,String itemName,
                              String itemType,String itemId,String transactionId,
                              String productCode,String paymentMethod){

    if(newpay){

         // Inside this branch newpay is always true, so the event is always marked successful.
         PurchaseEvent event = new PurchaseEvent()
              .putItemPrice(BigDecimal.valueOf(amount))
              .putCurrency(Currency.getInstance(currency))
              .putItemName(itemName)
              .putItemType(itemType)
              .putItemId(itemId)
              .putSuccess(newpay);

          answers.logPurchase(event);

      Tapjoy.trackPurchase(itemId,currency,amount,null);

      // track in adjust
      AdjustEvent adjEvent = new AdjustEvent("e0h1pg");
      // Adjust receives the amount and currency as revenue on a fixed event token.
      adjEvent.setRevenue(amount, currency);
      Adjust.trackEvent(adjEvent);

      // in firebase
      Bundle bundle = new Bundle();
      // The float amount widens to double, so 0.99f is sent as 0.9900000095367432;
      // BigDecimal.valueOf above widens it the same way.
      bundle.putDouble(FirebaseAnalytics.Param.VALUE, amount);
      bundle.putString(FirebaseAnalytics.Param.CURRENCY, currency);
      bundle.putString(FirebaseAnalytics.Param.TRANSACTION_ID, transactionId);
      mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.ECOMMERCE_PURCHASE, bundle);

      // fb
      AppEventsLogger logger = AppEventsLogger.newLogger(activity);
      // The logger is built from the stored activity on each purchase.
      logger.logPurchase(BigDecimal.valueOf(amount), Currency.getInstance(currency));


    }
  }

  /**
   * Logs a single-item checkout start: an Answers add-to-cart and start-checkout pair that carry
   * the item fields as custom attributes, then a Firebase begin_checkout event with only value and
   * currency.
   */
  public static void purchaseBegin(float amount,String currency,String itemName,
                                   String itemType,String itemId){
    AddToCartEvent addToCartEvent = new AddToCartEvent()
        .putCustomAttribute("name",itemName)
        .putCustomAttribute("type",itemType)
        .putCustomAttribute("itemId",itemId);
    addToCartEvent.putCurrency(Currency.getInstance(currency));
    answers.logAddToCart(addToCartEvent);

    StartCheckoutEvent startCheckoutEvent = new StartCheckoutEvent()
        .putCustomAttribute("name",itemName)
        .putCustomAttribute("type",itemType)
        .putCustomAttribute("itemId",itemId);
    startCheckoutEvent.putTotalPrice(BigDecimal.valueOf(amount));
    startCheckoutEvent.putCurrency(Currency.getInstance(currency));
    startCheckoutEvent.putItemCount(1);

    answers.logStartCheckout(startCheckoutEvent);

    Bundle bundle= new Bundle();
    bundle.putDouble(FirebaseAnalytics.Param.VALUE, amount);
    bundle.putString(FirebaseAnalytics.Param.CURRENCY, currency);
    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.BEGIN_CHECKOUT, bundle);

  }

  /**
   * Sent only to Answers; nothing reaches Firebase.
   */
  public static void share(String method,String contentName,String contentType,String contentId){
      answers.logShare(new ShareEvent()
          .putMethod(method)
          .putContentName(contentName)
          .putContentType(contentType)
          .putContentId(contentId));
  }

  public static void rating(final int rating, final String contentName) {
    answers.logRating(new RatingEvent()
            .putRating(rating)
            .putContentName(contentName));
  }

  public static void signUp(String method, String rid, boolean success) {
    answers.logSignUp(new SignUpEvent()
          .putMethod(method)
          .putCustomAttribute("rid",rid)
          .putSuccess(success));
  }

  /**
   * The method goes only to Answers; Firebase gets screen and success under its own login event.
   */
  public static void login(String method, String screen,boolean success){
    answers.logLogin(new LoginEvent()
        .putMethod(method)
        .putCustomAttribute("screen",screen)
        .putSuccess(success));

    Bundle bundle = new Bundle();
    bundle.putString("screen",screen);
    bundle.putBoolean("success",success);
    mFirebaseAnalytics.logEvent("login", bundle);
  }

  public static void invite(String method,String screen,int count){
    answers.logInvite(new InviteEvent()
        .putMethod(method)
        .putCustomAttribute("screen",screen)
        .putCustomAttribute("count",count));
  }

  /**
   * Only type is used: as the level name in Answers and Firebase, and as the level_start crash
   * key. section and group are not read.
   */
  public static void levelStart(String type,String section,String group){
    answers.logLevelStart(new LevelStartEvent()
            .putLevelName(type));
      Crashlytics.setString("level_start", type);
    Bundle bundle = new Bundle();
    bundle.putString("level", type);
    mFirebaseAnalytics.logEvent("level_start", bundle);
  }





  /**
   * Mirrors levelStart and adds score and success; section and group again go unread.
   */
  public static void levelEnd(String type,String section,String group,
                              int score,boolean success){
    answers.logLevelEnd(new LevelEndEvent()
            .putLevelName(type)
            .putScore(score)
            .putSuccess(success));
    Crashlytics.setString("level_end", type);
    Bundle bundle = new Bundle();
    bundle.putString("level",type);
    bundle.putInt("score",score);
    bundle.putBoolean("success",success);
    mFirebaseAnalytics.logEvent("level_end", bundle);

  }

  /**
   * Sends p0 to p8 to Answers under a fixed "Track" event with short attribute keys; type appears
   * only in the report line. For example, type "t", p0 "a", p1 "b", p2 to p6 empty, p7 3 and p8
   * "x" produce the report "t;a;b;;;;;;3;x".
   */
  public static void customEvent(String type,String p0,String p1,String p2,String p3,
                                 String p4,String p5,String p6,int p7,String p8){
    answers.logCustom(new CustomEvent("Track")
        .putCustomAttribute("k",p0)
        .putCustomAttribute("p",p1)
        .putCustomAttribute("c",p2)
        .putCustomAttribute("o",p3)
        .putCustomAttribute("f",p4)
        .putCustomAttribute("g",p5)
        .putCustomAttribute("s",p6)
        .putCustomAttribute("co",p7)
        .putCustomAttribute("oppId",p8));
    // A null argument appears as the text "null" in the joined line.
    sendReport(type+";"+p0+";"+p1+";"+p2+";"+p3+";"+p4+";"+p5+";"+p6+";"+p7+";"+p8);
  }

  /**
   * Writes the line to the Crashlytics log that accompanies crash reports, so init must have set
   * crashlytics.
   */
  public static void sendReport(String report){
    crashlytics.core.log(1,"WordTrip", report);
  }

  /**
   * Returns at once when source is null. Other null parts become empty strings, so both back ends
   * get all five keys.
   */
  public static void install(String name,String source,String medium,String term,String content, String campaign){

    if(source == null) return;

    if(medium == null) medium = "";
    if(term == null) term = "";
    if(content == null) content = "";
    if(campaign == null) campaign = "";
    // fabric
      try {
          // The only method here that checks the clients for null; it logs instead of sending
          // until init has succeeded. name becomes the event name in both Answers and Firebase.
          if(answers != null && mFirebaseAnalytics != null) {
              answers.logCustom(new CustomEvent(name)
                      .putCustomAttribute("source",source)
                      .putCustomAttribute("medium",medium)
                      .putCustomAttribute("term",term)
                      .putCustomAttribute("content",content)
                      .putCustomAttribute("campaign",campaign));

              Bundle params = new Bundle();
              params.putString("source", source);
              params.putString("medium", medium);
              params.putString("term", term);
              params.putString("content", content);
              params.putString("campaign", campaign);
              mFirebaseAnalytics.logEvent(name, params);
          }
          else{
              Log.i("WordTrip","Null objects while tracking installs");
          }
        }
        catch (Exception e){
            e.printStackTrace();
        }


  }

  /**
   * The flag goes to Answers as text and to Firebase as a boolean, under the same event name.
   */
  public static void userSyncStart(boolean hasId){
    answers.logCustom(new CustomEvent("SyncStartUser")
        .putCustomAttribute("hasRefId",""+hasId));

    // firebase
    Bundle bundle = new Bundle();
    bundle.putBoolean("hasRefId",hasId);
    mFirebaseAnalytics.logEvent("SyncStartUser", bundle);
  }

  /**
   * Same split as userSyncStart: Answers gets hasRefId and success as strings, Firebase gets them
   * as booleans.
   */
  public static void userSyncEnd(boolean hasId,String action,boolean success){
    answers.logCustom(new CustomEvent("SyncEndUser")
        .putCustomAttribute("hasRefId",""+hasId)
        .putCustomAttribute("action",action)
        .putCustomAttribute("success",""+success));

    // firebase
    Bundle bundle = new Bundle();
    bundle.putBoolean("hasRefId",hasId);
    bundle.putString("action",action);
    bundle.putBoolean("success",success);
    mFirebaseAnalytics.logEvent("SyncEndUser", bundle);


  }

  /**
   * Probes connectivity twice through Util before logging, then sends the level with both results
   * to Answers and Firebase.
   */
  public static void refIdMissing(int level){
		boolean online = Util.isOnline();
		boolean ping = Util.isPingWorking();
    answers.logCustom(new CustomEvent("RefIdMissing")
        .putCustomAttribute("level",level)
        .putCustomAttribute("online",""+online)
        .putCustomAttribute("ping",""+ping));

    // firebase
    Bundle bundle = new Bundle();
    bundle.putInt("level",level);
    bundle.putBoolean("online",online);
    bundle.putBoolean("ping",ping);
    mFirebaseAnalytics.logEvent("RefIdMissing", bundle);

  }
  /**
   * Fires the Adjust install event at most once per refId. The flag key for refId "abc" is
   * "install_abc"; once it is stored true, later calls for that id send nothing.
   */
  public static void installEvent(String refId) {
    SharedPreferences prefs = activity.getSharedPreferences("GamePrefs", activity.MODE_PRIVATE);

  //triggering custom logout event to adjust
    Map<String, ?> settings = prefs.getAll();
    // Scans every stored preference key. If any key contains the same token text used for the
    // event below, the type sent becomes "logout"; otherwise it stays "install".
    Iterator<? extends Map.Entry<String, ?>> settingsIterator = settings.entrySet().iterator();
    String evtType = "install";
    while(settingsIterator.hasNext()){
        Map.Entry<String, ?> pair = settingsIterator.next();
        String key = pair.getKey();
        if(key.contains("kycrqb")){
            evtType = "logout";
            break;
        }
    }



    String keyStr = "install_"+refId;
    if(prefs != null && !prefs.getBoolean(keyStr, false)) {

      AdjustEvent adj = new AdjustEvent("kycrqb");
      adj.addPartnerParameter("refid", refId);
      // gid, cli and the build version code are fixed partner parameters shared with
      // triggerAdjustEvent.
      adj.addPartnerParameter("gid", "9");
      adj.addPartnerParameter("cli", "0");
      adj.addPartnerParameter("b", "" + Util.getVersionCode());
        adj.addPartnerParameter("evty",""+evtType);
      Adjust.trackEvent(adj);

      Log.i("WordTrip", "firing custom install event with refid::" + refId);

      SharedPreferences.Editor editor = prefs.edit();
      editor.putBoolean(keyStr, true);
      // apply writes to disk asynchronously, but the in-memory preferences already hold true, so a
      // second call in the same process is skipped too.
      editor.apply();
    }
  }

  /**
   * Sends the level as ts through the once-per-refId path. Only the first call for a refId is
   * reported, and a later level for the same refId sends nothing.
   */
  public static void incentLevelComplete(String refId, String level) {

    String evtToken = "wdft80";
    triggerAdjustCustomEvent(refId, evtToken, level);
  }

  /**
   * Wraps triggerAdjustEvent in a once-only guard keyed by token and refId, for example
   * "wdft80_abc" for refId "abc". The flag is set after the event fires.
   */
  public static void triggerAdjustCustomEvent(String refId, String evtToken, String currIncentVal) {

    SharedPreferences prefs = activity.getSharedPreferences("GamePrefs", activity.MODE_PRIVATE);

    String keyStr = evtToken+"_"+refId;
    if(prefs != null && !prefs.getBoolean(keyStr, false)) {

      // fire adjust event
      triggerAdjustEvent(refId, evtToken, currIncentVal);

      SharedPreferences.Editor editor = prefs.edit ();
      editor.putBoolean(keyStr, true);
      editor.apply();
    }
  }

  /**
   * Sends every time, with no guard; currIncentVal goes out as ts both as a callback parameter and
   * as a partner parameter.
   */
  public static void triggerAdjustEvent(String refId, String evtToken, String currIncentVal) {


    AdjustEvent adj = new AdjustEvent(evtToken);
    adj.addPartnerParameter("refid", refId);
    adj.addPartnerParameter("gid", "9");
    adj.addPartnerParameter("cli", "0");
    adj.addPartnerParameter("b", "" + Util.getVersionCode());
    adj.addCallbackParameter("ts", currIncentVal);
    adj.addPartnerParameter("ts", currIncentVal);
    Adjust.trackEvent(adj);

    Log.i("WordTrip", "firing adjust event with refid::" + refId);
  }

  /**
   * The build number is sent as text from Util.getVersionCode.
   */
  public static void syncFabricEvent(String evName,String status){
    answers.logCustom(new CustomEvent(evName)
        .putCustomAttribute("status",status)
        .putCustomAttribute("buildNum",""+Util.getVersionCode()));
  }

  /**
   * Reports through Track.trackCounter and then as an Answers crash event.
   */
  public static void crashEvent(String name, String reason,String stackTrace){
    Track.trackCounter("crash",name,reason,stackTrace,"","","","1","");
    answers.logCustom(new CustomEvent("crash")
        .putCustomAttribute("name",name)
        .putCustomAttribute("reason",reason)
        .putCustomAttribute("version",stackTrace));
  }

  public static void alarmErrorEvent(String type){
    answers.logCustom(new CustomEvent("alarm_error")
        .putCustomAttribute("type",type));
  }

  public static void alarmEvent(String type){
    answers.logCustom(new CustomEvent("alarm")
        .putCustomAttribute("type",type));
  }

  public static void alarmEventFor(String day,String type){
    answers.logCustom(new CustomEvent("alarm")
        .putCustomAttribute("day",day).putCustomAttribute("type",type));
  }

  public static void notifSentEventFor(String day,String type,String name,String img){
    answers.logCustom(new CustomEvent("alarm_sent_")
        .putCustomAttribute("type",type)
        .putCustomAttribute("name",name)
        .putCustomAttribute("day",day)
        .putCustomAttribute("graphic",img));

  }

  public static void notifNotSentEventFor(String day,String type,String reason){
    answers.logCustom(new CustomEvent("alarm_not_sent_")
        .putCustomAttribute("type",type)
        .putCustomAttribute("day",day)
        .putCustomAttribute("reason",reason));
  }

  /**
   * The banner, interstitial, video and offerwall helpers each log one Answers event whose status
   * attribute carries the reason. The offerwall helper also records the placement.
   */
  public static void bannerEventFor(String reason){
    answers.logCustom(new CustomEvent("BannerAds")
        .putCustomAttribute("status",reason));
  }

  public static void interstitialEventFor(String reason){
    answers.logCustom(new CustomEvent("interstitialAds")
        .putCustomAttribute("status",reason));
  }

  public static void videoEventFor(String reason){
    answers.logCustom(new CustomEvent("videoAds")
        .putCustomAttribute("status",reason));
  }

  public static void offerwallEventFor(String reason, String placement){
    answers.logCustom(new CustomEvent("offerwallAds")
        .putCustomAttribute("status",reason).putCustomAttribute("offerwallType",placement));
  }

    /**
     * These three helpers log only to Answers; the first two use callFrom as the event name.
     */
    public static void sendFirebaseErrorEvents(String callFrom, String spriteName) {
        answers.logCustom(new CustomEvent(callFrom)
            .putCustomAttribute("SpriteName",spriteName));
    }

    public static void sendFirebasePositionEvents(String callFrom, String spineScreen) {
        answers.logCustom(new CustomEvent(callFrom)
            .putCustomAttribute("ScreenName",spineScreen));
    }

    public static void sendFirebaseScreenErrorEvent(String lHeight) {
        answers.logCustom(new CustomEvent("ScreenUpdateError")
            .putCustomAttribute("Updating",lHeight));
    }

    /**
     * Also Answers only: the event type is the event name, with the gid, cli and build values the
     * Adjust events carry, and cli as a number here.
     */
    public static void sendFirebaseCustomEvent(String evtType, String refId){

      answers.logCustom(new CustomEvent(evtType)
          .putCustomAttribute("refid",refId)
          .putCustomAttribute("gid","9")
          .putCustomAttribute("cli",0)
          .putCustomAttribute("b",Util.getVersionCode()));
      Log.i("WordTrip", "triggeringEventsLog: FireBase Events Log: Firing FireBase Event with refId -> " + refId + " eventName -> " + evtType);

    }

    /**
     * Sends an Adjust event with the fixed gid, cli and build parameters but no refid.
     */
    public static void triggerAdsAdjustEvents(String evtToken) {


        AdjustEvent adj1 = new AdjustEvent(evtToken);
        adj1.addPartnerParameter("gid", "9");
        adj1.addPartnerParameter("cli", "0");
        adj1.addPartnerParameter("b", ""+Util.getVersionCode());
        Adjust.trackEvent(adj1);


    }


}
