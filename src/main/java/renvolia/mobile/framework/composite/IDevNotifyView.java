package renvolia.mobile.framework.composite;

/**
 * Declares no methods, so it adds no contract of its own.
 */
public interface IDevNotifyView 
{
	/* Notification View UI interface which defines an abstraction 
	of the user interface for BlackBerry / Android /iPhone.
	*/		

}
