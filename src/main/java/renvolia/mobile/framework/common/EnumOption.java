package renvolia.mobile.framework.common;

import renvolia.mobile.framework.serialization.DAOConstraintEnum;

/**
 * One option of an enum (drop-down) property: the stored value and its display text
 */
public class EnumOption
{
	public int value;
	public String name;

	/**
	 * Constructor
	 * @param e Enum constraint entry; its Index is the value, its Name the display text
	 */
	public EnumOption(DAOConstraintEnum e)
	{
		value = e.Index;
		name = e.Name;
	}

	/**
	 * Constructor
	 * @param value Option value
	 * @param name Display text
	 */
	public EnumOption(int value, String name)
	{
		this.value = value;
		this.name = name;
	}

	public int getValue()
	{
		return value;
	}

	@Override
	public String toString()
	{
		return name;
	}
}
