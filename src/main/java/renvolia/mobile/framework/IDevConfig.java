/*
 * Platform configuration read and written by integer keys, plus string-keyed property lookup.
 */
package renvolia.mobile.framework;

public interface IDevConfig {

	int getIntValue(int key);
	String getValue(int key, int defVal);
	void setValue(int key, String val, int sync);

	String getProperty(String key);
}
