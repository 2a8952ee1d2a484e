// Stand-in for the support library's compat dimension ids, under the short names that
// TaxiGpsService reads: they point at the framework's own large icon dimensions.
package android.support.a.a;

public final class b
{
    public static final int compat_notification_large_icon_max_width = android.R.dimen.notification_large_icon_width;
    public static final int compat_notification_large_icon_max_height = android.R.dimen.notification_large_icon_height;
}
