// Stand-in for the support library's NotificationCompat, under the short names that
// TaxiGpsService calls: only the members it uses.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

public class c
{
    /** The compat notification builder. */
    public static class b
    {
        public Context a;
        public CharSequence d;
        public CharSequence e;
        public PendingIntent f;
        public Bitmap i;
        public Notification N = new Notification();

        public b(Context context, String channelId)
        {
            // Channels come with Android O; the builder is only used before it.
            this.a = context;
        }

        /** Cuts a text to at most 5120 characters. */
        public static CharSequence a(CharSequence text)
        {
            if (text != null && text.length() > 5120)
            {
                text = text.subSequence(0, 5120);
            }
            return text;
        }
    }
}
