package unnamed;

import android.content.DialogInterface;

public final class SslProceedListener
        implements DialogInterface.OnClickListener
{
    public SslProceedListener(SslErrorInfo paramSslErrorInfo) {
        this.parent=paramSslErrorInfo;
    }
    public final SslErrorInfo parent;
    @Override
    public final void onClick(DialogInterface paramDialogInterface, int paramInt)
    {
        SslPrefs.setSslAccepted(parent.context, true);
        parent.handler.proceed();
        paramDialogInterface.dismiss();
    }
}
