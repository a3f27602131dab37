/*
 * Base fields shared by payment entries, with amount kept as the text received; the constructor
 * does not set number.
 */
package com.valroren.nouneduportal.model;

public class PaymentInfo {

    // payment description
    public String description;
    // payment amount
    public String amount;
    // payment channel
    public String channel;

    public String number;

    public PaymentInfo(String description, String amount, String channel) {
        this.description = description;
        this.amount = amount;
        this.channel = channel;
    }
}
