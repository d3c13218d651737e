package com.evromex.mydiosingapp;

/**
 * Tablet listen screen: ScreenListen itself, whose result ScreenParent reads through
 * ScreenListenTab.INT_RECORDING_ID when the screen is larger than 7.
 */
public class ScreenListenTab extends ScreenListen {
}
