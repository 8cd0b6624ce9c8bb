package com.valvobex;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.valvobex.api.ValvobexProtocolWrapper;
import com.valvobex.stub.ValvobexStubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Executor;

import mobi.soldemex.editor.MainActivity;

/**
 * Each test gets its own stub server; requests run on the calling thread and their answers when
 * the main looper idles.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ValvobexTestBase {

	protected ValvobexStubServer server;

	@Before
	public void startServer() throws Exception {
		server = ValvobexStubServer.start(0);
		ValvobexProtocolWrapper.serverUrl = server.url();
		ValvobexProtocolWrapper.executor = new Executor() {

			@Override
			public void execute(Runnable command) {
				command.run();
			}
		};
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Starts the launcher as a user would and lets its first requests answer.
	 */
	protected static MainActivity launch() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		return activity;
	}

	/**
	 * Starts the launcher on a device that has never run it: a new anonymous user.
	 */
	protected static MainActivity launchOnNewDevice() {
		RuntimeEnvironment.getApplication().getSharedPreferences("valvobex", Context.MODE_PRIVATE).edit().clear().commit();
		return launch();
	}
}
