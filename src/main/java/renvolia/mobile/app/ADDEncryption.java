/*
 * Provides an IDevEncryption implementation with a no-argument constructor and two overridden
 * methods.
 */
package renvolia.mobile.app;

import renvolia.mobile.framework.IDevEncryption;

public class ADDEncryption implements IDevEncryption {
	public ADDEncryption() {

	}

	@Override
	public byte[] Encrypt(String key) {
		return null;
	}

	@Override
	public String Decrypt(byte[] value) {
		return "";
	}
}
