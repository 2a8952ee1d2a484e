package tw.com.ixretor.fgtelpointcalls;

import android.content.DialogInterface;

final class PointActivity$66 implements DialogInterface.OnClickListener
{
    final PointActivity activity;

    PointActivity$66(PointActivity activity)
    {
        this.activity = activity;
    }

    /**
     * Closes only the dialog; the activity and any scheduled alarm keep running.
     */
    public final void onClick(DialogInterface dialog, int i)
    {
        dialog.dismiss();
    }
}
