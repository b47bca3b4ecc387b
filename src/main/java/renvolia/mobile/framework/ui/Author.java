/*
 * Holds an object type, instance id and name, set once by the constructor.
 */
package renvolia.mobile.framework.ui;

class Author
{
	int objectType;
	int instanceId;
	String name;
	
	public Author(int ObjectType, int InstanceId, String Name)
	{
		objectType = ObjectType;
		instanceId = InstanceId;
		name = Name; 
	}
}
