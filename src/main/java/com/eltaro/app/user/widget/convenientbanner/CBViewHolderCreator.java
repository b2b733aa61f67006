package com.eltaro.app.user.widget.convenientbanner;

/**
 * holder interface you have to create
 * 
 *
 * @param <Holder>
 */
@SuppressWarnings("rawtypes")
public interface CBViewHolderCreator<Holder> {

	/**
	 * create your own Holder which extends {@link Holder}
	 * 
	 * @return
	 */
	public Holder createHolder();
}
