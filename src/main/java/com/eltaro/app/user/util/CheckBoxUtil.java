/*
 * Makes a list of check boxes act as one choice. One method unchecks every box whose id differs
 * from the given one; the other returns the first checked index, or -1.
 */
package com.eltaro.app.user.util;

import android.widget.CheckBox;

import java.util.List;

public class CheckBoxUtil {
	public static void updataCheckBox(List<CheckBox> lc,int checkboxId){
		for(CheckBox cb:lc){
        	if(checkboxId!=cb.getId()){
        		cb.setChecked(false);
        	}
        }
	}
	public static int getCheckBoxPosition(List<CheckBox> lc){
		int tempposition=-1;
		for(int i=0;i<lc.size();i++){
			if(lc.get(i).isChecked()){
				tempposition=i;
				break;
			}
		}
		return tempposition;
	}
}
