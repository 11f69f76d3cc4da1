package com.ixrorex.shouxiner.api;

import android.content.Context;

import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.shouxiner.App;
import com.ixrorex.shouxiner.AppConfig;
import com.ixrorex.shouxiner.json.JsonModelParser;
import com.ixrorex.shouxiner.model.AskCategory;
import com.ixrorex.shouxiner.model.AskNewMessage;
import com.ixrorex.shouxiner.model.AskDailyList;
import com.ixrorex.shouxiner.model.Badge;
import com.ixrorex.shouxiner.model.ContactUser;
import com.ixrorex.shouxiner.model.CreateTopicResult;
import com.ixrorex.shouxiner.model.Group;
import com.ixrorex.shouxiner.model.LoginUser;
import com.ixrorex.shouxiner.model.NewMessageCount;
import com.ixrorex.shouxiner.model.NoviceTaskBase;
import com.ixrorex.shouxiner.model.Question;
import com.ixrorex.shouxiner.model.QuestionAnswer;
import com.ixrorex.shouxiner.model.QuestionList;
import com.ixrorex.shouxiner.model.QuestionOtherList;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Client of the app's backend HTTP API. Each call runs on a worker thread and calls back on the main thread
 * (App.runOnMainThread); the reply is read into models by JsonModelParser. A reply that can't be had or read
 * goes to onError; a refusal by the server comes to onComplete with its resultCode and resultMsg.
 * The API address is a setting: system property "shouxiner.api.url" (default loopback), or setBaseUrl.
 */
public class AppService {
	public static final String DEFAULT_BASE_URL = "http://127.0.0.1:8765";

	private static final ExecutorService sExecutor = Executors.newCachedThreadPool();
	private static AppService sInstance;

	/** The app this instance serves: a new app gets a new instance, which starts signed out. */
	private Context mContext;
	private String mBaseUrl = System.getProperty("shouxiner.api.url", DEFAULT_BASE_URL);
	private volatile LoginUser mCurrentUser;
	private volatile ConfigInfo mConfigInfo;

	public static synchronized AppService getInstance() {
		if (sInstance == null || sInstance.mContext != App.getAppContext()) {
			sInstance = new AppService();
			sInstance.mContext = App.getAppContext();
		}
		return sInstance;
	}

	public void setBaseUrl(String baseUrl) {
		mBaseUrl = baseUrl;
	}

	public boolean isLogined() {
		return mCurrentUser != null;
	}

	/** null until signed in */
	public LoginUser getCurrentUser() {
		return mCurrentUser;
	}

	/** Loaded with the sign-in when asked for (loadConfig); null before. */
	public ConfigInfo getInterfaceConfig() {
		return mConfigInfo;
	}

	/**
	 * Signs in; on success the user is current and kept as the last user. With loadConfig the interface config
	 * is loaded too.
	 */
	public void loginAsync(final String account, final String password, final boolean loadConfig,
			IAsyncCallback<ApiResult> callback) {
		async(callback, new Request<ApiResult>() {
			@Override
			public ApiResult run() throws Exception {
				return login(account, password, loadConfig);
			}
		});
	}

	/** Signs the last user in again; resultCode -1 when there is none. */
	public void autoLoginByLastUserAsync(final boolean loadConfig, IAsyncCallback<ApiResult> callback) {
		async(callback, new Request<ApiResult>() {
			@Override
			public ApiResult run() throws Exception {
				AppConfig config = AppConfig.getInstance();
				if (config.getLastUserAccount() == null) {
					ApiResult result = new ApiResult();
					result.resultCode = -1;
					result.resultMsg = "这台设备上还没有用户登录过";
					return result;
				}
				return login(config.getLastUserAccount(), config.getLastUserPassword(), loadConfig);
			}
		});
	}

	/**
	 * The plaza. categoryId, hot and sort are -1 for no filter; hot 1 most answered, 2 most followed, 3 most
	 * watched; sort 1 newest, 2 oldest, 3 random.
	 */
	public void getQuestionListAsync(int pageIndex, int pageSize, int categoryId, int hot, int sort,
			IAsyncCallback<ApiDataResult<QuestionList>> callback) {
		call("/ask/questions", QuestionList.class, callback, "pageIndex", pageIndex, "pageSize", pageSize,
				"categoryId", categoryId, "hot", hot, "sort", sort);
	}

	/** A user's questions, newest first (totalRecordCount is -1 before the first page). */
	public void getUserQuestionList(long uid, int pageIndex, int pageSize, int totalRecordCount,
			IAsyncCallback<ApiDataResult<QuestionOtherList>> callback) {
		call("/ask/userQuestions", QuestionOtherList.class, callback, "uid", uid, "pageIndex", pageIndex,
				"pageSize", pageSize, "totalRecordCount", totalRecordCount);
	}

	/** category: the kind of categories (1: questions) */
	public void getAsksCategoryListAsync(int category, IAsyncCallback<ApiDataResult<List<AskCategory>>> callback) {
		call("/ask/categories", AskCategory[].class, callback, "category", category);
	}

	public void getDailyListAsync(int pageIndex, int pageSize, IAsyncCallback<ApiDataResult<AskDailyList>> callback) {
		call("/ask/dailies", AskDailyList.class, callback, "pageIndex", pageIndex, "pageSize", pageSize);
	}

	/** The flags choose which counts to get; the server keeps ask messages only. */
	public void getNewMessageCountAsync(boolean asks, boolean votes, boolean topics, boolean notices,
			IAsyncCallback<ApiDataResult<NewMessageCount>> callback) {
		call("/message/newCount", NewMessageCount.class, callback, "asks", asks, "votes", votes, "topics", topics,
				"notices", notices);
	}

	/** The user's ask messages, newest first; getting them marks them read. */
	public void getAskNewMessageListAsync(IAsyncCallback<ApiDataResult<List<AskNewMessage>>> callback) {
		call("/message/asks", AskNewMessage[].class, callback);
	}

	public void getQuestionDetailsAsync(long questionId, IAsyncCallback<ApiDataResult<Question>> callback) {
		call("/ask/question", Question.class, callback, "id", questionId);
	}

	/** callback may be null */
	public void deleteQuestionAsync(long questionId, IAsyncCallback<ApiResult> callback) {
		call("/ask/question/delete", null, callback, "id", questionId);
	}

	public void followQuestionAsync(long questionId, IAsyncCallback<ApiResult> callback) {
		call("/ask/question/follow", null, callback, "id", questionId);
	}

	public void getQuestionAnswerDetails(long answerId, IAsyncCallback<ApiDataResult<QuestionAnswer>> callback) {
		call("/ask/answer", QuestionAnswer.class, callback, "id", answerId);
	}

	/** Agrees with (votes for) an answer. */
	public void followQuestionAnswerAsync(long answerId, IAsyncCallback<ApiResult> callback) {
		call("/ask/answer/agree", null, callback, "id", answerId);
	}

	/** type 0: content is the text; 1: content is the address of the uploaded voice. replyUid 0: nobody. */
	public void answerQuestionAsync(long questionId, int type, String content, long replyUid,
			IAsyncCallback<ApiDataResult<NoviceTaskBase>> callback) {
		call("/ask/question/answer", NoviceTaskBase.class, callback, "questionId", questionId, "type", type,
				"content", content, "replyUid", replyUid);
	}

	public void uploadAttachAsync(final File file, IAsyncCallback<ApiDataResult<UploadAttachResult>> callback) {
		async(callback, new Request<ApiDataResult<UploadAttachResult>>() {
			@SuppressWarnings({ "unchecked", "rawtypes" })
			@Override
			public ApiDataResult<UploadAttachResult> run() throws Exception {
				byte[] body = read(new FileInputStream(file));
				return (ApiDataResult) request("/attach/upload?name="
						+ URLEncoder.encode(file.getName(), "UTF-8"), UploadAttachResult.class, body,
						"application/octet-stream");
			}
		});
	}

	/** studentIds: comma separated uids; honorId: the chosen badge. */
	public void createTopicAsync(long groupId, int type, long subType, String title, String content,
			List<UploadAttachResult> attachs, String studentIds, boolean toHomePage, boolean toUpGroup,
			long activityId, long honorId, IAsyncCallback<ApiDataResult<CreateTopicResult>> callback) {
		StringBuilder urls = new StringBuilder();
		for (int i = 0; attachs != null && i < attachs.size(); i++) {
			urls.append(i == 0 ? "" : ",").append(attachs.get(i).url);
		}
		call("/topic/create", CreateTopicResult.class, callback, "groupId", groupId, "type", type, "subType",
				subType, "title", title, "content", content, "attachs", urls, "studentIds", studentIds,
				"toHomePage", toHomePage, "toUpGroup", toUpGroup, "activityId", activityId, "honorId", honorId);
	}

	/** The signed-in user's groups, each with the user's member type in it. */
	public void getGroupListAsync(IAsyncCallback<ApiDataResult<List<Group>>> callback) {
		call("/group/list", Group[].class, callback);
	}

	/** The other members of a group the signed-in user is in. */
	public void getGroupMemberListAsync(long groupId, IAsyncCallback<ApiDataResult<List<ContactUser>>> callback) {
		call("/group/members", ContactUser[].class, callback, "groupId", groupId);
	}

	/** The badges that praised students can be given. */
	public void getBadgeListAsync(IAsyncCallback<ApiDataResult<List<Badge>>> callback) {
		call("/badge/list", Badge[].class, callback);
	}

	private ApiResult login(String account, String password, boolean loadConfig) throws Exception {
		ApiDataResult<Object> result = form("/user/login", LoginUser.class, "account", account, "password", password);
		if (result.resultCode == 0 && result.data != null) {
			mCurrentUser = (LoginUser) result.data;
			AppConfig.getInstance().setLastUser(account, password);
			if (loadConfig) {
				ApiDataResult<Object> config = form("/config/interface", ConfigInfo.class);
				mConfigInfo = config.resultCode == 0 ? (ConfigInfo) config.data : null;
			}
		}
		return result;
	}

	/** Posts the name/value pairs as a form; dataType as for request. */
	private <T> void call(final String path, final Class<?> dataType, IAsyncCallback<T> callback,
			final Object... params) {
		async(callback, new Request<T>() {
			@SuppressWarnings("unchecked")
			@Override
			public T run() throws Exception {
				return (T) form(path, dataType, params);
			}
		});
	}

	private ApiDataResult<Object> form(String path, Class<?> dataType, Object... params) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i + 1 < params.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(params[i]).append('=')
					.append(URLEncoder.encode(String.valueOf(params[i + 1]), "UTF-8"));
		}
		return request(path, dataType, body.toString().getBytes("UTF-8"), "application/x-www-form-urlencoded");
	}

	/**
	 * dataType: null for a reply without data, an IJsonModel class for an object, an array class for a list of
	 * its items.
	 */
	private ApiDataResult<Object> request(String path, Class<?> dataType, byte[] body, String contentType) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(mBaseUrl + path).openConnection();
		try {
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", contentType);
			LoginUser user = mCurrentUser;
			if (user != null && user.token != null) {
				conn.setRequestProperty("token", user.token);
			}
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			JSONObject json = new JSONObject(new String(read(conn.getInputStream()), "UTF-8"));
			ApiDataResult<Object> result = new ApiDataResult<Object>();
			result.resultCode = json.getInt("resultCode");
			result.resultMsg = json.optString("resultMsg");
			if (dataType != null && dataType.isArray()) {
				result.data = JsonModelParser.parseList(json.optJSONArray("data"), dataType.getComponentType());
			} else if (dataType != null) {
				result.data = JsonModelParser.parse(json.optJSONObject("data"), dataType);
			}
			return result;
		} finally {
			conn.disconnect();
		}
	}

	private interface Request<T> {
		T run() throws Exception;
	}

	/** Runs the request on a worker thread and hands its result or error to the callback on the main thread. */
	private <T> void async(final IAsyncCallback<T> callback, final Request<T> request) {
		sExecutor.execute(new Runnable() {
			@Override
			public void run() {
				T result = null;
				Throwable error = null;
				try {
					result = request.run();
				} catch (Throwable e) {
					error = e;
				}
				final T r = result;
				final Throwable e = error;
				if (callback != null) {
					App.runOnMainThread(new Runnable() {
						@Override
						public void run() {
							if (e == null) {
								callback.onComplete(r);
							} else {
								callback.onError(new IAsyncCallback.ErrorInfo(e));
							}
						}
					});
				}
			}
		});
	}

	private static byte[] read(InputStream in) throws Exception {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
