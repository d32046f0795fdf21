/*
 * Holds one text payload paired with the name of the table it belongs to, as two plain settable
 * strings.
 */
package com.p2p.microtransmit.analytics.vo;

public class DataTableClass {
	
	private String data;
	private String tablename;

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getTablename() {
		return tablename;
	}

	public void setTablename(String tablename) {
		this.tablename = tablename;
	}
	
	

}
