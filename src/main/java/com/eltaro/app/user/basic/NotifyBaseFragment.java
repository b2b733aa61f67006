package com.eltaro.app.user.basic;

/**
 * @describe 刷新数据
 *
 */
public abstract class NotifyBaseFragment extends BaseFragment {
	/**说明：刷新数据**/
	public abstract void refresh();
}
