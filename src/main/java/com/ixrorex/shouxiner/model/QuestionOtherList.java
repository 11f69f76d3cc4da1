package com.ixrorex.shouxiner.model;

import com.ixrorex.shouxiner.json.IJsonModel;
import com.ixrorex.shouxiner.json.JsonList;

import java.util.List;

/** A page of one user's questions, with the agrees the user's answers got. */
public class QuestionOtherList implements IJsonModel {
	public int totalRecordCount;
	public int answerAgreeCount;
	@JsonList(itemType = Question.class)
	public List<Question> questions;
}
