/*
 * JSON-filled, Serializable model of one answer: its text or audio, author, the user it replies
 * to, agree and down state and counts, agreeing users, and a minimal reference back to its
 * question.
 */
package com.ixrorex.shouxiner.model;

import com.ixrorex.shouxiner.json.IJsonModel;
import com.ixrorex.shouxiner.json.JsonAlias;
import com.ixrorex.shouxiner.json.JsonList;

import java.io.Serializable;
import java.util.List;

public class QuestionAnswer implements IJsonModel, Serializable {
	public long id;							//回复id
	public String content;					//回复内容
	@JsonAlias("createTs")
	public long time;						//回复时间
	
	/**
	 * The JSON key "author" fills this field.
	 */
	@JsonAlias("author")
	public Question.AskAuthor sender;		//回复者相关信息
	public UserBase replyto;				//被回复相关信息
	public Question.AudioInfo audio;
	
	public boolean isAgree;					//是否赞同
	public boolean isDown;					//是否反对
	public int agreeCount;					//赞同数
	public int downCount;					//反对数
	
	/**
	 * The element type is given because erasure hides List<User> from the filler.
	 */
	@JsonList(itemType=User.class)
	@JsonAlias("agreeUsers")
	public List<User> agreeUsers;			//赞同用户
	public QuestionInfo questionInfo;		//问题相关信息
	
	
	/**
	 * Only the question's id and title.
	 */
	public static class QuestionInfo implements IJsonModel, Serializable {
		public long id;					//问题id
		public String title;			//问题标题
	}
}
