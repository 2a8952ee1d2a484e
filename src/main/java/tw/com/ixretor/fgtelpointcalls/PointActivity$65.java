package tw.com.ixretor.fgtelpointcalls;

import android.content.DialogInterface;

final class PointActivity$65 implements DialogInterface.OnClickListener
{
    final PointActivity activity;

    PointActivity$65(PointActivity activity)
    {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int i)
    {
        // Cancels the pending alarm before finishing, so it cannot fire after the activity closes.
        activity.alarmManager.cancel(activity.alarmIntent);
        dialog.dismiss();
        activity.finish();
    }
}
