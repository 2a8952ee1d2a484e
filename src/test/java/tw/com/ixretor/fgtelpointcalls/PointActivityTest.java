/*
 * Robolectric tests of PointActivity's launch and exit paths and of the three local stores it
 * creates. Each test gets a freshly set-up activity and then reads Robolectric shadows to see
 * which databases, started service, alarms and dialogs remain. The exit tests click the real
 * dialog buttons and idle the main looper so the listeners run before anything is checked. The
 * store test works through each helper's SQLite API directly.
 */
package tw.com.ixretor.fgtelpointcalls;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PointActivityTest
{
	/**
	 * JUnit builds a new test instance for each test, so setup() runs onCreate afresh and every
	 * test starts from a newly created activity.
	 */
	private final PointActivity activity = Robolectric.buildActivity( PointActivity.class ).setup().get();

	private int alarms()
	{
		// Counts the alarms still scheduled with the shadow AlarmManager. Cancel removes the
		// entry, so the count drops from 1 to 0 once exit is confirmed.
		return shadowOf( activity.getSystemService( AlarmManager.class ) ).getScheduledAlarms().size();
	}

	@Test
	public void launchCreatesStoresStartsServiceAndSchedulesAlarm()
	{
		Intent launcher = activity.getPackageManager().getLaunchIntentForPackage( activity.getPackageName() );
		assertEquals( PointActivity.class.getName(), launcher.getComponent().getClassName() );
		// Each database is opened read-only, so the test cannot create it. Each one must already
		// hold a titles table from onCreate's getWritableDatabase calls.
		for ( String name : new String[] { "PointData", "MsgData", "NOcarData" } )
		{
			SQLiteDatabase db = SQLiteDatabase.openDatabase( activity.getDatabasePath( name ).getPath(), null, SQLiteDatabase.OPEN_READONLY );
			assertEquals( name, 1, db.rawQuery( "SELECT name FROM sqlite_master WHERE name = ?", new String[] { "titles" } ).getCount() );
			db.close();
		}
		Intent started = shadowOf( activity ).getNextStartedService();
		assertEquals( TaxiGpsService.class.getName(), started.getComponent().getClassName() );
		assertTrue( started.getBooleanExtra( "TaxiGpsMode", false ) );

		assertEquals( 1, alarms() );
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf( activity.getSystemService( AlarmManager.class ) ).getNextScheduledAlarm();
		assertEquals( AlarmManager.RTC_WAKEUP, alarm.type );
		assertEquals( 60000, alarm.interval );
		// The scheduled alarm must hold the very PendingIntent that the confirm listener later
		// passes to cancel.
		assertSame( activity.alarmIntent, alarm.operation );
		assertEquals( AlarmReceiver.class.getName(), shadowOf( activity.alarmIntent ).getSavedIntent().getComponent().getClassName() );
	}

	private AlertDialog back()
	{
		activity.onBackPressed();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue( dialog.isShowing() );
		return dialog;
	}

	@Test
	public void exitDialogCancelKeepsRunningAndConfirmFinishes()
	{
		AlertDialog dialog = back();
		dialog.getButton( DialogInterface.BUTTON_NEGATIVE ).performClick();
		// Idling lets the queued click handler run before the dialog and alarm state are read.
		shadowOf( Looper.getMainLooper() ).idle();
		assertFalse( dialog.isShowing() );
		assertFalse( activity.isFinishing() );
		// Cancel leaves the single keep-alive alarm in place.
		assertEquals( 1, alarms() );

		dialog = back();
		dialog.getButton( DialogInterface.BUTTON_POSITIVE ).performClick();
		shadowOf( Looper.getMainLooper() ).idle();
		assertFalse( dialog.isShowing() );
		assertTrue( activity.isFinishing() );
		assertEquals( 0, alarms() );
	}

	@Test
	public void keepAliveAlarmReachesReceiver() throws Exception
	{
		// AlarmReceiver must be registered, or the send below reaches no receiver and the pause
		// check fails.
		assertTrue( shadowOf( activity.getApplication() ).getRegisteredReceivers().stream()
				.anyMatch( wrapper -> wrapper.broadcastReceiver instanceof AlarmReceiver ) );
		long start = System.nanoTime();
		// Idling the main looper delivers the broadcast before the elapsed time is measured.
		activity.alarmIntent.send();
		shadowOf( Looper.getMainLooper() ).idle();
		// Only AlarmReceiver pauses, so the 50 ms show that it ran and returned.
		assertTrue( System.nanoTime() - start >= 50_000_000L );
	}

	@Test
	public void localStoresKeepRowsRefuseMissingColumnsAndUpgradeEmpty()
	{
		check( new PointDataHelper( activity ), "name", "city", "block", "rost", "number", "mark", "lon", "lat" );
		check( new MsgDataHelper( activity ), "sn", "data" );
		check( new NoCarDataHelper( activity ), "carno", "memo" );
	}

	/**
	 * Inserts one row with every column and reads it back in the same order. It then drops the
	 * last column and expects a constraint failure, and finally expects onUpgrade to leave titles
	 * present but empty.
	 */
	private void check( SQLiteOpenHelper helper, String... columns )
	{
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues row = new ContentValues();
		for ( String column : columns )
		{
			// Each value carries a quote and a non-ASCII character, such as "memo 值'", so reading
			// it back unchanged proves neither is altered.
			row.put( column, column + " 值'" );
		}
		long id = db.insertOrThrow( "titles", null, row );
		// The cursor's columns come in the same order as the array, so index i maps to columns[i].
		Cursor cursor = db.query( "titles", columns, "_id = ?", new String[] { Long.toString( id ) }, null, null, null );
		assertTrue( cursor.moveToFirst() );
		for ( int i = 0; i < columns.length; i++ )
		{
			assertEquals( columns[i] + " 值'", cursor.getString( i ) );
		}
		cursor.close();

		// Only the last listed column is removed, so inserts into PointData, MsgData and NOcarData
		// must fail without lat, data and memo respectively.
		row.remove( columns[columns.length - 1] );
		try
		{
			db.insertOrThrow( "titles", null, row );
			fail( "row without " + columns[columns.length - 1] + " stored" );
		}
		catch ( SQLiteConstraintException expected )
		{
		}

		helper.onUpgrade( db, 1, 2 );
		// This query would throw if onUpgrade had dropped titles without recreating it.
		assertEquals( 0, db.query( "titles", null, null, null, null, null, null ).getCount() );
		db.close();
	}
}
