/*
 * Starts Valvobex with the application context at launch, then sets its debug mode from the
 * BuildConfig.DEBUG flag.
 */
package mobi.soldemex.editor;

import android.app.Application;

import com.valvobex.Valvobex;

public class MainApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		Valvobex.initApp(this);
		Valvobex.setDebugMode(BuildConfig.DEBUG);
	}
}
