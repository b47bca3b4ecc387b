/*
 * Platform encryption turning a string into bytes and bytes back into a string.
 */
package renvolia.mobile.framework;

public interface IDevEncryption {
	String Decrypt(byte[] buf);
	byte[] Encrypt(String key);
}
