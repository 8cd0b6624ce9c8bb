/*
 * Wires Play in onCreate to open ValvobexQuizActivity. Alongside that, it fetches the quiz only to
 * show its name on the button's text view.
 */
package com.valvobex.features.quiz;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valvobex.api.ValvobexEventListener;
import com.valvobex.api.ValvobexProtocolWrapper;
import com.valvobex.api.ValvobexQuiz;
import com.valvobex.general.ValvobexResources;

/**
 * The quiz's name and Play, which starts the quiz.
 */
public class ValvobexQuizIntroActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ValvobexResources.instance.initResourceIds(this);
		setContentView(ValvobexResources.getResourceId("layout/valvobex_quiz_intro"));
		findViewById(ValvobexResources.getResourceId("id/valvobexQuizButton")).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View aView) {
				startActivity(new Intent(ValvobexQuizIntroActivity.this, ValvobexQuizActivity.class));
			}
		});
		// Play works before this request answers. The quiz screen asks for the quiz again itself,
		// so the one fetched here is used only for its name.
		new ValvobexProtocolWrapper(new ValvobexEventListener() {

			@Override
			public void gotQuiz(ValvobexQuiz quiz) {
				((TextView)findViewById(ValvobexResources.getResourceId("id/valvobexQuizButtonText"))).setText(quiz.name);
			}
		}).getQuiz();
	}
}
