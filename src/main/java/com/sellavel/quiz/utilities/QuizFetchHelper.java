/*
 * Calls the quiz REST endpoints on a cached thread pool, sending the X-Api-Key header through
 * DownloadUtil, and reports each outcome as an event on the UI bus instead of returning it.
 * fetchDailyQuiz asks for one ACTIVE quiz. fetchPastQuestions asks for pages of CLOSED quizzes;
 * for the first page it also serves the locally cached quizzes, and it saves every fetched page
 * into QuizDatabaseHelper. postResult submits a user's answers for one quiz. Every failure turns
 * into a FetchErrorEvent or PostErrorEvent carrying an error code and the exception's message.
 */
package com.sellavel.quiz.utilities;

import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norvofen.common.HamroApplication;
import com.norvofen.common.push.SubscriptionHelper;
import com.norvofen.common.sync.DownloadUtil;
import com.norvofen.common.util.AppConfig;
import com.norvofen.common.util.BusProvider;
import com.norvofen.common.util.LogUtils;
import com.sellavel.UjyaaloApplication;
import com.sellavel.quiz.events.ActiveQuizFetchEvent;
import com.sellavel.quiz.events.FetchErrorEvent;
import com.sellavel.quiz.events.PastQuizFetchEvent;
import com.sellavel.quiz.events.PostErrorEvent;
import com.sellavel.quiz.events.PostSuccessEvent;
import com.sellavel.quiz.model.Contact;
import com.sellavel.quiz.model.Question;
import com.sellavel.quiz.model.Quiz;
import com.sellavel.quiz.model.QuizResponseDTO;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuizFetchHelper {
    private static final String TAG = "QuizFetchHelper";
    public static final int ERROR_INVALID_FORM_INPUT = 4000;
    public static final int ERROR_FORM_ALREADY_SUBMITTED = 4090;
    /**
     * The two negative codes are set locally. ERROR_WITH_MESSAGE means the message text is the
     * whole explanation, and UNKNOWN_ERROR is left in place when a failure sets no other code.
     * Otherwise the code comes from the server's errorCode or the HTTP status.
     */
    public static final int ERROR_WITH_MESSAGE = -1;
    public static final int UNKNOWN_ERROR = -2;
    private static final String HOST = "app-server.example";
    /**
     * The cached pool grows as needed, so concurrent requests run in parallel rather than
     * queueing.
     */
    private static Executor executor = Executors.newCachedThreadPool();

    /**
     * Gson needs these tokens to decode generic lists; QuizDatabaseHelper reuses the question and
     * winner tokens.
     */
    public static final Type TOKEN_QUIZ_LIST_TYPE = new TypeToken<List<Quiz>>(){}.getType();
    public static final Type TOKEN_QUESTION_LIST_TYPE = new TypeToken<List<Question>>(){}.getType();
    public static final Type TOKEN_WINNER_LIST_TYPE = new TypeToken<List<Map<String, String>>>(){}.getType();

    /**
     * requestId is copied into the success event so the caller can match the reply to its request;
     * error events do not carry it.
     */
    public static void fetchDailyQuiz(final int requestId) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Remains UNKNOWN_ERROR for network failures, JSON parse errors, a missing success
                // flag or a non-200 status.
                int errorCode = UNKNOWN_ERROR;
                Uri.Builder builder = getQuizUrlBuilder()
                        .appendQueryParameter("limit", "1")
                        .appendQueryParameter("status", "ACTIVE");
                String url = builder.build().toString();
                try {
                    DownloadUtil.WebResult webResult = new DownloadUtil.Builder(url)
                            .setAuthorization("X-Api-Key", UjyaaloApplication.getApiKey())
                            .setType(DownloadUtil.Builder.TYPE_GET)
                            .build();
                    LogUtils.LOGD(TAG, "Response =  " + webResult.getContent());
                    // Unlike the other two requests, a non-200 status here does not become the
                    // error code.
                    if (webResult.getStatusCode() == 200) {
                        JSONObject jsonObject = new JSONObject(webResult.getContent());
                        Boolean success = jsonObject.getBoolean("success");
                        if (success) {
                            if (jsonObject.has("items")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("items");
                                // Only the first item is used; an empty array makes getString
                                // throw, reported with UNKNOWN_ERROR.
                                String quizJson = jsonArray.getString(0);
                                final Quiz quiz = new Gson().fromJson(quizJson, Quiz.class);
                                if (quiz != null) {
                                    ActiveQuizFetchEvent quizFetchEvent = new ActiveQuizFetchEvent();
                                    quizFetchEvent.quiz = quiz;
                                    quizFetchEvent.requestId = requestId;
                                    BusProvider.getUIBusInstance().post(quizFetchEvent);
                                } else {
                                    errorCode = ERROR_WITH_MESSAGE;
                                    throw new Exception("Cannot load quiz. Try again later");
                                }
                            } else {
                                errorCode = ERROR_WITH_MESSAGE;
                                throw new Exception("No quiz active at this time. Try again later");
                            }
                        } else {
                            // The server's own failure is forwarded with its errorCode and
                            // message.
                            errorCode = jsonObject.getInt("errorCode");
                            throw new Exception(jsonObject.getString("message"));
                        }
                    } else {
                        throw new Exception("Bad status code");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.LOGD(TAG, "Obtained error code: " + errorCode);
                    FetchErrorEvent errorEvent = new FetchErrorEvent(errorCode, e.getMessage(), "daily");
                    BusProvider.getUIBusInstance().post(errorEvent);
                }
            }
        });
    }

    /**
     * An empty or null cursor means the first page: cached rows 0 to count-1 are posted with the
     * third argument true and the same empty cursor. The network request always runs as well, so
     * the first page can produce two events, and either may arrive first.
     */
    public static void fetchPastQuestions(final String cursor, final int count) {
        final QuizDatabaseHelper db = QuizDatabaseHelper.getInstance(HamroApplication.getAppContext());
        if (TextUtils.isEmpty(cursor)) {
            db.requestPastQuiz(0, count, new QuizDatabaseHelper.QuizLoadCallback() {
                @Override
                public void onQuizLoaded(List<Quiz> quizList) {
                    BusProvider.getUIBusInstance().post(new PastQuizFetchEvent(quizList, cursor, true));
                }
            });
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Stays ERROR_WITH_MESSAGE unless a non-200 response replaces it with the HTTP
                // status.
                int errorCode = ERROR_WITH_MESSAGE;
                Uri.Builder builder = getQuizUrlBuilder()
                        .appendQueryParameter("limit", String.valueOf(count))
                        .appendQueryParameter("status", "CLOSED");
                if (!TextUtils.isEmpty(cursor)) {
                    builder.appendQueryParameter("cursorString", cursor);
                }
                String url = builder.build().toString();

                try {
                    DownloadUtil.WebResult webResult = new DownloadUtil.Builder(url)
                            .setAuthorization("X-Api-Key", UjyaaloApplication.getApiKey())
                            .setType(DownloadUtil.Builder.TYPE_GET)
                            .build();
                    if (webResult.getStatusCode() == 200) {
                        JSONObject jsonObject = new JSONObject(webResult.getContent());
                        Boolean success = jsonObject.getBoolean("success");
                        if (success) {
                            // Empty when the server sends no token; passing an empty string back
                            // as the cursor would start again at the first page.
                            String nextPageToken = "";
                            if (jsonObject.has("nextPageToken")) {
                                nextPageToken = jsonObject.getString("nextPageToken");
                            }
                            // getString turns the items array back into JSON text so Gson can
                            // decode it with the list token; a missing items key throws and is
                            // reported.
                            String listJson = jsonObject.getString("items");
                            final List<Quiz> quizList = new Gson().fromJson(listJson, TOKEN_QUIZ_LIST_TYPE);
                            if (quizList != null) {
                                // The save runs on another task, so the cache may not yet hold
                                // this page when the event is posted.
                                db.dispatchQuizSave(quizList);
                                BusProvider.getUIBusInstance().post(new PastQuizFetchEvent(quizList, nextPageToken, false));
                            } else {
                                throw new Exception("Data not obtained");
                            }
                        } else {
                            throw new Exception(jsonObject.getString("message"));
                        }
                    } else {
                        LogUtils.LOGI(TAG, "Response =  " + webResult.getContent());
                        errorCode = webResult.getStatusCode();
                        throw new Exception("Bad status code");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    FetchErrorEvent errorEvent = new FetchErrorEvent(errorCode, e.getMessage(), "past");
                    BusProvider.getUIBusInstance().post(errorEvent);
                }
            }
        });
    }

    /**
     * Builds on the base that AppConfig.url returns for https plus HOST, then appends the API
     * path, giving for example base/_ah/api/quiz/v1/quizzes; callers add query parameters or
     * further path segments.
     */
    private static Uri.Builder getQuizUrlBuilder() {
        return Uri.parse(AppConfig.url("https://" + HOST)).buildUpon()
                .appendPath("_ah")
                .appendPath("api")
                .appendPath("quiz")
                .appendPath("v1")
                .appendPath("quizzes");
    }

    /**
     * The request body is built and serialized on the caller's thread; with a null contact, the
     * name, address, phone, country and email fields are left unset.
     */
    public static void postResult(final long id, final String deviceId, final Map<String, String> response, final Contact contact) {

        QuizResponseDTO quizResponseDTO = new QuizResponseDTO();
        quizResponseDTO.deviceId = deviceId;
        if (contact != null) {
            quizResponseDTO.name = contact.name;
            quizResponseDTO.address = contact.address;
            quizResponseDTO.phone = contact.phoneNumber;
            quizResponseDTO.country = contact.country;
            quizResponseDTO.email = contact.email;
        }
        quizResponseDTO.response = response;
        final String data = new Gson().toJson(quizResponseDTO);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                int errorCode = UNKNOWN_ERROR;
                // For example, id 42 gives .../quizzes/42/responses.
                Uri.Builder builder = getQuizUrlBuilder()
                        .appendPath(String.valueOf(id))
                        .appendPath("responses");
                String url = builder.build().toString();
                try {
                    SubscriptionHelper subscriptionHelper = new SubscriptionHelper();
                    // Subscribes to the topic "quiz-" plus the id before posting; if subscribe
                    // throws, the answers are not sent and an error event is posted instead.
                    subscriptionHelper.subscribe("quiz-" + id);
                    DownloadUtil.WebResult webResult = new DownloadUtil.Builder(url)
                            .setAuthorization("X-Api-Key", UjyaaloApplication.getApiKey())
                            .setType(DownloadUtil.Builder.TYPE_POST)
                            .setData(data)
                            .build();
                    LogUtils.LOGD(TAG, webResult.getContent());
                    // Success posts the quiz id. A server failure carries the server's errorCode,
                    // and a non-200 status carries that status as the code.
                    if (webResult.getStatusCode() == 200) {
                        JSONObject jsonObject = new JSONObject(webResult.getContent());
                        Boolean success = jsonObject.getBoolean("success");
                        if (success) {
                            PostSuccessEvent postSuccessEvent = new PostSuccessEvent(id);
                            BusProvider.getUIBusInstance().post(postSuccessEvent);
                        } else {
                            errorCode = jsonObject.getInt("errorCode");
                            throw new Exception(jsonObject.getString("message"));
                        }
                    } else {
                        LogUtils.LOGI(TAG, "Response =  " + webResult.getContent());
                        errorCode = webResult.getStatusCode();
                        throw new Exception("Bad status code");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // The error event carries the quiz id so the UI can tell which submission
                    // failed.
                    PostErrorEvent postErrorEvent = new PostErrorEvent(errorCode, e.getMessage(), id);
                    BusProvider.getUIBusInstance().post(postErrorEvent);
                }
            }
        });
    }
}
