/*
 * Checks how JsonModelParser.parse maps server JSON onto Question and AskNewMessage. This covers
 * keys stored under another field name, nested objects, lists of objects, and values that arrive
 * null or absent.
 */
package com.ixrorex.shouxiner.json;

import static org.junit.Assert.*;

import com.ixrorex.shouxiner.model.AskNewMessage;
import com.ixrorex.shouxiner.model.Question;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonModelParserTest {

	@Test
	public void fillsQuestionAsTheServerSendsIt() throws Exception {
		Question q = JsonModelParser.parse(new JSONObject("{\"id\":7,\"title\":\"Why?\",\"type\":3,"
				+ "\"createTs\":1700000000000,\"rewardPrice\":20,\"price\":99,\"time\":1,"
				+ "\"attachs\":[{\"url\":\"http://h/a.jpg\"},{\"name\":\"x\"}],"
				+ "\"category\":{\"id\":2,\"name\":\"Maths\"},\"sender\":{\"uid\":5,\"userName\":\"Ann\"},"
				+ "\"hotAnswer\":{\"id\":9,\"agreeCount\":4,\"audio\":{\"url\":\"http://h/v.amr\",\"duration\":6,\"filePath\":\"/x\"},"
				+ "\"author\":{\"uid\":6,\"userName\":\"Bo\",\"asksIdentity\":1,\"sign\":\"expert\"}}}"), Question.class);

		assertEquals(7, q.id);
		assertTrue(q.isType(Question.TYPE.REWARD));
		// The field time is filled from createTs, not from the "time" key, which holds 1 in this
		// JSON.
		assertEquals(1700000000000L, q.time);
		// For this reward question, price is filled from rewardPrice, 20, not from the "price"
		// key, 99.
		assertEquals(20, q.price);
		// Each attach object becomes its url string, and an attach without a url becomes "".
		assertEquals(java.util.Arrays.asList("http://h/a.jpg", ""), q.attachs);
		assertEquals("Maths", q.category.name);
		assertEquals("Ann", q.sender.userName);
		assertEquals(4, q.hotAnswer.agreeCount);
		assertEquals(6, q.hotAnswer.audio.duration);
		// A filePath sent by the server is not taken.
		assertNull(q.hotAnswer.audio.filePath);
		assertEquals(6, q.hotAnswer.author.uid);
		assertEquals(Question.AskAuthor.ASK_AUTHOR_EXPERT, q.hotAnswer.author.asksIdentity);
		// With no attachs key, the list stays null rather than empty.
		assertNull(JsonModelParser.parse(new JSONObject("{\"id\":1}"), Question.class).attachs);
	}

	@Test
	public void fillsListsByTheirItemType() throws Exception {
		AskNewMessage m = JsonModelParser.parse(new JSONObject("{\"type\":2,\"subType\":2,\"id\":3,\"createTs\":5,"
				+ "\"participantUserCount\":2,\"participantUserList\":[{\"uid\":1,\"userName\":\"A\"},{\"uid\":2,\"icon\":\"i.png\"}],"
				+ "\"replyUser\":{\"uid\":4,\"asksIdentity\":1},\"hasSupport\":null}"), AskNewMessage.class);
		// time again comes from createTs, here 5.
		assertEquals(5, m.time);
		// Each participant object becomes a user model, with fields set only for the keys it
		// carries.
		assertEquals(2, m.participantUserList.size());
		assertEquals("A", m.participantUserList.get(0).userName);
		assertEquals("i.png", m.participantUserList.get(1).icon);
		assertEquals(1, m.replyUser.asksIdentity);
		// A JSON null for hasSupport leaves the boolean false.
		assertFalse(m.hasSupport);
	}
}
