/*
 * One page of plaza questions parsed from JSON, along with the total page count used for paging.
 */
package com.ixrorex.shouxiner.model;

import com.ixrorex.shouxiner.json.IJsonModel;
import com.ixrorex.shouxiner.json.JsonList;

import java.util.List;

/** A page of the question plaza. */
public class QuestionList implements IJsonModel {
	public int totalPageCount;
	/**
	 * The JSON reader builds each element of this list as a Question.
	 */
	@JsonList(itemType = Question.class)
	public List<Question> questions;
}
