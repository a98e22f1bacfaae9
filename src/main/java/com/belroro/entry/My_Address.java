/*
 * Holds one delivery address as a serializable value object: contact name and phone, street
 * detail, a numeric id, a default flag, and province, city and county names plus their string ids.
 * Six overloaded constructors each fill a different subset of these fields and leave the rest at
 * Java defaults (null, 0, false). Callers that need the region ids must set them afterwards
 * through the setters. The object is mutable and does no validation; every setter just overwrites
 * its field.
 */
package com.belroro.entry;

import java.io.Serializable;

/**
 * 收获地址
 * 
 */
public class My_Address implements Serializable {
	/**
	 * Fixed stream id for Java serialization; changing it makes instances serialized under the old
	 * value fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 4260887503533120267L;
	/**
	 * 姓名
	 */
	private String name;
	/**
	 * 手机号码
	 */
	private String phone;
	/**
	 * 详细地址
	 */
	private String address;
	/**
	 * 地址Id
	 */
	private int address_id;

	/**
	 * Stays false in every constructor that has no isDefault parameter.
	 */
	private boolean isDefault;

	/**
	 * 省
	 */
	private String provincial;
	/**
	 * 市
	 */
	private String municipality;
	/**
	 * 区县
	 */
	private String county;
	/**
	 * 省id
	 */
	private String provincial_id;
	/**
	 * 市id
	 */
	private String municipality_id;

	/**
	 * 区县id
	 */
	private String county_id;

	/**
	 * Fills the region names but not their ids; isDefault stays false.
	 */
	public My_Address(String name, String phone, String address,
			int address_id, String provincial, String municipality,
			String county) {
		super();
		this.name = name;
		this.phone = phone;
		this.address = address;
		this.address_id = address_id;
		this.provincial = provincial;
		this.municipality = municipality;
		this.county = county;
	}

	public My_Address(String name, String phone, String address,
			int address_id, boolean isDefault, String provincial,
			String municipality, String county) {
		super();
		this.name = name;
		this.phone = phone;
		this.address = address;
		this.address_id = address_id;
		this.isDefault = isDefault;
		this.provincial = provincial;
		this.municipality = municipality;
		this.county = county;
	}

	public My_Address() {
		super();
	}

	public My_Address(String name, String phone, String address) {
		super();
		this.name = name;
		this.phone = phone;
		this.address = address;
	}

	public My_Address(String name, String phone, String address,
			boolean isDefault) {
		super();
		this.name = name;
		this.phone = phone;
		this.address = address;
		this.isDefault = isDefault;
	}

	public My_Address(String name, String phone, String address, int address_id) {
		super();
		this.name = name;
		this.phone = phone;
		this.address = address;
		this.address_id = address_id;
	}

	public My_Address(String name, String phone, String address,
			boolean isDefault, int address_id) {
		super();
		this.name = name;
		this.phone = phone;
		this.address = address;
		this.isDefault = isDefault;
		this.address_id = address_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getAddress_id() {
		return address_id;
	}

	public void setAddress_id(int address_id) {
		this.address_id = address_id;
	}

	/**
	 * Under JavaBeans naming this accessor pair exposes the flag as a property called default, not
	 * isDefault.
	 */
	public boolean isDefault() {
		return isDefault;
	}

	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}

	public String getProvincial() {
		return provincial;
	}

	public void setProvincial(String provincial) {
		this.provincial = provincial;
	}

	public String getMunicipality() {
		return municipality;
	}

	public void setMunicipality(String municipality) {
		this.municipality = municipality;
	}

	public String getCounty() {
		return county;
	}

	public void setCounty(String county) {
		this.county = county;
	}

	/**
	 * No constructor sets any of the three region ids, so they read null until the matching setter
	 * runs.
	 */
	public String getProvincial_id() {
		return provincial_id;
	}

	public void setProvincial_id(String provincial_id) {
		this.provincial_id = provincial_id;
	}

	public String getMunicipality_id() {
		return municipality_id;
	}

	public void setMunicipality_id(String municipality_id) {
		this.municipality_id = municipality_id;
	}

	public String getCounty_id() {
		return county_id;
	}

	public void setCounty_id(String county_id) {
		this.county_id = county_id;
	}

	@Override
	public String toString() {
		// Skips name, phone and address when they are null and never prints the region fields; for
		// example new My_Address("a", null, "b") yields My_Address [name=a, address=b,
		// address_id=0, isDefault=false].
		return "My_Address [" + (name != null ? "name=" + name + ", " : "")
				+ (phone != null ? "phone=" + phone + ", " : "")
				+ (address != null ? "address=" + address + ", " : "")
				+ "address_id=" + address_id + ", isDefault=" + isDefault + "]";
	}

}
