/*
 * Shared data-layer constants: the _id field name and status codes, FAIL marking requests without
 * usable results.
 */
package com.calvalin.android.personas.data;

public interface Constants
{
    public interface GenericFields
    {
        public static final String ID = "_id";
    }

    public interface StatusCode {
        public static final int SUCCESS = 200;
        public static final int FAIL    = -1;
    }
}
