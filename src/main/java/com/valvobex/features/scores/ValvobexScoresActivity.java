/*
 * Requests the scores once in onCreate. The gotScores callback inflates one row per score into the
 * list, with the user's name and the score as text. Nothing in this screen fetches the scores
 * again while it stays open.
 */
package com.valvobex.features.scores;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvobex.api.ValvobexEventListener;
import com.valvobex.api.ValvobexProtocolWrapper;
import com.valvobex.api.ValvobexScore;
import com.valvobex.general.ValvobexResources;

import java.util.List;

/**
 * The leaderboard: each user's best score, best first, as the server gives them.
 */
public class ValvobexScoresActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ValvobexResources.instance.initResourceIds(this);
		setContentView(ValvobexResources.getResourceId("layout/valvobex_scores"));
		new ValvobexProtocolWrapper(new ValvobexEventListener() {

			@Override
			public void gotScores(List<ValvobexScore> scores) {
				ViewGroup list = (ViewGroup)findViewById(ValvobexResources.getResourceId("id/valvobexList"));
				// Rows are appended in the order received without clearing the list, so the
				// server's order is the display order. An empty list leaves the container empty.
				for (ValvobexScore score : scores) {
					View row = getLayoutInflater().inflate(ValvobexResources.getResourceId("layout/valvobex_score_item"), list, false);
					((TextView)row.findViewById(ValvobexResources.getResourceId("id/valvobexListItemText1"))).setText(score.userName);
					((TextView)row.findViewById(ValvobexResources.getResourceId("id/valvobexListItemText2"))).setText(String.valueOf(score.score));
					list.addView(row);
				}
			}
		}).getScores();
	}
}
