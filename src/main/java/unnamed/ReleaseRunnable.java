/*
 * Runs SslPrefs.release on the stored prefs on whatever thread or queue executes this Runnable.
 */
package unnamed;

public class ReleaseRunnable implements Runnable
{
    public final SslPrefs prefs;

    public ReleaseRunnable(SslPrefs prefs)
    {
        this.prefs = prefs;
    }

    @Override
    public final void run()
    {
        SslPrefs.release(this.prefs);
    }
}
