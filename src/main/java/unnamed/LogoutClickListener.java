/*
 * A dialog button handler that cancels its owner's handler, clears the flag in the owner's prefs,
 * replaces SslCache.cache with a fresh createCache result and finishes the activity from those
 * prefs.
 */
package unnamed;

import android.content.DialogInterface;

/**
 * 退出回调
 */

public final class LogoutClickListener implements DialogInterface.OnClickListener
{

    public final SslErrorInfo owner;

    public LogoutClickListener(SslErrorInfo owner)
    {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        this.owner.handler.cancel();
        SslPrefs.setFlag(this.owner.prefs, false);
        SslCache.cache = SslCache.createCache();
        SslPrefs.getActivity(this.owner.prefs).finish();
    }
}
