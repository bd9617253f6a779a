/*
 * Application class that sets up crash reporting, multidex and the VK SDK. The ACRA annotation
 * posts JSON crash reports with the listed fields and a 3000 ms socket timeout. attachBaseContext
 * installs MultiDex before onCreate runs, so classes in secondary dex files can load. onCreate
 * then initializes VKSdk and ACRA in that order.
 */
package kz.garravan;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDex;

import com.vk.sdk.VKSdk;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.annotation.ReportsCrashes;
import org.acra.sender.HttpSender;

@ReportsCrashes(
		formUri = "http://reports.example/api/report/android",
		httpMethod = HttpSender.Method.POST,
		reportType = HttpSender.Type.JSON,
		socketTimeout = 3000,
		customReportContent = {
				ReportField.ANDROID_VERSION,
				ReportField.APP_VERSION_NAME,
				ReportField.PHONE_MODEL,
				ReportField.BRAND,
				ReportField.PRODUCT,
				ReportField.CUSTOM_DATA,
				ReportField.STACK_TRACE,
				ReportField.CRASH_CONFIGURATION,
				ReportField.DISPLAY,
				ReportField.BUILD
		}
)
public class TWApplication extends Application {

	public SharedPreferences getDefaultPreferences() {
		// Returns the default SharedPreferences of the application context.
		return PreferenceManager.getDefaultSharedPreferences(
				getApplicationContext());
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		MultiDex.install(base);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		VKSdk.initialize(this);

		ACRA.init(this);
	}
}
