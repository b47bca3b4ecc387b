/*
 * Wraps one call identifier, fixed at construction and read through getCallId.
 */
package renvolia.mobile.framework;

public class CallContext
{
    String callId;  
    
    public String getCallId()
    {
        return callId;
    }        

    public CallContext(String callId)
    {
        this.callId = callId;          
    }    
}
