// Stand-in for the app shell com.ano.gshell.AnoApplication (not served by any registry): a plain Application.
package com.ano.gshell;

import android.app.Application;

public class AnoApplication extends Application {
}
