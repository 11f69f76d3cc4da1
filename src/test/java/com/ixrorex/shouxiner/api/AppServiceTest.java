package com.ixrorex.shouxiner.api;

import static org.junit.Assert.*;

import com.ixrorex.shouxiner.StubApi;
import com.ixrorex.shouxiner.StubApi.Reply;
import com.ixrorex.shouxiner.model.Question;
import com.ixrorex.shouxiner.model.QuestionList;
import com.ixrorex.shouxiner.model.QuestionOtherList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubapi.StubApiServer;

/** The rules the lists rest on, through AppService against the stub API server (signed in as zhang). */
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
		assertEquals(0, login.get().resultCode);
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	private QuestionList plaza(int pageIndex, int categoryId) throws Exception {
		Reply<ApiDataResult<QuestionList>> reply = new Reply<ApiDataResult<QuestionList>>();
		mService.getQuestionListAsync(pageIndex, 10, categoryId, -1, -1, reply);
		return reply.get().data;
	}

	private Question.HotAnswer hotAnswer(long questionId) throws Exception {
		Reply<ApiDataResult<Question>> reply = new Reply<ApiDataResult<Question>>();
		mService.getQuestionDetailsAsync(questionId, reply);
		return reply.get().data.hotAnswer;
	}

	@Test
	public void pagesCarryTheirTotals() throws Exception {
		assertEquals(2, plaza(0, -1).totalPageCount);
		assertEquals(10, plaza(0, -1).questions.size());
		assertEquals(2, plaza(1, -1).questions.size());

		Reply<ApiDataResult<QuestionOtherList>> mine = new Reply<ApiDataResult<QuestionOtherList>>();
		mService.getUserQuestionList(1001, 1, 3, -1, mine);
		assertEquals(4, mine.get().data.totalRecordCount);
		assertEquals(1, mine.get().data.questions.size());
		assertEquals(2, mine.get().data.answerAgreeCount);
	}

	@Test
	public void categoryFilterKeepsOnlyThatCategory() throws Exception {
		QuestionList health = plaza(0, 2);
		assertEquals(3, health.questions.size());
		assertEquals(1, health.totalPageCount);
		for (Question q : health.questions) {
			assertEquals(2, q.category.id);
		}
	}

	@Test
	public void voteMakesTheMostAgreedAnswerHot() throws Exception {
		assertEquals(103, hotAnswer(2).id);
		Reply<ApiResult> vote = new Reply<ApiResult>();
		mService.followQuestionAnswerAsync(104, vote);
		assertEquals(0, vote.get().resultCode);
		assertEquals(104, hotAnswer(2).id);
		assertEquals(2, hotAnswer(2).agreeCount);
	}
}
