package com.calvalin.android.personas.util;

import java.io.Serializable;

/**
 * This class is used to store data about bytes usage.
 */
public class CacheSharedPref implements Serializable {

    //-----------------------------------------------------------------
    // ATTRIBUTES
    //-----------------------------------------------------------------

    /**
     * Count of used bytes.
     */
    long usedBytes;

    /**
     * Count of included bytes.
     */
    long includedBytes;

    /**
     * Bytes usage status.
     */
    String conso;

    /**
     * Bytes forfait.
     */
    String forfait;

    /**
     * The number of days left before the start of a new cycle.
     */
    int dayLeft;

    /**
     * The formatted phone number.
     */
    String formattedPhoneNumber;

    /**
     * The last time the data was updated.
     */
    String lastTimeUpdate;

    //-----------------------------------------------------------------
    // CONSTRUCTOR
    //-----------------------------------------------------------------

    /**
     * The main constructor.
     */
    public CacheSharedPref() {

    }

    //-----------------------------------------------------------------
    // PROPERTY ACCESSORS
    //-----------------------------------------------------------------

    /**
     * Returns the number of used bytes.
     * @return The number of used bytes.
     */
    public long getUsedBytes() {
        // The constructor assigns nothing, so numbers read 0 and strings read null until set. The
        // class is Serializable with no declared serialVersionUID, so changing its fields changes
        // the computed ID and stops earlier serialized copies from loading.
        return usedBytes;
    }

    /**
     * This method is used to set the number of used bytes.
     * @param usedBytes The number of used bytes.
     */
    public void setUsedBytes(long usedBytes) {
        // No check is made; negative values or values above includedBytes are stored as given.
        this.usedBytes = usedBytes;
    }

    /**
     * This method is used to get the number of included bytes.
     * @return The number of included bytes.
     */
    public long getIncludedBytes() {
        return includedBytes;
    }

    /**
     * This method is used to set the number of included bytes.
     * @param includedBytes The number of included bytes.
     */
    public void setIncludedBytes(long includedBytes) {
        this.includedBytes = includedBytes;
    }

    /**
     * This method is used to get the bytes usage status.
     * @return The status.
     */
    public String getConso() {
        // Stays null until set, so callers must handle a missing status.
        return conso;
    }

    /**
     * This method is used to set the bytes usage status.
     * @param conso The status.
     */
    public void setConso(String conso) {
        this.conso = conso;
    }

    /**
     * This method is used to get the bytes forfait.
     * @return The forfait.
     */
    public String getForfait() {
        return forfait;
    }

    /**
     * This method is used to set the byte forfait.
     * @param forfait The forfait.
     */
    public void setForfait(String forfait) {
        this.forfait = forfait;
    }

    /**
     * This method is used to get the number of days left before the start of a new cycle.
     * @return The number of days left.
     */
    public int getDayLeft() {
        // Reads 0 both before any value is set and when 0 was set, so the two cannot be told apart
        // here.
        return dayLeft;
    }

    /**
     * This method is used to set the number of days left before the start of a new cycle.
     * @param dayLeft The number of days left.
     */
    public void setDayLeft(int dayLeft) {
        this.dayLeft = dayLeft;
    }

    /**
     * This method is used to return the formatted phone number.
     * @return The formatted phone number.
     */
    public String getFormattedPhoneNumber() {
        return formattedPhoneNumber;
    }

    /**
     * This method is used to set the formatted phone number.
     * @param formattedPhoneNumber The formatted phone number.
     */
    public void setFormattedPhoneNumber(String formattedPhoneNumber) {
        this.formattedPhoneNumber = formattedPhoneNumber;
    }

    /**
     * This method is used to return the last time the data was updated.
     * @return The last time the data was updated.
     */
    public String getLastTimeUpdate() {
        // Kept as text exactly as given, with no parsing or format check.
        return lastTimeUpdate;
    }

    /**
     * This method is used to set the last time the data was updated.
     * @param lastTimeUpdate The last time the data was updated.
     */
    public void setLastTimeUpdate(String lastTimeUpdate) {
        this.lastTimeUpdate = lastTimeUpdate;
    }

}
