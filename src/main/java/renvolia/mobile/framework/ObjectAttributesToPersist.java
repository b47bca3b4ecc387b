/*
 * Groups an instance id, a string form of an object and a modification stamp. The constructor sets
 * them, and the class offers getters only.
 */
package renvolia.mobile.framework;

public class ObjectAttributesToPersist
{
    int _instanceId;
    String _strObject;
    String _modifiedAt;

    public ObjectAttributesToPersist(int instanceId, String strObject,
            String modifiedAt) {
        _instanceId = instanceId;
        _strObject = strObject;
        _modifiedAt = modifiedAt;
    }
    
    public int get_instanceId() {
        return _instanceId;
    }

    public String get_strObject() {
        return _strObject;
    }
    
    public String get_modifiedAt() {
        return _modifiedAt;
    }
}
