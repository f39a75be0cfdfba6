/*
 * Holds one recognition result in plain mutable fields, set one by one through setters. The nine
 * text fields start as empty strings, and toJson writes each under its field name; resultCode and
 * cardTypeMatched never appear in the JSON. Setting a text field to null makes toJson leave that
 * key out, because JSONObject.put removes the mapping for a null value.
 */
package com.fenvatia.android.result;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the card engine read from an ID or bank card. resultCode is one of CardRecognizer's
 * RESULT_ codes (RESULT_TYPE_ONE when the card was read); 0 until something sets it.
 */
public class CardResult {

	/**
	 * Stays 0 until setResultCode is called.
	 */
	private int resultCode;
	/**
	 * False until a setter marks the card type as matched.
	 */
	private boolean cardTypeMatched;
	/**
	 * Defaults to an empty string so toJson writes the key even when nothing was read.
	 */
	private String cardNumber = "";
	private String name = "";
	private String sex = "";
	private String nation = "";
	private String birthday = "";
	private String address = "";
	private String issueAuthority = "";
	private String validPeriod = "";
	private String otherInfo = "";

	public int getResultCode() {
		return resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public boolean isCardTypeMatched() {
		return cardTypeMatched;
	}

	public void setCardTypeMatched(boolean cardTypeMatched) {
		this.cardTypeMatched = cardTypeMatched;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getNation() {
		return nation;
	}

	public void setNation(String nation) {
		this.nation = nation;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getIssueAuthority() {
		return issueAuthority;
	}

	public void setIssueAuthority(String issueAuthority) {
		this.issueAuthority = issueAuthority;
	}

	public String getValidPeriod() {
		return validPeriod;
	}

	public void setValidPeriod(String validPeriod) {
		this.validPeriod = validPeriod;
	}

	public String getOtherInfo() {
		return otherInfo;
	}

	public void setOtherInfo(String otherInfo) {
		this.otherInfo = otherInfo;
	}

	/**
	 * Builds a new object on each call, so later setter calls do not change JSON that was already
	 * returned.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("cardNumber", cardNumber);
		json.put("name", name);
		json.put("sex", sex);
		json.put("nation", nation);
		json.put("birthday", birthday);
		json.put("address", address);
		json.put("issueAuthority", issueAuthority);
		json.put("validPeriod", validPeriod);
		json.put("otherInfo", otherInfo);
		return json;
	}
}
