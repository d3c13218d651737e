package com.evromex.coda;

import java.io.Serializable;

/**
 * Result of a carrier-billing order init: result code 0 means accepted, and txnId identifies the
 * transaction to the payment screen.
 */
public class InitResult implements Serializable {
    private short resultCode;
    private long txnId;

    public short getResultCode() {
        return resultCode;
    }

    public void setResultCode(short resultCode) {
        this.resultCode = resultCode;
    }

    public long getTxnId() {
        return txnId;
    }
    public void setTxnId(long txnId) {
        this.txnId = txnId;
    }
}
