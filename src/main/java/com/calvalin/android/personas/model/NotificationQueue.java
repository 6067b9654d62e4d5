/*
 * Holds a single usage percentage as a DataObject with id 0; the only constructor takes no
 * arguments, so the value is set afterwards with setUsagePercentage.
 */
package com.calvalin.android.personas.model;

import com.calvalin.android.personas.data.model.DataObject;

public class NotificationQueue extends DataObject{

    private double usagePercentage;

    public NotificationQueue()
    {
        super(0);
    }

    public double getUsagePercentage() {
        return usagePercentage;
    }

    public void setUsagePercentage(double usagePercentage) {
        this.usagePercentage = usagePercentage;
    }
}
