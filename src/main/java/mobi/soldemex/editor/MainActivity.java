package mobi.soldemex.editor;

import android.app.Activity;
import android.os.Bundle;

import com.valvobex.Valvobex;
import com.valvobex.ValvobexLikeButton;

/**
 * The launcher: integrates Valvobex as its class comment shows, with a like button for the app.
 */
public class MainActivity extends Activity {

	public Valvobex valvobex;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Valvobex.setAppId(getString(R.string.valvobex_app_id));

		// init the Valvobex Object
		valvobex = new Valvobex(this);

		super.onCreate(savedInstanceState);

		valvobex.init(savedInstanceState);

		setContentView(R.layout.activity_main);
		((ValvobexLikeButton)findViewById(R.id.likeButton)).setLikeObject(valvobex, getString(R.string.like_object_id));
	}

	@Override
	protected void onStart() {
		super.onStart();
		valvobex.onStart();
	}

	@Override
	protected void onStop() {
		valvobex.onStop();
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		if (!valvobex.onBackPressed())
			super.onBackPressed();
	}
}
