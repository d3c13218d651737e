package com.evromex.coda;

import java.io.Serializable;

/**
 * One item of a carrier-billing order: the item code, its name, its price and the item type.
 */
public class ItemInfo implements Serializable {
    private final String code;
    private final String name;
    private final double price;
    private final short type;

    public ItemInfo(String code, String name, double price, short type) {
        this.code = code;
        this.name = name;
        this.price = price;
        this.type = type;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public double getPrice() {
        return price;
    }
}
