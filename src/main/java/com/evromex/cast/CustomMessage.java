package com.evromex.cast;

/**
 * Message sent to the receiver on the custom cast channel. Gson writes the fields as the JSON
 * keys, e.g. {"product":"mydiosing"}.
 */
public class CustomMessage {
    private String product;

    public void setProduct(String product) {
        this.product = product;
    }
}
