/*
 * A named quiz from getQuiz, each question with its answer options.
 */
package com.valvobex.api;

import java.util.List;

public class ValvobexQuiz {
	public String name;
	public List<Question> questions;

	public static class Question {
		public String text;
		public List<String> answers;
		public int correct;
	}
}
