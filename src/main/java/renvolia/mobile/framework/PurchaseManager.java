/*
 * Abstract base for purchases: subclasses report a subscription status and start a product
 * purchase.
 */
package renvolia.mobile.framework;

import renvolia.mobile.framework.serialization.DAOInstanceData;

public abstract class PurchaseManager {
		
	public void init(){
		
	}	
	
	public abstract int getSubscriptionStatus();	
	public abstract void purchaseProdcut(Object param, INotify notify, DAOInstanceData dao);	
}
