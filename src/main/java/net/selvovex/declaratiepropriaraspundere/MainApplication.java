/*
 * Runs once when the process starts. It publishes the application context through static fields,
 * including the one PdfPrint reads. It gives each non-main process its own WebView data directory
 * and starts the ads stack. MobileAds is initialized before AdsManager.init builds and loads the
 * interstitial.
 */
package net.selvovex.declaratiepropriaraspundere;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.print.PdfPrint;
import android.webkit.WebView;

import com.google.android.gms.ads.MobileAds;

import java.util.List;

public class MainApplication extends Application {
    public static Context context;
    public static int SHOW_AD_RESULT = 20201;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        PdfPrint.context = this;

        // WebView data directories must differ per process on Android P and newer
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = getProcessName(this);
            // The main process, whose name equals the package name, keeps the default WebView
            // directory; any other process gets its name as the suffix.
            if (!getPackageName().equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }

        MobileAds.initialize(this);
        AdsManager.init(this);
    }

    /**
     * Finds this process's name by matching its own pid in the running-processes list, and returns
     * null when no entry matches.
     */
    private String getProcessName(Context context) {
        if (context == null) return null;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = manager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo processInfo : runningAppProcesses) {
            if (processInfo.pid == android.os.Process.myPid()) {
                return processInfo.processName;
            }
        }
        return null;
    }
}
