/*
 * Robolectric tests of TaxiGpsService covering its foreground notification, how it leaves the
 * foreground, and the GpsFilter broadcasts it sends for location fixes or for their absence. A
 * helper starts the service with the TaxiGpsMode extra. Fixes are injected through the shadow
 * LocationManager, and the sent broadcasts are read back from the shadow application and filtered
 * by their GPS extra. Tests idle the main looper after each injected fix so the listener runs
 * before the checks. One test waits on the real clock for the no-fix broadcast.
 */
package tw.com.ixretor.fgtelpointcalls;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Looper;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class TaxiGpsServiceTest
{
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Notification id 110 is looked up through this manager to see whether the foreground
	 * notification is posted or gone.
	 */
	private final NotificationManager notificationManager = app.getSystemService( NotificationManager.class );

	private ServiceController<TaxiGpsService> start( boolean gpsMode )
	{
		Intent intent = new Intent( app, TaxiGpsService.class ).putExtra( "TaxiGpsMode", gpsMode );
		// Creates the service and sends one start command with flags 0 and start id 1. A later
		// command uses id 2.
		return Robolectric.buildService( TaxiGpsService.class, intent ).create().startCommand( 0, 1 );
	}

	private List<Intent> broadcasts( String gps )
	{
		// Keeps only the recorded broadcasts whose action is GpsFilter and whose GPS extra
		// matches, such as "1" for relayed fixes and "0" for the no-fix signal.
		return shadowOf( app ).getBroadcastIntents().stream()
				.filter( i -> "GpsFilter".equals( i.getAction() ) && gps.equals( i.getStringExtra( "GPS" ) ) )
				.collect( Collectors.toList() );
	}

	@Test
	public void gpsModeOnShowsForegroundNotification()
	{
		Intent withExtra = new Intent( app, TaxiGpsService.class ).putExtra( "TaxiGpsMode", true );
		// An intent with the extra set true, an intent without the extra, and a null intent must
		// all yield the same notification, so a missing mode counts as on.
		for ( Intent intent : new Intent[] { withExtra, new Intent( app, TaxiGpsService.class ), null } )
		{
			// Clearing first stops a notification left from the previous round from satisfying the
			// id 110 check.
			notificationManager.cancelAll();
			// onStartCommand is called directly on a fresh service so that a null intent can be
			// passed.
			TaxiGpsService service = Robolectric.buildService( TaxiGpsService.class ).create().get();
			service.onStartCommand( intent, 0, 1 );
			Notification notification = shadowOf( service ).getLastForegroundNotification();
			assertNotNull( shadowOf( notificationManager ).getNotification( 110 ) );
			assertEquals( "110", notification.getChannelId() );
			assertEquals( "示例計程車", notification.extras.getString( Notification.EXTRA_TITLE ) );
			assertEquals( "使用中", notification.extras.getString( Notification.EXTRA_TEXT ) );
			Intent opens = shadowOf( notification.contentIntent ).getSavedIntent();
			assertEquals( PointActivity.class.getName(), opens.getComponent().getClassName() );
		}
	}

	@Test
	public void gpsModeOffLeavesForeground()
	{
		ServiceController<TaxiGpsService> controller = start( true );
		// A second start command with id 2 turns the mode off on the already running service.
		controller.withIntent( new Intent( app, TaxiGpsService.class ).putExtra( "TaxiGpsMode", false ) ).startCommand( 0, 2 );
		assertLeftForeground( controller );
	}

	@Test
	public void destroyLeavesForegroundAndStopsBroadcasts() throws InterruptedException
	{
		ServiceController<TaxiGpsService> controller = start( true ).destroy();
		assertLeftForeground( controller );
		// After destroy, the timer thread is given up to two seconds to end.
		controller.get().timerThread.join( 2000 );
		assertFalse( controller.get().timerThread.isAlive() );
		// A fix injected after destroy must produce no GPS "1" broadcast, showing the listener no
		// longer relays fixes.
		shadowOf( app.getSystemService( LocationManager.class ) ).simulateLocation( fix( 25.03, 121.56, 1000 ) );
		shadowOf( Looper.getMainLooper() ).idle();
		assertTrue( broadcasts( "1" ).isEmpty() );
	}

	private void assertLeftForeground( ServiceController<TaxiGpsService> controller )
	{
		// Both conditions are required: the shadow must record stopForeground, and notification
		// 110 must be removed.
		assertTrue( shadowOf( controller.get() ).isForegroundStopped() );
		assertNull( shadowOf( notificationManager ).getNotification( 110 ) );
	}

	@Test
	public void fixesAreRelayedInOrder()
	{
		start( true );
		LocationManager locationManager = app.getSystemService( LocationManager.class );
		// Different times give each fix different accuracy, bearing and speed, so a swapped order
		// would fail the field checks.
		Location[] fixes = { fix( 25.03, 121.56, 1000 ), fix( 25.04, 121.57, 3000 ) };
		for ( Location fix : fixes )
		{
			shadowOf( locationManager ).simulateLocation( fix );
			// Idling after each fix delivers its broadcast before the next fix is injected, which
			// keeps the recorded order.
			shadowOf( Looper.getMainLooper() ).idle();
		}
		List<Intent> relayed = broadcasts( "1" );
		assertEquals( 2, relayed.size() );
		for ( int i = 0; i < 2; i++ )
		{
			Intent intent = relayed.get( i );
			// Each relayed broadcast must be restricted to the app's own package.
			assertEquals( app.getPackageName(), intent.getPackage() );
			// A delta of 0 requires each value to arrive exactly as injected.
			assertEquals( fixes[i].getLatitude(), intent.getDoubleExtra( "Lat", 0 ), 0 );
			assertEquals( fixes[i].getLongitude(), intent.getDoubleExtra( "Long", 0 ), 0 );
			assertEquals( fixes[i].getAccuracy(), intent.getFloatExtra( "Accuracy", 0 ), 0 );
			assertEquals( fixes[i].getBearing(), intent.getFloatExtra( "Bearing", 0 ), 0 );
			assertEquals( fixes[i].getSpeed(), intent.getFloatExtra( "Speed", 0 ), 0 );
			assertEquals( fixes[i].getTime(), intent.getLongExtra( "Time", 0 ) );
		}
	}

	/**
	 * Derives the other readings from the time. For example, 1000 gives accuracy 5, bearing 10 and
	 * speed 4, while 3000 gives 15, 30 and 12. Elapsed realtime is the same time expressed in
	 * nanoseconds.
	 */
	private static Location fix( double lat, double lon, long time )
	{
		Location location = new Location( LocationManager.GPS_PROVIDER );
		location.setLatitude( lat );
		location.setLongitude( lon );
		location.setAccuracy( time / 200f );
		location.setBearing( time / 100f );
		location.setSpeed( time / 250f );
		location.setTime( time );
		location.setElapsedRealtimeNanos( time * 1000000 );
		return location;
	}

	@Test
	public void noFixForTwoSecondsSendsGpsZero() throws InterruptedException
	{
		start( true );
		// Waits three seconds of wall-clock time without injecting any fix. get(0) throws if no
		// GPS "0" broadcast was recorded.
		Thread.sleep( 3000 );
		Intent intent = broadcasts( "0" ).get( 0 );
		assertEquals( app.getPackageName(), intent.getPackage() );
	}

	@Test
	public void preOreoNotificationIsOngoingWithIconWithinLimit()
	{
		// SDK_INT 25 selects the pre-Oreo notification path. The finally block restores 35 so that
		// later tests do not run at the lowered level.
		ReflectionHelpers.setStaticField( Build.VERSION.class, "SDK_INT", 25 );
		try
		{
			Notification notification = shadowOf( start( true ).get() ).getLastForegroundNotification();
			assertEquals( "示例計程車", notification.extras.getString( Notification.EXTRA_TITLE ) );
			assertEquals( "使用中", notification.extras.getString( Notification.EXTRA_TEXT ) );
			assertEquals( Notification.FLAG_ONGOING_EVENT, notification.flags & Notification.FLAG_ONGOING_EVENT );
			// The large icon must be no wider than the support library's maximum width for a large
			// notification icon.
			int limit = app.getResources().getDimensionPixelSize( android.support.compat.R.dimen.compat_notification_large_icon_max_width );
			assertTrue( notification.getLargeIcon().getBitmap().getWidth() <= limit );
		}
		finally
		{
			ReflectionHelpers.setStaticField( Build.VERSION.class, "SDK_INT", 35 );
		}
	}
}
