// Stand-in for the support library's NotificationCompat builder implementation, under the short
// name that TaxiGpsService calls: builds a real Notification from a c.b.
package android.support.v4.app;

import android.app.Notification;

public class d
{
    private final c.b builder;

    public d(c.b builder)
    {
        this.builder = builder;
    }

    public Notification a()
    {
        Notification notification = new Notification.Builder(builder.a)
                .setContentTitle(builder.d)
                .setContentText(builder.e)
                .setContentIntent(builder.f)
                .setLargeIcon(builder.i)
                .setSmallIcon(builder.N.icon)
                .build();
        notification.flags |= builder.N.flags;
        return notification;
    }
}
