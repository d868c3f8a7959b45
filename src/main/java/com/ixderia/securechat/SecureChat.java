/*
 * Application class that wires the chat process together. onCreate registers the static instance,
 * sets up logging, analytics and hourly log polling, and initializes voice. It then builds the
 * chat model and its helpers into static fields, which the rest of the app reads through static
 * getters. getInstance throws until setInstance has run. Every toast and message method ends in
 * showToast(String, int), which posts a ToastTask to a main-thread Handler, so these methods can
 * be called from any thread. Connection and logout events start and stop the services.
 */
package com.ixderia.securechat;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.StringRes;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.widget.Toast;

import biz.calnovan.Logger;

import com.ixderia.analytics.ActivityTracker;
import com.ixderia.analytics.AnalyticsFacade;
import com.ixderia.securechat.activity.NavigationActivity;
import com.ixderia.securechat.analytics.AnalyticsConfig;
import com.ixderia.securechat.analytics.ScreenCodes;
import com.ixderia.securechat.connection.AsmackModel;
import com.ixderia.securechat.connection.ChatService;
import com.ixderia.securechat.connection.MucRoomManager;
import com.ixderia.securechat.contacts.ContactStoreFactory;
import com.ixderia.securechat.contacts.sync.ContactRepository;
import com.ixderia.securechat.crypto.AppFiles;
import com.ixderia.securechat.omemo.OmemoHelper;
import com.ixderia.securechat.service.HeadsetService;
import com.ixderia.securechat.service.PlayerControllerService;
import com.ixderia.securechat.service.SecureChatService;
import com.ixderia.securechat.storage.AppSettings;
import com.ixderia.securevoice.SipManager;
import com.ixderia.securevoice.crash.ActivityTags;
import com.ixderia.securevoice.service.LinphoneService;
import com.squareup.leakcanary.RefWatcher;

import java.io.File;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.schedulers.Schedulers;

public class SecureChat extends MultiDexApplication {

  /**
   * Package-private so ModelShutdownTask can reach it; it stays null until initModels runs, and
   * prepare uses that null as its not-yet-built test.
   */
  static ChatService model = null;
  private static SecureChat instance;
  private static MucRoomManager listener = null;
  private static OmemoHelper store = null;
  private static ContactRepository controller = null;
  private RefWatcher refWatcher;
  private Handler handler;

  /**
   * Throws IllegalArgumentException, rather than returning null, when called before setInstance.
   */
  public static SecureChat getInstance() {
    if (instance == null) {
      throw new IllegalArgumentException();
    }
    return instance;
  }

  private void initialize() {
    refWatcher = createRefWatcher();
    // Bound to the main looper so runnables posted from background threads run on the UI thread;
    // it must exist before showToast or initModels use it.
    handler = new Handler(Looper.getMainLooper());
    initLoggers();
    // apply a pending one-time settings update
    if (AppSettings.isForceUpdateSettings1115()) {
      AppSettings.setMintIntegration(true);
      AppSettings.resetForceUpdateSettings1115();
    }
    Logger.init(AppFiles.logDir, AppFiles.logFileName, false, LogListener.getInstance());
    // A logs directory under the app's private files directory is created when missing.
    File logsDir = new File(this.getFilesDir(), "logs");
    if (!logsDir.exists()) {
      logsDir.mkdirs();
    }
    startPolling();
  }

  private void initLoggers() {
    AnalyticsFacade.getInstance().init(this, new AnalyticsConfig(), null);
    ActivityTracker.getInstance().addClassNames(ScreenCodes.getCodes());
    ActivityTracker.getInstance().addClassNames(ActivityTags.getActivityTags());
  }

  private void initVoice() {
    SipManager.init(this);
    SipManager.setServiceName(getString(R.string.voice_service_name));
    SipManager.getInstance().setActivityClass(NavigationActivity.class);
  }

  private void initModels() {
    model = new AsmackModel();
    listener = new MucRoomManager();
    store = new OmemoHelper();
    // ContactRepository receives the model built just above, so model must be assigned before this
    // line.
    controller =
        new ContactRepository(ContactStoreFactory.createChatStore(),
            ContactStoreFactory.createContactsStore(), model, this);
    model.setListener(listener);
    // If the model is not yet running, ModelShutdownTask calls its startService on the main thread
    // 2000 ms later.
    if (!model.isRunning()) {
      handler.postDelayed(ModelShutdownTask.getInstance(), 2000);
    }
  }

  /**
   * Creates the models when the process was started by a receiver or a service before any screen,
   * and starts the app's services unless the user has logged out.
   */
  public static void ensureInitialized() {
    prepare();
    if (!AppSettings.isUserLogout()) {
      getInstance().startServices();
    }
  }

  /**
   * Creates the models if initModels has not run yet in this process.
   */
  public static synchronized void prepare() {
    // Synchronized so that concurrent callers build the models only once; onCreate already calls
    // initModels, so after it this does nothing.
    if (model == null) {
      getInstance().initModels();
    }
  }

  public static Context getAppContext() {
    return getInstance().getApplicationContext();
  }

  public static MucRoomManager getListener() {
    return listener;
  }

  public static OmemoHelper getStore() {
    return store;
  }

  public static ContactRepository getController() {
    return controller;
  }

  private void startPolling() {
    // interval emits first after one POLL_PERIOD (one hour) and then hourly on the io scheduler;
    // the subscription is not kept, so it runs for the life of the process.
    Observable.interval(AppConstants.Timeouts.POLL_PERIOD, TimeUnit.MILLISECONDS)
        .subscribeOn(Schedulers.io())
        .subscribe(PollAction.lambdaFactory$(), ErrorAction.lambdaFactory$());
  }

  public static ChatService getModel() {
    return model;
  }

  public static RefWatcher getRefWatcher(Context context) {
    // The cast assumes the application context is this class.
    SecureChat application = (SecureChat) context.getApplicationContext();
    return application.refWatcher;
  }

  /**
   * The resource and String overloads of showToast and showMessage all default to
   * Toast.LENGTH_LONG.
   */
  public void showToast(@StringRes int resId) {
    showToastRes(resId);
  }

  public void showToast(String message) {
    showToast(message, Toast.LENGTH_LONG);
  }

  public void showMessage(@StringRes int resId) {
    showToastRes(resId);
  }

  public void showMessage(String message) {
    showToast(message, Toast.LENGTH_LONG);
  }

  public void showMessage(String message, int duration) {
    showToast(message, duration);
  }

  public void showMessageText(String message) {
    showToast(message, Toast.LENGTH_LONG);
  }

  /**
   * Writes the error to the app log, whose last rows PollAction sends on.
   */
  public void reportError(String message) {
    Logger.log("SecureChatApplication:: ", "Error: " + message);
  }

  public void showShortToast(String message) {
    showToast(message, Toast.LENGTH_SHORT);
  }

  @Override
  protected void attachBaseContext(Context base) {
    super.attachBaseContext(base);
    MultiDex.install(this);
  }

  public void showToast(String message, int duration) {
    // Null or empty messages are dropped without posting anything.
    if (!TextUtils.isEmpty(message)) {
      handler.post(ToastTask.create(this, message, duration));
    }
  }

  public void setInstance() {
    instance = this;
  }

  public void cancelToasts() {
    // Removes every pending runnable on the shared handler, not only toasts, so a
    // ModelShutdownTask still waiting from initModels is cancelled too.
    handler.removeCallbacksAndMessages(null);
  }

  /**
   * Closes the notification shade and other system dialogs, so a logout shows the app's own
   * screen.
   */
  public void closeDialogs() {
    sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
  }

  /**
   * The connection is up: the foreground service keeps the process (and so the connection) alive.
   */
  public void notifyConnected() {
    startServices();
  }

  /**
   * A logout without reconnect: nothing needs to stay alive for the connection any more.
   */
  public void onLoggedOut() {
    stopServices();
  }

  /**
   * Shows the notice of a remote wipe before the process is killed.
   */
  public void setWipeMessage(String message) {
    showToast(message, Toast.LENGTH_LONG);
  }

  /**
   * Closes the connection and stops the app's services; the caller then ends the process.
   */
  public void shutdown() {
    // The model may not exist yet if shutdown runs before initModels, so disconnect is skipped
    // then.
    if (model != null) {
      model.disconnect();
    }
    stopServices();
  }

  public void startServices() {
    startService(new Intent(this, SecureChatService.class));
    startService(new Intent(this, HeadsetService.class));
  }

  public void stopServices() {
    stopService(new Intent(this, SecureChatService.class));
    stopService(new Intent(this, HeadsetService.class));
    stopService(new Intent(this, PlayerControllerService.class));
    stopService(new Intent(this, LinphoneService.class));
  }

  /**
   * Returns RefWatcher.DISABLED here; initialize stores whatever this returns, so a subclass can
   * override it.
   */
  protected RefWatcher createRefWatcher() {
    return RefWatcher.DISABLED;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // setInstance runs first so getInstance works during the later steps; initModels comes after
    // initialize because its postDelayed needs the handler.
    setInstance();
    initialize();
    initVoice();
    initModels();
    Logger.log("SecureChatApplication:: ", "Created");
  }

  @Override
  public void onLowMemory() {
    super.onLowMemory();
    Logger.log("SecureChatApplication:: ", "onLowMemory");
  }

  @Override
  public void onTerminate() {
    super.onTerminate();
    // Stops all four services the app may have started, including the voice and player services
    // that startServices does not start.
    stopServices();
    Logger.log("SecureChatApplication:: ", "Terminated");
  }

  public void showToastRes(@StringRes int resId) {
    showToast(getString(resId), Toast.LENGTH_LONG);
  }
}
