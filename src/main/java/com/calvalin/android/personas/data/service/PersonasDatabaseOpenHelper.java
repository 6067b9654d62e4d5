package com.calvalin.android.personas.data.service;

import android.content.Context;

import com.calvalin.android.personas.data.model.DataObject;
import com.calvalin.android.personas.data.utils.DatabaseOpenHelper;
import com.calvalin.android.personas.model.DataUsageDetails;
import com.calvalin.android.personas.model.DataUsageFlexLevelDetails;
import com.calvalin.android.personas.model.DataUsageSummary;
import com.calvalin.android.personas.model.Message;
import com.calvalin.android.personas.model.NotificationQueue;
import com.calvalin.android.personas.model.Period;
import com.calvalin.android.personas.model.RefreshInformation;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class PersonasDatabaseOpenHelper.
 */
public class PersonasDatabaseOpenHelper extends DatabaseOpenHelper {

  /** The Constant DATABASE_NAME. */
  private static final String DATABASE_NAME = "personas.db";

  /** The Constant DATABASE_VERSION. */
  private static final int DATABASE_VERSION = 3;

  /** The personas database open helper. */
  private static PersonasDatabaseOpenHelper personasDatabaseOpenHelper;

  /** The classes. */
  private static List<Class<? extends DataObject>> classes = new ArrayList<Class<? extends DataObject>>() {
    {
      // getClasses() hands this list to the base helper. Only the DataObject classes registered
      // here are returned, in this order.
      add(RefreshInformation.class);
      add(NotificationQueue.class);
      add(Message.class);
      add(Period.class);
      add(DataUsageSummary.class);
      add(DataUsageDetails.class);
      add(DataUsageFlexLevelDetails.class);
    }
  };

  /**
   * Gets the single instance of PersonasDatabaseOpenHelper.
   * 
   * @param context
   *          the context
   * @return single instance of PersonasDatabaseOpenHelper
   */
  public static synchronized PersonasDatabaseOpenHelper getInstance(Context context) {

    // Synchronized on the class, so concurrent first calls create a single helper. The first
    // caller's context is kept, and the context passed on later calls is ignored.
    if (personasDatabaseOpenHelper == null)
      personasDatabaseOpenHelper = new PersonasDatabaseOpenHelper(context);
    return personasDatabaseOpenHelper;
  }

  /**
   * Instantiates a new personas database open helper.
   * 
   * @param context
   *          the context
   */
  private PersonasDatabaseOpenHelper(Context context) {
    // Every instance opens the same file, personas.db, at version 3.
    super(context, DATABASE_NAME, DATABASE_VERSION);
  }

  /**
   * Gets the classes.
   * 
   * @return the classes
   */
  @Override
  protected List<Class<? extends DataObject>> getClasses() {
    // This is the shared static list itself, not a copy, so any change to it is seen by every
    // caller.
    return classes;
  }

}
