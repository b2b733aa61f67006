package com.eltaro.app.user.widget.listview;

/**
 * Implemented by a view to report, per direction, whether a pull gesture may begin.
 */
public interface Pullable
{

	/**
	 * 判断是否可以下拉，如果不需要下拉功能可以直接return false
	 * 
	 * @return true表示可以下拉，false表示不可以下拉
	 */
	public boolean canPullDown();

	/**
	 * 判断是否可以上拉，如果不需要上拉功能可以直接return false
	 * 
	 * @return true表示可以上拉，false表示不可以上拉
	 */
	public boolean canPullUp();
}
