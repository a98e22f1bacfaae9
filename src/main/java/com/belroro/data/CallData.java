/*
 * Holds one call-log entry (caller, number, call time and call type) and a list of individual
 * records grouped under it. The constructor derives areanum from the number, and the getters
 * format the date and the record count for display.
 */
package com.belroro.data;

import com.belroro.utils.DateTool;
import com.belroro.utils.Tools;

import java.util.ArrayList;
import java.util.List;

public class CallData {
	
	private int callId;
	private String name;
	private String phone;
	public String areanum = "";
	private long date;
	private int type;
	
	private List<Record> recordList = new ArrayList<Record>();
	
	public CallData() {}
	
	public CallData(int callId,String name, String phone, long date, int type) {
		this.callId = callId;
		this.name = name;
		this.phone = phone;
		this.date = date;
		this.type = type;
		// Tries Tools.isMobile7 first and falls back to Tools.isAreaNumber only when that returns
		// null, so areanum can still end up null.
		areanum = Tools.isMobile7(phone);
		if(areanum == null){
			areanum = Tools.isAreaNumber(phone);
		}
	}


	public int getCallId() {
		return callId;
	}

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}
	
	public void addRecord(int id, int type, long time){
		Record record = new Record();
		record.id = id;
		record.type = type;
		record.time = time;
		recordList.add(record);
	}
	
	public int getType(){
		return type;
	}

	public String getDate() {
		return DateTool.dfCallLog(date);
	}
	
	/**
	 * Blank for exactly one record, otherwise the count in parentheses: three records give "(3)"
	 * and an empty list gives "(0)".
	 */
	public String getRecordCount(){
		return recordList.size()==1 ? "" : "(" + recordList.size() + ")";
	}
	
	/**
	 * Returns rd's id even when rd was not in the list. Record does not override equals, so only
	 * that same instance is removed.
	 */
	public int removeRecord(Record rd){
		recordList.remove(rd);
		return rd.id;
	}
	
	public void clearRecord(){
		recordList.clear();
	}
	
	/**
	 * Being a non-static inner class, each Record holds a reference to the CallData that created
	 * it.
	 */
	public class Record{
		public int id;
		public int type;
		public long time;
	}

	
}
