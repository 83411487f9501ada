// Stand-in for the Alipay app's pay service interface (AIDL).
package com.alipay.android.app;

import android.os.IBinder;
import android.os.IInterface;

public interface IAlixPay extends IInterface {
    final class Stub {
        public static IAlixPay asInterface(IBinder binder) {
            return binder == null ? null : (IAlixPay) binder.queryLocalInterface("com.alipay.android.app.IAlixPay");
        }
    }
}
