package mobi.soldemex.editor;

import android.app.Application;

public class MainApplication extends Application {
	@Override
	public void onCreate() {
		// Android requires calling the superclass onCreate, or it throws SuperNotCalledException.
		super.onCreate();
	}
}
