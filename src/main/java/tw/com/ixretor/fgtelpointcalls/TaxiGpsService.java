/*
 * Runs a service that turns GPS fixes into package-scoped "GpsFilter" broadcasts: each fix sends
 * GPS "1" with its position data and resets a shared idle counter, while a background thread sends
 * GPS "0" once that counter passes one second. onCreate starts the location updates and the timer
 * thread, and onDestroy interrupts the thread, removes the updates and leaves foreground. Each
 * start command enters foreground with notification 110, or leaves it when the "TaxiGpsMode" extra
 * is false.
 */
package tw.com.ixretor.fgtelpointcalls;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import java.util.concurrent.atomic.AtomicInteger;

import tw.com.ixretor.FgTelPointCalls.R;

public class TaxiGpsService extends Service 
{
	private GpsLocationListener locationListener;
	
	/**
	 * Started in onCreate and stopped only by the interrupt in onDestroy.
	 */
	Thread timerThread;
	/**
	 * Shared by the timer thread, which increments it, and the location listener, which resets it
	 * to zero on every fix.
	 */
	final AtomicInteger idleSeconds = new AtomicInteger(0);
    
	@Override
    public IBinder onBind(Intent intent) 
    {
        return null;
    }
    
    public void onCreate() 
    {
        super.onCreate();
        // The listener gets GPS fixes at most every 1000 ms with no minimum distance, so the idle
        // timer can only fire when fixes are late or absent.
        locationListener = new GpsLocationListener();    	
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, locationListener);
        timerThread = new Thread( idleTimerTask );
        timerThread.start();
    }

    public void onDestroy() 
    {
        super.onDestroy();
        // The interrupt ends the timer loop, so no further GPS "0" broadcasts follow destruction.
        timerThread.interrupt();
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) 
        {
	        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	       	stopForeground(true);        
	        notificationManager.cancel(110);    
        }
        else
        {
        	stopForeground(true);
        }
    }

    public int onStartCommand(Intent intent, int flags, int startId) 
    {
    	Intent iIntent = null;
    	// A null intent or a missing extra both count as mode on, so only an explicit false leaves
    	// foreground.
    	boolean isTaxiGps = intent == null || intent.getBooleanExtra("TaxiGpsMode", true);
    	
    	if ( isTaxiGps )
    	{
		    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) 
		    {
		        iIntent = new Intent(this, PointActivity.class);

		        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		    	String channelId = Integer.toString(110);
		    	String channelName = "我是渠道名字";
		    	// The channel id is the notification id 110 as a string; later starts create the
		    	// same id again and reuse that channel.
		    	NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
				notificationManager.createNotificationChannel(notificationChannel);
		    	   		
		    	Notification notification = new Notification.Builder(this, channelId).setChannelId(channelId)
		    		       .setContentIntent(PendingIntent.getActivity(this, 0, iIntent, 0))
		    		       .setContentTitle("示例計程車")
		    		       .setContentText("使用中")
		    		       .setLargeIcon(BitmapFactory.decodeResource (this.getResources(), R.mipmap.ic_launcher))
		    		       .setSmallIcon(R.mipmap.ic_launcher)
		    		       .build();
			    
		    	// The channel must exist before this call on API 26 and up, which is why it is
		    	// created first.
		    	startForeground(110, notification);        
		        notificationManager.notify(110, notification);    
		    }
		    else
		    {
		        iIntent = new Intent(this, PointActivity.class);
		        
		        // Before API 26 channels do not exist, so the id passed here has no effect there.
		        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, Integer.toString(110));
		    	mBuilder.setContentIntent(PendingIntent.getActivity(this, 0, iIntent, 0));
		    	mBuilder.setContentTitle("示例計程車");
		    	mBuilder.setContentText("使用中");
		    	
		    	Bitmap mNotificationIconBitmap = BitmapFactory.decodeResource (this.getResources(), R.mipmap.ic_launcher);
		    	// Before API 27 the large icon is scaled down to the compat size limits
		       	if ( (mNotificationIconBitmap != null) && Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1 )
		       	{
		    		Resources res = mBuilder.mContext.getResources();		
	                int width = res.getDimensionPixelSize(android.support.compat.R.dimen.compat_notification_large_icon_max_width);
	                int height = res.getDimensionPixelSize(android.support.compat.R.dimen.compat_notification_large_icon_max_height);
			    	if ( mNotificationIconBitmap.getWidth() > width || mNotificationIconBitmap.getHeight() > height )   	
			    	{
		                // The smaller ratio keeps the aspect ratio within both limits, and max(1,
		                // ...) avoids dividing by zero: a 256x128 icon with 64x64 limits gives
		                // min(0.25, 0.5) = 0.25, scaled to 64x32.
		                double ratio = Math.min( width / (double) Math.max(1, mNotificationIconBitmap.getWidth()),
		                                         height / (double) Math.max(1, mNotificationIconBitmap.getHeight()) );

		                mNotificationIconBitmap = Bitmap.createScaledBitmap(mNotificationIconBitmap,
		                		(int) Math.ceil(mNotificationIconBitmap.getWidth() * ratio),
		                		(int) Math.ceil(mNotificationIconBitmap.getHeight() * ratio), true);
			    	}     
		       	}			
			
		    	mBuilder.setLargeIcon(mNotificationIconBitmap);
			    	
		    	mBuilder.setSmallIcon(R.mipmap.ic_launcher);  
		    	// An ongoing notification cannot be swiped away while the service is in
		    	// foreground.
		    	mBuilder.setOngoing(true);  		    	
		    	       
		    	startForeground(110, mBuilder.build());	//Start Service in Foreground Mode        
		    }	    
	    }
	    else
	    {
		    // The service keeps running here, only without foreground status or notification 110.
		    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) 
		    {
		        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		        stopForeground(true);        
		        notificationManager.cancel(110);     
		    }
		    else
		    {
		        stopForeground(true);	//Leave foreground mode
		    }
	    }
	    	    		   	        	        	    
        return super.onStartCommand(intent, flags, startId);
    }

    private Runnable idleTimerTask = new Runnable()
    {
    	public void run()
    	{
    		// Ticks about once per second until onDestroy interrupts the thread.
    		while ( true )
    		{
    			try 
    			{
    				// An interrupt that arrives outside the sleep leaves the flag set, so the next
    				// sleep throws at once and the loop still ends.
    				Thread.sleep(1000);
    				
    				idleSeconds.incrementAndGet();
    				
    				// With no fixes, the count reaches 1 after the first tick and 2 after the
    				// second, so GPS "0" is sent about every two seconds.
    				if ( idleSeconds.get() > 1 )
    				{
    					Intent iIntent = new Intent("GpsFilter");   
    					iIntent.setPackage(getPackageName());
    					iIntent.putExtra("GPS", "0");
    					sendBroadcast(iIntent);
    					idleSeconds.set(0);
    			    }
    			} 
    			catch (InterruptedException e) 
    			{
    				e.printStackTrace();
    				return;
    			}   
    		}
    	}	        
    };
    
    /**
     * Callbacks run on the thread that requested updates in onCreate, the service's main thread,
     * while the timer runs on its own thread.
     */
    final class GpsLocationListener implements LocationListener 
    {
        @Override
        public void onLocationChanged(Location location) 
        {
     	   Intent iIntent = new Intent("GpsFilter");   
     	   iIntent.setPackage(getPackageName());
    	   iIntent.putExtra("GPS", "1");
    	   // Lat and Long are doubles, Accuracy, Bearing and Speed are floats, and Time is a long
    	   // in milliseconds, so receivers must read each with the matching getter.
    	   iIntent.putExtra("Lat", location.getLatitude());
    	   iIntent.putExtra("Long", location.getLongitude());
    	   iIntent.putExtra("Accuracy", location.getAccuracy());
    	   iIntent.putExtra("Bearing", location.getBearing());
    	   iIntent.putExtra("Speed", location.getSpeed());
    	   iIntent.putExtra("Time", location.getTime());
 		   sendBroadcast(iIntent);
 		   
 		   // Resetting the counter here keeps the timer from sending GPS "0" as long as fixes keep
 		   // arriving.
 		   idleSeconds.set(0);
        }
     
        /**
         * Provider and status changes send no broadcast; a disabled provider shows up only as the
         * timer's GPS "0" broadcasts.
         */
        @Override
        public void onStatusChanged(String s, int i, Bundle b) 
        {
        
        }
     
        @Override
        public void onProviderDisabled(String s) 
        {
 
        }
     
        @Override
        public void onProviderEnabled(String s) 
        {
        
        }
    }
}
