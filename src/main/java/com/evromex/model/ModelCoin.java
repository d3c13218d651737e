/*
 * Keeps a virtual-credit total stored through Helper under one key, starting at 0.
 */
package com.evromex.model;

import com.evromex.library.Helper;

/**
 *
 * 管理虛擬幣
 */
public class ModelCoin
{
    private static final String CREDITS = "virtualcredits";

    /**
     * Reads, adds, then writes, so a negative amount deducts; returns the new total.
     */
    public static int addCredits(int credits)
    {
        int currCredits = Helper.readInt(CREDITS, 0);

        currCredits += credits;

        Helper.writeInt(CREDITS, currCredits);

        return currCredits;
    }

    public static int getCredits()
    {
        return Helper.readInt(CREDITS, 0);
    }
}
