/*
 * A payment taken from a reply's credit or debit list. narration, amount and type go to
 * description, amount and channel in PaymentInfo, while transaction_id and date fill the two
 * fields here; every key is required.
 */
package com.valroren.nouneduportal.model;

import org.json.JSONObject;

public class PaymentDetails extends PaymentInfo {

	public String transaction_no;
	public String transaction_date;

	public PaymentDetails(String description, String amount, String transaction_no, String channel, String transaction_date) {
		super(description, amount, channel);
		this.transaction_no = transaction_no;
		this.transaction_date = transaction_date;
	}

	public PaymentDetails(JSONObject object) throws Exception {
		super(object.getString("narration"), object.getString("amount"), object.getString("type"));
		transaction_no = object.getString("transaction_id");
		transaction_date = object.getString("date");
	}
}
