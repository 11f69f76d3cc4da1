/*
 * Checks which answer counts as a question's hot answer, using AppService against a fresh stub API
 * server for each test. setUp starts the server and logs in, and each async call is read back
 * through a Reply. The test reads the hot answer of question 2, follows another answer, and reads
 * it again.
 */
package com.ixrorex.shouxiner.api;

import static org.junit.Assert.*;

import com.ixrorex.shouxiner.StubApi;
import com.ixrorex.shouxiner.StubApi.Reply;
import com.ixrorex.shouxiner.model.Question;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubapi.StubApiServer;

/** The hot answer the question rows show, through AppService against the stub API server (signed in as zhang). */
@RunWith(RobolectricTestRunner.class)
public class AppServiceTest {
	private StubApiServer mServer;
	private AppService mService;

	@Before
	public void setUp() throws Exception {
		mServer = StubApi.start();
		mService = AppService.getInstance();
		Reply<ApiResult> login = new Reply<ApiResult>();
		mService.loginAsync("zhang", "zhang123", false, login);
		// A resultCode of 0 is treated as a successful login. The session it opens is what the
		// later calls rely on.
		assertEquals(0, login.get().resultCode);
	}

	@After
	public void tearDown() {
		// Each test starts its own server, so this one has to be stopped to free it.
		mServer.stop();
	}

	private Question.HotAnswer hotAnswer(long questionId) throws Exception {
		Reply<ApiDataResult<Question>> reply = new Reply<ApiDataResult<Question>>();
		mService.getQuestionDetailsAsync(questionId, reply);
		return reply.get().data.hotAnswer;
	}

	@Test
	public void voteMakesTheMostAgreedAnswerHot() throws Exception {
		// Before the vote, answer 103 is hot for question 2. Following answer 104 gives it an
		// agree count of 2, which puts it ahead, so it becomes the hot answer.
		assertEquals(103, hotAnswer(2).id);
		Reply<ApiResult> vote = new Reply<ApiResult>();
		mService.followQuestionAnswerAsync(104, vote);
		assertEquals(0, vote.get().resultCode);
		assertEquals(104, hotAnswer(2).id);
		assertEquals(2, hotAnswer(2).agreeCount);
	}
}
