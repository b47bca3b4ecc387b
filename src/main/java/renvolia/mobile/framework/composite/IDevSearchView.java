package renvolia.mobile.framework.composite;

/**
 * Declares no methods, so it places no requirements on implementers.
 */
public interface IDevSearchView 
{
	/* Search View UI interface which defines an abstraction 
	of the user interface for BlackBerry / Android /iPhone.
	*/		

}
