/*
 * Integer error codes, all negative and not final. ERROR_GENERAL and ERROR_HTTPERROR both hold -1,
 * so a code of -1 cannot tell them apart.
 */
package renvolia.mobile.framework;

public class Error {

	public static int ERROR_GENERAL 				= -1;
	public static int ERROR_INVALIDMASTER 			= -201;		/**Invalid master layout resource*/
	public static int ERROR_HTTPERROR 				= -1;
	public static int ERROR_INVALIDRESPONSE			= -102;
	public static int ERROR_NOURL					= -301;
	public static int ERROR_NOIMAGEBYTECODES		= -302;
	
}
