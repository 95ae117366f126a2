// Stand-in for MobSDK's MobApplication, which no registry here serves:
// a plain Application with nothing else.
package com.mob;

import android.app.Application;

public class MobApplication extends Application {
}
