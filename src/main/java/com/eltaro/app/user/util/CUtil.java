/*
 * Helpers for treating a list of checkboxes as a single-choice group.
 */
package com.eltaro.app.user.util;

import android.widget.CheckBox;

import java.util.List;

public class CUtil {

	// 取消除指定复选框外所有复选框的选中状态
	public static void updataCheckBox(List<CheckBox> lc, int checkboxId) {
		for (CheckBox s : lc) {
			if (checkboxId != s.getId()) {
				s.setChecked(false);
			}
		}
	}

	/**
	 * Returns the index of the first checked box, or -1 when none is checked or the list is empty.
	 */
	public static int getCheckBoxPosition(List<CheckBox> lc) {
		int tempposition = -1;
		for (int i = 0; i < lc.size(); i++) {
			if (lc.get(i).isChecked() == true) {
				tempposition = i;
				break;
			}
		}
		return tempposition;
	}
}
