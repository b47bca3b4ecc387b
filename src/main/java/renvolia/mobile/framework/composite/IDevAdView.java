/*
 * Implemented by a view that displays the advertisement described by the given ad data.
 */
package renvolia.mobile.framework.composite;

import renvolia.mobile.framework.serialization.DAOAdData;

public interface IDevAdView
{
	public void showAd(DAOAdData adData);
}
