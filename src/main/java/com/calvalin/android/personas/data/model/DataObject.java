/*
 * Abstract base holding an integer id, set by the constructor and changeable through setId.
 */
package com.calvalin.android.personas.data.model;

public abstract class DataObject
{
    private int _id;

    public DataObject(int id)
    {
        setId(id);
    }

    public int getId()
    {
        return _id;
    }

    public void setId(int id)
    {
        _id = id;
    }
}
