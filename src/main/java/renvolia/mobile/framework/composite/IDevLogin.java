package renvolia.mobile.framework.composite;

/* Base interface for Login view.
*/
public interface IDevLogin extends IDevFormView 
{
	
}
