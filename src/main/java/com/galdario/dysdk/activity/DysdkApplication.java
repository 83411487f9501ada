/*
 * Empty Application subclass that adds no behaviour beyond the platform default.
 */
package com.galdario.dysdk.activity;

import android.app.Application;

public class DysdkApplication extends Application {
}
