/*
 * Declares an empty public class with no fields or methods.
 */
package renvolia.mobile.app.ui;

public class ADDMenuDSFColors
{
}
