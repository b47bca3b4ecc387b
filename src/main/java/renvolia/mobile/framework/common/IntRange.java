/*
 * Pairs a minimum and a maximum integer as public fields.
 */
package renvolia.mobile.framework.common;

public class IntRange {
	public int Min;
	public int Max;
	
	public IntRange(int min, int max)
	{
		Min = min;
		Max = max;		
	}
}
