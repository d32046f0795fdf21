/*
 * Keeps the parts of a contact's name and writes them out as a JSON object whose keys match the
 * empty placeholder built in ContactVo. Each getter hides any value that StringUtils.isNull flags
 * by returning null. toJsonString reads the raw fields, not the getters, so a value a getter hides
 * still appears in the JSON. Null fields become the quoted text null, as in ContactVo.
 */
package com.p2p.microtransmit.model.contact;

import com.p2p.microtransmit.utils.StringUtils;

import java.io.Serializable;

public class StructuredName implements Serializable{
	private String givenName; //联系人名字--姓名(P)
	private String familyName; //姓氏
	private String middleName;
	private String prefix;
	private String suffix;
	private String displayName; //完整姓名
	public String getGivenName() {
		// The stored value is kept as is; only what the getter returns is changed to null.
		if (StringUtils.isNull(givenName)) {
			return null;
		}
		return givenName;
	}
	public void setGivenName(String givenName) {
		this.givenName = givenName;
	}
	public String getMiddleName() {
		if (StringUtils.isNull(middleName)) {
			return null;
		}
		return middleName;
	}
	public void setMiddleName(String middleName) {
		this.middleName = middleName;
	}
	public String getFamilyName() {
		if (StringUtils.isNull(familyName)) {
			return null;
		}
		return familyName;
	}
	public void setFamilyName(String familyName) {
		this.familyName = familyName;
	}
	public String getDisplayName() {
		if (StringUtils.isNull(displayName)) {
			return null;
		}
		return displayName;
	}
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	public String getPrefix() {
		if (StringUtils.isNull(prefix)) {
			return null;
		}
		return prefix;
	}
	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}
	public String getSuffix() {
		if (StringUtils.isNull(suffix)) {
			return null;
		}
		return suffix;
	}
	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}
	public String toJsonString(){
		StringBuilder builder = new StringBuilder();
		builder.append("{");
		// Keys are written in a fixed order (givenName, middleName, familyName, displayName,
		// prefix, suffix) that matches ContactVo's null placeholder, and escaping reuses
		// ContactVo.escapeJson.
		builder.append("\"givenName\":").append("\""+ContactVo.escapeJson(givenName)+"\"").append(",");
		builder.append("\"middleName\":").append("\""+ContactVo.escapeJson(middleName)+"\"").append(",");
		builder.append("\"familyName\":").append("\""+ContactVo.escapeJson(familyName)+"\"").append(",");
		builder.append("\"displayName\":").append("\""+ContactVo.escapeJson(displayName)+"\"").append(",");
		builder.append("\"prefix\":").append("\""+ContactVo.escapeJson(prefix)+"\"").append(",");
		builder.append("\"suffix\":").append("\""+ContactVo.escapeJson(suffix)+"\"");
		builder.append("}");
		return builder.toString();
	}
}
