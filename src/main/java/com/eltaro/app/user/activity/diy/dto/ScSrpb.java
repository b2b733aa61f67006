/*
 * Bundles one scoring criterion: its label and text, an EditText reference and a RatingBar
 * reference set from outside, and an int num. The class only stores these values and does no work
 * with the widgets.
 */
package com.eltaro.app.user.activity.diy.dto;

import android.widget.EditText;
import android.widget.RatingBar;

public class ScSrpb {
	/*
	 *  各项评分情况的内容
	 */
	private String content;
	
	/*
	 *  各项评分标准的类目说明(如专业,态度等) 
	 */
	private String name;
	
	private EditText et;
	
	private RatingBar rb;
	
	private int num;
	

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public EditText getEt() {
		return et;
	}

	public void setEt(EditText et) {
		this.et = et;
	}

	public RatingBar getRb() {
		return rb;
	}

	public void setRb(RatingBar rb) {
		this.rb = rb;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}
	
	
}
