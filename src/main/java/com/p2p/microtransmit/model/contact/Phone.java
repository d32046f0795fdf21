/*
 * Holds one contact phone number with its type and writes it out as a small JSON object.
 */
package com.p2p.microtransmit.model.contact;

import java.io.Serializable;

/**
 * A phone number of a contact, with its ContactsContract Phone.TYPE.
 */
public class Phone implements Serializable{
	private int type;
	private String number;
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getNumber() {
		return number;
	}
	public void setNumber(String number) {
		this.number = number;
	}
	public String toJsonString(){
		StringBuilder builder = new StringBuilder();
		builder.append("{");
		builder.append("\"type\":").append(type).append(",");
		// The type goes out as a bare number and the number goes out quoted after
		// ContactVo.escapeJson, so type 2 begins the text as {"type":2,.
		builder.append("\"number\":").append("\""+ContactVo.escapeJson(number)+"\"");
		builder.append("}");
		return builder.toString();
	}
}
