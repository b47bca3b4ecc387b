/*
 * Forwards each received intent to ADDGCMIntentService.runIntentInService, then sets RESULT_OK
 * with no data or extras.
 */
package renvolia.mobile.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ADDBroadcastReceiver extends BroadcastReceiver 
{
    @Override
    public void onReceive(Context context, Intent intent) 
    {
    	ADDGCMIntentService.runIntentInService(context, intent);
        setResult(Activity.RESULT_OK, null /* data */, null /* extra */);
    }
}
