package com.calvalin.android.personas.data.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.calvalin.android.personas.util.Constants;

/**
 * The Class PersonasServiceHelper.
 */
public class PersonasServiceHelper extends ServiceHelper {

  /** The lock. */
  private static Object lock = new Object();

  /** The instance. */
  private static PersonasServiceHelper instance;

  /**
   * Instantiates a new personas service helper.
   * 
   * @param context
   *          the context
   */
  private PersonasServiceHelper(Context context) {
    super(context);
  }

  /**
   * Gets the single instance of PersonasServiceHelper.
   * 
   * @param context
   *          the context
   * @return single instance of PersonasServiceHelper
   */
  public static PersonasServiceHelper getInstance(Context context) {
    // The lock ensures only one helper is ever created. Later context arguments are ignored.
    synchronized (lock) {
      if (instance == null)
        instance = new PersonasServiceHelper(context);

    }
    return instance;
  }

  /**
   * Gets the consommation.
   * 
   * @return the consommation
   */
  public long getConsommation() {
    // With null params, the base get() builds a map holding only the method name. Repeated calls
    // while a request is pending therefore return the same id and don't start the service again.
    return super.get(PersonasService.class, PersonasService.METHOD_GET_CONSOMMATION, null);
  }

  /**
   * Callback for the getConsommation service
   * 
   * @param resultCode
   * @param resultExtras
   * @param originalMethodName
   */
  @Override
  protected void onResponse(int resultCode, Bundle resultExtras, String originalMethodName) {
    // Widgets refresh for any result code, including -1 after a failed request.
    if (originalMethodName.equals(PersonasService.METHOD_GET_CONSOMMATION)) {
      refreshWidgets();
      launchNotification();
    }
  }

  /**
   * Refresh all the widget data.
   */
  public void refreshWidgets() {

    for (Class<?> widgetClass : Constants.Widget.Widgets) {
      Intent updateIntent = new Intent(this.getContext(), widgetClass);
      // Widget receivers must declare this exact action string to get the update.
      updateIntent.setAction("com.calvalin.android.personas.widget.SERVICE_TRIGGERED_UPDATE");
      this.getContext().sendBroadcast(updateIntent);
    }
  }

  /**
   * Launches the notification; currently does nothing.
   */
  private void launchNotification() {

  }
}
