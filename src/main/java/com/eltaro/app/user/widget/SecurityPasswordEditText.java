/*
 * Shows the text of a hidden EditText as six boxes: after every change each box whose index is
 * below the text length gets a dot and the rest are emptied, and when the text holds exactly six
 * characters the listener receives it. Clearing the text goes through the same watcher, so the
 * boxes empty as well.
 */
package com.eltaro.app.user.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.eltaro.app.user.R;

/**
 * Six-digit pay password entry. Each typed digit fills one box with a dot; the sixth digit is
 * reported through {@link SecurityEditCompleListener}.
 */
public class SecurityPasswordEditText extends FrameLayout {

	private static final int LENGTH = 6;
	private EditText editText;
	private ImageView[] boxes;
	private SecurityEditCompleListener listener;

	public SecurityPasswordEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.widget_security_password, this, true);
		editText = (EditText) findViewById(R.id.sdk2_pwd_edit_simple);
		boxes = new ImageView[] { (ImageView) findViewById(R.id.sdk2_pwd_one_img),
				(ImageView) findViewById(R.id.sdk2_pwd_two_img), (ImageView) findViewById(R.id.sdk2_pwd_three_img),
				(ImageView) findViewById(R.id.sdk2_pwd_four_img), (ImageView) findViewById(R.id.sdk2_pwd_five_img),
				(ImageView) findViewById(R.id.sdk2_pwd_six_img) };
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// All boxes are redrawn on every change, so deletions and pasted text are handled
				// the same way as single keys.
				for (int i = 0; i < LENGTH; i++) {
					if (i < s.length()) {
						boxes[i].setImageResource(R.drawable.widget_pwd_dot);
					} else {
						boxes[i].setImageDrawable(null);
					}
				}
				// Fires after any change that leaves exactly six characters, for example deleting
				// the sixth digit and typing it again reports a second time; with no listener set
				// the entry just fills up.
				if (s.length() == LENGTH && listener != null) {
					listener.onNumCompleted(s.toString());
				}
			}
		});
	}

	public void setSecurityEditCompleListener(SecurityEditCompleListener listener) {
		this.listener = listener;
	}

	/**
	 * Empties the entry and its boxes, ready for another try.
	 */
	public void clearSecurityEdit() {
		// The empty text runs the watcher, which empties every box and, at length zero, reports
		// nothing.
		editText.setText("");
	}

	public interface SecurityEditCompleListener {
		void onNumCompleted(String num);
	}
}
