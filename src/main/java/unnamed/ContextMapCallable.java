/*
 * Wraps a context and a parameter map so ParamsBuilder.build can run later as a Callable, for
 * example through an ExecutorService; call returns whatever that static build returns.
 */
package unnamed;

import android.content.Context;

import java.util.HashMap;
import java.util.concurrent.Callable;

public final class ContextMapCallable implements Callable<HashMap<String, String>>
{
    public final Context context;

    public final HashMap<String, String> params;

    public ContextMapCallable(ParamsBuilder builder, Context context, HashMap<String, String> params)
    {
        this.context = context;
        this.params = params;
    }

    @Override
    public final HashMap<String, String> call()
    {
        return ParamsBuilder.build(this.context, this.params);
    }
}
