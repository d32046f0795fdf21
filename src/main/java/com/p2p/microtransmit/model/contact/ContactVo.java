/*
 * Stores one contact's name, number, phone list and structured name, and turns them into a
 * hand-built JSON text. getFileSize reports the byte length of that text, so the size changes with
 * every field that toJsonString writes. contactId and sortKey are not written into the JSON.
 * StructuredName and each Phone supply their own JSON fragments, which are nested unchanged.
 */
package com.p2p.microtransmit.model.contact;

import com.p2p.microtransmit.FileInfoVo;

import java.util.List;

public class ContactVo extends FileInfoVo {
	private int contactId;  //联系人id
	private String sortKey;
	private String displayName;
	private String phoneNumber;
	private List<Phone> phoneList;
	private StructuredName structuredName;
	public int getContactId() {
		return contactId;
	}
	public void setContactId(int contactsId) {
		this.contactId = contactsId;
	}
	public String getSortKey() {
		return sortKey;
	}
	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}
	public String getDisplayName() {
		return displayName;
	}
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	public String getPhoneNumber() {
		return phoneNumber;
	}
	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
	public List<Phone> getPhoneList() {
		return phoneList;
	}
	public void setPhoneList(List<Phone> phoneList) {
		this.phoneList = phoneList;
	}
	public StructuredName getStructuredNameVo() {
		return structuredName;
	}
	public void setStructuredNameVo(StructuredName structuredName) {
		this.structuredName = structuredName;
	}
	@Override
	public Long getFileSize() {
		// Uses the platform default charset, so a non-ASCII name counts more than once: in UTF-8,
		// "é" adds 2 bytes, not 1.
		return (long)toJsonString().getBytes().length;
	}
	/**
	 * return json string of ContactVo
	 */
	public String toJsonString(){
		StringBuilder builder = new StringBuilder();
		builder.append("{");
		// A null field is not written as JSON null: escapeJson returns null and string
		// concatenation turns it into the four letters null inside quotes, e.g.
		// "displayName":"null".
		builder.append("\"displayName\":").append("\""+escapeJson(displayName)+"\"").append(",");
		builder.append("\"phoneNumber\":").append("\""+escapeJson(phoneNumber)+"\"").append(",");
		builder.append("\"phoneList\":").append("[");
		if (phoneList != null && !phoneList.isEmpty()) {
			// A comma goes between elements only, so with 3 phones the output is [a,b,c], and a
			// null or empty list gives [].
			for (int i = 0; i < phoneList.size(); ++i) {
				builder.append(phoneList.get(i).toJsonString());
				if (i != phoneList.size()-1) {
					builder.append(",");
				}
			}
		}
		builder.append("]").append(",");
		builder.append("\"structuredName\":");
		// Writes the same text a StructuredName with every field null would produce, so readers
		// always find all six keys.
		if (structuredName==null) {
			builder.append("{");
			builder.append("\"givenName\":").append("\""+(String)null+"\"").append(",");
			builder.append("\"middleName\":").append("\""+(String)null+"\"").append(",");
			builder.append("\"familyName\":").append("\""+(String)null+"\"").append(",");
			builder.append("\"displayName\":").append("\""+(String)null+"\"").append(",");
			builder.append("\"prefix\":").append("\""+(String)null+"\"").append(",");
			builder.append("\"suffix\":").append("\""+(String)null+"\"");
			builder.append("}");
		}else{
			builder.append(structuredName.toJsonString());
		}
		builder.append("}");
		return builder.toString();
	}

	static String escapeJson(String value) {
		if (value == null) {
			return null;
		}
		// Backslashes are doubled before quotes are escaped; the other order would double the
		// backslash just added, turning a"b into a\\"b instead of a\"b.
		return value.replace("\\", "\\\\").replace("\"", "\\\"");
	}
    
    
}
