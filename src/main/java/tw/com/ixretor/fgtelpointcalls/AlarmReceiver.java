/*
 * Receives a broadcast and only blocks the calling thread for about 50 milliseconds; an
 * interrupted sleep is printed and otherwise ignored.
 */
package tw.com.ixretor.fgtelpointcalls;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiver extends BroadcastReceiver 
{
	@Override
    public void onReceive(Context context, Intent intent) 
	{
		try {
    		Thread.sleep(50);
    	} 
    	catch (InterruptedException e)  {
    		e.printStackTrace();
    	}
    }
}
