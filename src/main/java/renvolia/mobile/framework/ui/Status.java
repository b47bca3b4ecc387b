/*
 * Status levels as rising integer constants: Info 1, Warning 2, Error 3.
 */
package renvolia.mobile.framework.ui;

class Status {
	static final int Info = 1;
	static final int Warning = 2;
	static final int Error = 3;
}
