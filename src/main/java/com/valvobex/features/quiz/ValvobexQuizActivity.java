/*
 * Loads the quiz through ValvobexProtocolWrapper and, once it arrives, drives play through two
 * fields. question is the index of the question on screen, and score counts the right answers so
 * far. showQuestion draws the current question's buttons. A click marks the answer and schedules a
 * Runnable that advances the index and then calls showQuestion again or, after the last question,
 * showScore. quiz stays null until gotQuiz, so showQuestion must not run before then.
 */
package com.valvobex.features.quiz;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.valvobex.api.ValvobexEventListener;
import com.valvobex.api.ValvobexProtocolWrapper;
import com.valvobex.api.ValvobexQuiz;
import com.valvobex.general.ValvobexResources;

/**
 * Plays the quiz: each question with its answers as buttons; an answer is marked right or wrong
 * and the next question follows after a moment. The end shows the score, the number of right
 * answers, and posts it.
 */
public class ValvobexQuizActivity extends Activity {

	/**
	 * How long an answer's mark stays before the next question, in milliseconds.
	 */
	private static final int NEXT_DELAY = 1500;
	private ValvobexQuiz quiz;
	private int question;
	private int score;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ValvobexResources.instance.initResourceIds(this);
		setContentView(ValvobexResources.getResourceId("layout/valvobex_quiz"));
		new ValvobexProtocolWrapper(new ValvobexEventListener() {

			@Override
			public void gotQuiz(ValvobexQuiz aQuiz) {
				quiz = aQuiz;
				showQuestion();
			}
		}).getQuiz();
	}

	private View view(String aName) {
		return findViewById(ValvobexResources.getResourceId("id/" + aName));
	}

	private void showQuestion() {
		// The progress text takes a one-based number: the second of five questions passes 2 and 5
		// along with its text.
		final ValvobexQuiz.Question current = quiz.questions.get(question);
		((TextView)view("valvobexQuizProgress")).setText(getString(ValvobexResources.getResourceId("string/valvobex_text_question"),
				question + 1, quiz.questions.size(), current.text));
		view("valvobexQuizEndMessage").setVisibility(View.INVISIBLE);
		final ViewGroup answers = (ViewGroup)view("valvobexQuizButtonLayout");
		answers.removeAllViews();
		for (int i = 0; i < current.answers.size(); i++) {
			Button button = new Button(this);
			button.setText(current.answers.get(i));
			final int answer = i;
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View aView) {
					// correct is an index into the answers list, and it must also be a valid child
					// index of the buttons built here.
					boolean right = answer == current.correct;
					if (right)
						score++;
					// Disabling every button stops a second click from scoring the same question
					// again or scheduling another advance.
					for (int j = 0; j < answers.getChildCount(); j++)
						answers.getChildAt(j).setEnabled(false);
					int colour = getColor(ValvobexResources.getResourceId(right ? "color/valvobexQuizCongratulations" : "color/valvobexQuizGameOver"));
					aView.setBackgroundColor(colour);
					// The correct button is coloured after the tapped one. A right answer
					// therefore shows green on the chosen button; a wrong one shows red on it and
					// green on the correct button.
					answers.getChildAt(current.correct).setBackgroundColor(getColor(ValvobexResources.getResourceId("color/valvobexQuizCongratulations")));
					TextView mark = (TextView)view("valvobexQuizEndMessage");
					mark.setText(ValvobexResources.getResourceId(right ? "string/valvobex_text_correct_answer" : "string/valvobex_text_wrong_answer"));
					mark.setBackgroundColor(colour);
					mark.setVisibility(View.VISIBLE);
					new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

						@Override
						public void run() {
							// The index moves only after the delay, so it still names the answered
							// question while the mark is on screen.
							question++;
							if (question < quiz.questions.size())
								showQuestion();
							else
								showScore();
						}
					}, NEXT_DELAY);
				}
			});
			answers.addView(button);
		}
	}

	private void showScore() {
		view("valvobexQuizButtonLayout").setVisibility(View.GONE);
		// Hiding the answers and the last mark leaves only the final text, which is formatted with
		// score and the question count, such as 3 and 5.
		view("valvobexQuizEndMessage").setVisibility(View.GONE);
		((TextView)view("valvobexQuizEndScoredPointsMessage")).setText(getString(
				ValvobexResources.getResourceId("string/valvobex_text_quiz_end_score_message"), score, quiz.questions.size()));
		// The score is posted with no listener, so nothing on screen reflects whether the server
		// accepted it.
		new ValvobexProtocolWrapper(null).sendScore(score);
	}
}
