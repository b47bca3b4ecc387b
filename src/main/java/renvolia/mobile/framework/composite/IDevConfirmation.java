/*
 * Shows confirmation dialogs and status messages. Each dialog takes a context id and a callback,
 * with overloads tied to a container or a composite and one that takes custom button labels.
 */
package renvolia.mobile.framework.composite;

import renvolia.mobile.framework.ICallBack;
import renvolia.mobile.framework.ui.IDevContainer;

public interface IDevConfirmation {
	public void showDialog(String text,int cntxID,ICallBack callBackInterface);
	public int show(String text,int cntxID,ICallBack callBackInterface,IDevContainer devContainer);
	public int show(String text,int cntxID,ICallBack callBackInterface,IDevComposite devComposite);
	public void showStatus(String text);
	public void showDialogWithActionCustomText(String text,int cntxID,ICallBack callBackInterface,String[] customButtonText);
}
