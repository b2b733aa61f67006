package com.eltaro.app.user.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The drawer's round avatar; drawn as a {@link CircleImageView}.
 */
public class CircleImageViewRound extends CircleImageView {

	public CircleImageViewRound(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
