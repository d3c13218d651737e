/*
 * Callback that receives a new carrier value as an int.
 */
package com.evromex.coda;

public interface CarrierChangedListener {
    void onCarrierChanged(int carrier);
}
