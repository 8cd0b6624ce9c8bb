/*
 * Starts the stub server before building the launcher activity, so the activity's first server
 * calls find it listening. It then waits a bounded time for the app's data to arrive, prints the
 * visible view tree as an indented outline and stops the server. The activity is built and set up
 * on Robolectric's main looper. Later callbacks only run while the polling loop idles that looper.
 */
package mobi.soldemex.editor;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvobex.Valvobex;
import com.valvobex.general.ValvobexPreferences;
import com.valvobex.stub.ValvobexStubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.time.Duration;

/**
 * The start (not a test): runs the stub server on the port of string/valvobex_server_url, opens
 * the launcher Activity under Robolectric and prints what its screen shows.
 * mvn -q test -Dtest=StartLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartLauncher {

	@Test
	public void start() throws Exception {
		MainApplication app = (MainApplication)RuntimeEnvironment.getApplication();
		// Only the port of the configured URL is used, because the stub always binds the loopback
		// address.
		ValvobexStubServer server = ValvobexStubServer.start(new URL(app.getString(R.string.valvobex_server_url)).getPort());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// At most 100 rounds of 50 ms, about 5 seconds. The loop ends early once data has arrived
		// at least once and the like button is enabled. Printing goes ahead even if that never
		// happens.
		for (int i = 0; i < 100 && (!ValvobexPreferences.instance.everGotValvobexData || !activity.findViewById(R.id.likeButton).isEnabled()); i++) {
			// Sleeping gives the server's threads real time to answer. idleFor then advances the
			// main looper's clock and runs the tasks posted meanwhile.
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		System.out.println("=== " + activity.getTitle() + " ===");
		print(activity.getWindow().getDecorView(), "");
		System.out.println("user " + Valvobex.getUserId() + ", logged in " + Valvobex.isLoggedIn() + ", got data " + ValvobexPreferences.instance.everGotValvobexData);
		server.stop();
	}

	static void print(View view, String indent) {
		// A hidden or gone view is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE)
			return;
		// A TextView subclass such as a Button prints under its own class name.
		if (view instanceof TextView)
			System.out.println(indent + view.getClass().getSimpleName() + " \"" + ((TextView)view).getText() + "\"");
		else if (view instanceof ImageView && ((ImageView)view).getDrawable() != null) {
			// Robolectric records the resource a drawable was loaded from. A value of 0 or less
			// prints the bare label.
			int id = shadowOf(((ImageView)view).getDrawable()).getCreatedFromResId();
			System.out.println(indent + "ImageView " + (id > 0 ? view.getResources().getResourceEntryName(id) : ""));
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++)
				print(((ViewGroup)view).getChildAt(i), indent + "  ");
	}
}
