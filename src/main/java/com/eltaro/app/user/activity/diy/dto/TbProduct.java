/*
 * Serializable value object for one product or service item, carrying a name, descriptions,
 * pricing values, an image URL and two lists of protobuf Data records. It holds state only: every
 * method is a plain getter or setter. The fixed serialVersionUID lets serialized instances be read
 * back by builds whose fields differ only in ways Java serialization accepts. Fields are declared
 * both before and after the accessors, which Java permits.
 */
package com.eltaro.app.user.activity.diy.dto;

import java.io.Serializable;
import java.util.List;

import msg.protobuf.data.Data;

public class TbProduct implements Serializable{

	/**
	 * 基础项目类.
	 */
	private static final long serialVersionUID = 1L;
	
	private long id;
	private String name ;
	private String desctxt;
	private float price;
	private int pricingunit;
	private float pricingbase;
	private int isenale;
	
	/**
	 * Java serialization writes this list and info along with the object, so their element types
	 * must be serializable or writeObject fails.
	 */
	private List<Data.tb_servant_pd_info> tbInfo;
	
	private int isnew;
	
	public int getIsnew() {
		return isnew;
	}
	public void setIsnew(int isnew) {
		this.isnew = isnew;
	}
	public List<Data.tb_pd_active_info> getInfo() {
		return info;
	}
	public void setInfo(List<Data.tb_pd_active_info> info) {
		this.info = info;
	}
	public List<Data.tb_servant_pd_info> getTbInfo() {
		return tbInfo;
	}
	public void setTbInfo(List<Data.tb_servant_pd_info> tbInfo) {
		this.tbInfo = tbInfo;
	}
	public String getTechnicianId() {
		return technicianId;
	}
	public void setTechnicianId(String technicianId) {
		this.technicianId = technicianId;
	}
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	private int hownums;	 
	public int getHownums() {
		return hownums;
	}
	public void setHownums(int hownums) {
		this.hownums = hownums;
	}
	
	/**
	 * ordprice is a double while price is a float; nothing here ties the two together.
	 */
	public double getOrdprice() {
		return ordprice;
	}
	public void setOrdprice(double ordprice) {
		this.ordprice = ordprice;
	}
	private String technicianId;
	private List<Data.tb_pd_active_info> info;
	private double ordprice;
	private String imgurl;
	private String smpdesc;
	private String avcode;
	/**
	 * The only field with a non-default starting value; setMin replaces it.
	 */
	private int min = 10;
	private int num;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDesctxt() {
		return desctxt;
	}
	public void setDesctxt(String desctxt) {
		this.desctxt = desctxt;
	}
	public float getPrice() {
		return price;
	}
	public void setPrice(float price) {
		this.price = price;
	}
	public int getPricingunit() {
		return pricingunit;
	}
	public void setPricingunit(int pricingunit) {
		this.pricingunit = pricingunit;
	}
	public float getPricingbase() {
		return pricingbase;
	}
	public void setPricingbase(float pricingbase) {
		this.pricingbase = pricingbase;
	}
	public int getIsenale() {
		return isenale;
	}
	public void setIsenale(int isenale) {
		this.isenale = isenale;
	}
	public String getImgurl() {
		return imgurl;
	}
	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}
	public String getSmpdesc() {
		return smpdesc;
	}
	public void setSmpdesc(String smpdesc) {
		this.smpdesc = smpdesc;
	}
	public int getMin() {
		return min;
	}
	public void setMin(int min) {
		this.min = min;
	}
	public String getAvcode() {
		return avcode;
	}
	public void setAvcode(String avcode) {
		this.avcode = avcode;
	}
	public int getNum() {
		return num;
	}
	public void setNum(int num) {
		this.num = num;
	}	
}
