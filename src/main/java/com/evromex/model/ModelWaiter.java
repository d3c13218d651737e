package com.evromex.model;

/**
 * Waiter attached to a room by the POS system, as Gson reads it from POS replies and push
 * messages. confirm is 1 once the waiter has confirmed the call, which can then no longer be
 * cancelled.
 */
public class ModelWaiter {
    private Integer id;
    private String name;
    private int confirm;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getConfirm() {
        return confirm;
    }
}
