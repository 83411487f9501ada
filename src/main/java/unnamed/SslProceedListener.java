/*
 * Dialog button handler that records SSL acceptance through SslPrefs for the parent's context,
 * lets the parent's handler proceed, and then dismisses the dialog.
 */
package unnamed;

import android.content.DialogInterface;

public final class SslProceedListener
        implements DialogInterface.OnClickListener
{
    public SslProceedListener(SslErrorInfo info) {
        this.parent=info;
    }
    public final SslErrorInfo parent;
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        SslPrefs.setSslAccepted(parent.context, true);
        parent.handler.proceed();
        dialog.dismiss();
    }
}
