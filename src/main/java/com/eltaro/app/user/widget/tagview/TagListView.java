/*
 * Lays out tag views in lines that wrap at the available width. onMeasure and onLayout walk the
 * children with the same wrapping rule, so the size reported in measuring fits where onLayout then
 * puts each tag. addTag appends a styled TextView, and the two gaps are read once in the
 * constructor.
 */
package com.eltaro.app.user.widget.tagview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eltaro.app.user.R;
import com.eltaro.app.user.util.DimenUtils;

/**
 * Tags laid out left to right, wrapping to a new line when a line is full. The gaps come from
 * horizontal_spacing and vertical_spacing.
 */
public class TagListView extends ViewGroup {

	/**
	 * Gap in pixels between tags on one line; verticalSpacing is the gap between lines. Both
	 * default to 6dp when the attribute is absent.
	 */
	private int horizontalSpacing;
	private int verticalSpacing;

	public TagListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		int gap = DimenUtils.dp2px(6);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TagListView);
		horizontalSpacing = a.getDimensionPixelSize(R.styleable.TagListView_horizontal_spacing, gap);
		verticalSpacing = a.getDimensionPixelSize(R.styleable.TagListView_vertical_spacing, gap);
		// The TypedArray is released once both sizes are read.
		a.recycle();
	}

	/**
	 * Adds one tag with the given text at the end.
	 */
	public void addTag(String text) {
		TextView tag = new TextView(getContext());
		tag.setText(text);
		tag.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		tag.setTextColor(0xFFEF6C00);
		tag.setBackgroundResource(R.drawable.widget_tag_bg);
		int padH = DimenUtils.dp2px(6);
		// Integer division: an 18 px horizontal padding gives 6 px above and below the text.
		int padV = padH / 3;
		tag.setPadding(padH, padV, padH, padV);
		addView(tag, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		// With an UNSPECIFIED width the size carries no limit, so measuring never wraps and all
		// tags count as one line.
		boolean bounded = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
		int maxRight = widthSize - getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int lineHeight = 0;
		int widest = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			int w = child.getMeasuredWidth();
			// The x > paddingLeft test keeps a tag wider than the whole line on a line of its own,
			// with no empty line before it. Example: maxRight 300, x 250 after a tag, w 80 gives
			// 330 > 300, so the tag starts a new line.
			if (bounded && x > getPaddingLeft() && x + w > maxRight) {
				x = getPaddingLeft();
				y += lineHeight + verticalSpacing;
				lineHeight = 0;
			}
			x += w;
			// The widest line is taken before the trailing gap is added, so the last tag's spacing
			// does not widen the view.
			widest = Math.max(widest, x);
			x += horizontalSpacing;
			lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
		}
		int width = resolveSize(widest + getPaddingRight(), widthMeasureSpec);
		int height = resolveSize(y + lineHeight + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int maxRight = r - l - getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			// Wraps against the width the parent gave (r - l), using the same test as onMeasure.
			if (x > getPaddingLeft() && x + w > maxRight) {
				x = getPaddingLeft();
				y += lineHeight + verticalSpacing;
				lineHeight = 0;
			}
			child.layout(x, y, x + w, y + h);
			x += w + horizontalSpacing;
			lineHeight = Math.max(lineHeight, h);
		}
	}
}
