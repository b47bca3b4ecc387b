/*
 * Holds the error codes passed to RenvoliaException; ERROR_GENERAL is -1.
 */
package renvolia.mobile.framework;

public class RenvoliaError
{
    public static int ERROR_GENERAL = -1;
}
