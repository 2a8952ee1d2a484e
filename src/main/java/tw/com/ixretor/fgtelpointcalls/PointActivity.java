package tw.com.ixretor.fgtelpointcalls;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * The app's start: creates the local stores, starts the GPS service and keeps the app awake with a
 * repeating alarm that the exit dialog cancels.
 */
public class PointActivity extends Activity 
{
	AlarmManager alarmManager;
	PendingIntent alarmIntent;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		new PointDataHelper( this ).getWritableDatabase();
		new MsgDataHelper( this ).getWritableDatabase();
		new NoCarDataHelper( this ).getWritableDatabase();

		Intent gpsIntent = new Intent( this, TaxiGpsService.class );
		gpsIntent.putExtra( "TaxiGpsMode", true );
		startService( gpsIntent );

		alarmManager = (AlarmManager) getSystemService( Context.ALARM_SERVICE );
		alarmIntent = PendingIntent.getBroadcast( this, 0, new Intent( this, AlarmReceiver.class ), 0 );
		alarmManager.setRepeating( AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 60 * 1000, alarmIntent );
	}

	@Override
	public void onBackPressed()
	{
		new AlertDialog.Builder( this )
			.setMessage( "確定要離開?" )
			.setPositiveButton( "確定", new PointActivity$65( this ) )
			.setNegativeButton( "取消", new PointActivity$66( this ) )
			.show();
	}
}
