/*
 * Runs the app's launch and exit. onCreate opens three database helpers, starts the GPS service
 * with a mode extra, then schedules a repeating broadcast to AlarmReceiver. The alarm fields it
 * sets are read later by the exit listener, so that listener depends on onCreate having run first.
 */
package tw.com.ixretor.fgtelpointcalls;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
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

		// getWritableDatabase makes each helper create or open its store now; the returned handles
		// are dropped.
		new PointDataHelper( this ).getWritableDatabase();
		new MsgDataHelper( this ).getWritableDatabase();
		new NoCarDataHelper( this ).getWritableDatabase();

		Intent gpsIntent = new Intent( this, TaxiGpsService.class );
		gpsIntent.putExtra( "TaxiGpsMode", true );
		startService( gpsIntent );

		alarmManager = (AlarmManager) getSystemService( Context.ALARM_SERVICE );
		alarmIntent = PendingIntent.getBroadcast( this, 0, new Intent( this, AlarmReceiver.class ), 0 );
		// The first broadcast fires at once, then every 60 * 1000 = 60000 ms, waking the device
		// because of RTC_WAKEUP.
		alarmManager.setRepeating( AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 60 * 1000, alarmIntent );
	}

	/**
	 * The back key never finishes directly; only the dialog's positive button does.
	 */
	@Override
	public void onBackPressed()
	{
		new AlertDialog.Builder( this )
			.setMessage( "確定要離開?" )
			.setPositiveButton( "確定", new ExitConfirmListener( this ) )
			.setNegativeButton( "取消", new ExitCancelListener( this ) )
			.show();
	}

	static final class ExitConfirmListener implements DialogInterface.OnClickListener
	{
		final PointActivity activity;

		ExitConfirmListener(PointActivity activity)
		{
			this.activity = activity;
		}

		public final void onClick(DialogInterface dialog, int i)
		{
			// Cancelling before finish stops the repeating broadcasts, which would otherwise
			// outlive the activity.
			activity.alarmManager.cancel(activity.alarmIntent);
			dialog.dismiss();
			activity.finish();
		}
	}

	static final class ExitCancelListener implements DialogInterface.OnClickListener
	{
		final PointActivity activity;

		ExitCancelListener(PointActivity activity)
		{
			this.activity = activity;
		}

		public final void onClick(DialogInterface dialog, int i)
		{
			dialog.dismiss();
		}
	}
}
