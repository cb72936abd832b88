package com.syrono.testing;

import android.app.ActivityGroup;
import android.app.TabActivity;
import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/** Pass-through shadows (named in robolectric.properties): the real TabHost starts MainActivity's intent tabs. */
public class RealTabHost {

    @Implements(TabActivity.class)
    public static class PassThroughTabActivity extends ShadowActivity {}

    @Implements(ActivityGroup.class)
    public static class PassThroughActivityGroup extends ShadowActivity {}

    @Implements(TabHost.class)
    public static class PassThroughTabHost extends ShadowViewGroup {}

    @Implements(TabHost.TabSpec.class)
    public static class PassThroughTabSpec {}

    /** ActivityThread.performLaunchActivity asks this; Robolectric's package manager can't answer. */
    @Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
    public static class NoSdkSandbox {
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            return false;
        }
    }
}
