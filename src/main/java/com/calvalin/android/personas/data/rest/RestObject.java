/*
 * Marker interface that bounds the types RestMethod may deserialize into.
 */
package com.calvalin.android.personas.data.rest;

public interface RestObject
{
}
