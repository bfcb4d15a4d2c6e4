/*
 * Caches past quizzes in a local SQLite table and reads them back in pages, storing each quiz's
 * question list and winners as Gson JSON text that is decoded with the type tokens from
 * QuizFetchHelper. getInstance hands out one shared helper built on the application context.
 * requestPastQuiz runs loadPastQuiz on a background task and hands the list to a callback on the
 * main looper. dispatchQuizSave runs savePastQuiz in the background while holding the helper's
 * lock. Each load and each save opens the database and closes it again before returning.
 */
package com.sellavel.quiz.utilities;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.norvofen.common.util.Tasks;
import com.sellavel.quiz.model.Quiz;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class QuizDatabaseHelper extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_NAME = "past_quiz_cache";
    private static final String DATABASE_NAME = "ujyaalo-quiz-cache";
    private static final String COLUMN_ID = "id";
    private static final String COLUMN_QUESTIONS = "questions";
    private static final String COLUMN_CREATION_DATE = "creation_date";
    private static final String COLUMN_ACTIVATION_DATE = "activation_date";
    private static final String COLUMN_WINNERS = "winners";
    private static final String COLUMN_PRIZE = "prize";
    private static final String COLUMN_STATUS = "status";
    private static final String COLUMN_SPONSOR = "sponsor";
    private static final String COLUMN_CURSOR = "cursor";

    private static final String TAG = "QuizDatabaseHelper";
    /**
     * Pending database tasks shared across all instances, run front-first by startQueueProcessing;
     * the flag below marks whether a drain loop is active.
     */
    private static final List<Runnable> mQueues = new ArrayList<>();
    private static boolean isDatabaseTaskRunning = false;
    private static QuizDatabaseHelper mInstance;

    public QuizDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Appends the task, then starts a drain only if none is marked running, so a task queued
     * during an active drain is picked up by that drain's loop.
     */
    private void addDatabaseTask(Runnable runnable) {
        synchronized (this) {
            mQueues.add(runnable);
        }
        if (!isDatabaseTaskRunning) {
            startQueueProcessing();
        }
    }

    /**
     * The first call creates the helper and later calls return it; the application context keeps
     * the helper from holding on to an Activity.
     */
    public static QuizDatabaseHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new QuizDatabaseHelper(context.getApplicationContext());
        }
        return mInstance;
    }

    /**
     * On a background task, runs queued tasks one at a time with a 100 ms pause between them, and
     * clears the running flag once the list is empty.
     */
    private void startQueueProcessing() {
        Tasks.execute(new Runnable() {
            @Override
            public void run() {
                isDatabaseTaskRunning = true;
                while (!mQueues.isEmpty()) {
                    synchronized (this) {
                        mQueues.remove(0).run();
                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                isDatabaseTaskRunning = false;
            }
        });
    }

    public void dispatchQuizSave(final List<Quiz> quizList) {
        Tasks.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (QuizDatabaseHelper.this) {
                    savePastQuiz(quizList);
                }
            }
        });
    }

    /**
     * Reads one page in SQLite's row order, since there is no ORDER BY; for example, offset 20 and
     * limit 10 build "LIMIT 20, 10" and return at most rows 21 to 30. Any failure returns an empty
     * or partial list instead of throwing.
     */
    public synchronized List<Quiz> loadPastQuiz(int offset, int limit){
        String sql = String.format(Locale.US, "SELECT * FROM %s LIMIT %d, %d", TABLE_NAME, offset, limit);
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, null);
        List<Quiz> returnList = new ArrayList<>();
        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // An exception in one row still moves the cursor but escapes to the outer catch,
                // which ends the loop; rows read before it stay in the list.
                try {
                    Quiz quiz = new Quiz();
                    quiz.id = cursor.getLong(cursor.getColumnIndex(COLUMN_ID));
                    String questionsJson = cursor.getString(cursor.getColumnIndex(COLUMN_QUESTIONS));
                    // Questions and winners round-trip as JSON text written by savePastQuiz; a
                    // null column gives a null list.
                    quiz.questionList = new Gson().fromJson(questionsJson, QuizFetchHelper.TOKEN_QUESTION_LIST_TYPE);
                    quiz.creationDate = cursor.getLong(cursor.getColumnIndex(COLUMN_CREATION_DATE));
                    quiz.activationDate = cursor.getLong(cursor.getColumnIndex(COLUMN_ACTIVATION_DATE));
                    String winnerJson = cursor.getString(cursor.getColumnIndex(COLUMN_WINNERS));
                    quiz.winners = new Gson().fromJson(winnerJson, QuizFetchHelper.TOKEN_WINNER_LIST_TYPE);
                    quiz.prize = cursor.getString(cursor.getColumnIndex(COLUMN_PRIZE));
                    quiz.sponsorer = cursor.getString(cursor.getColumnIndex(COLUMN_SPONSOR));
                    quiz.status = cursor.getString(cursor.getColumnIndex(COLUMN_STATUS));
                    returnList.add(quiz);
                } finally {
                    cursor.moveToNext();
                }
            }
        } catch (Exception ignored) {
            // sql error.
        } finally {
            // Both the cursor and the database are closed after every load, so each call reopens
            // the database through getReadableDatabase. Loads and saves lock on the helper, so
            // neither closes the shared database while the other uses it.
            cursor.close();
            db.close();
        }
        return returnList;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The id column is INTEGER PRIMARY KEY, so a quiz's own id becomes the row key and the
        // same quiz cannot be stored twice.
        String createSQL = String.format("CREATE TABLE %s ( %s INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "%s VARCHAR, %s INTEGER, %s INTEGER, %s VARCHAR, %s VARCHAR, %s VARCHAR, %s VARCHAR, %s VARCHAR);", TABLE_NAME,
                COLUMN_ID, COLUMN_QUESTIONS, COLUMN_CREATION_DATE, COLUMN_ACTIVATION_DATE,
                COLUMN_WINNERS, COLUMN_PRIZE, COLUMN_SPONSOR, COLUMN_STATUS, COLUMN_CURSOR);
        db.execSQL(createSQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade discards every cached quiz and rebuilds an empty table.
        String dropSQL = String.format("DROP TABLE IF EXISTS %s;", TABLE_NAME);
        db.execSQL(dropSQL);
        onCreate(db);
    }

    /**
     * The callback always runs on the main thread, including when the load failed and the list is
     * empty.
     */
    public void requestPastQuiz(final int from, final int count, final QuizLoadCallback callback) {
        synchronized (this) {
            Tasks.execute(new Runnable() {
                @Override
                public void run() {
                    final List<Quiz> quizList = loadPastQuiz(from, count);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onQuizLoaded(quizList);
                        }
                    });
                }
            });
        }
    }

    public interface QuizLoadCallback {
        void onQuizLoaded(List<Quiz> quizList);
    }

    /**
     * CONFLICT_IGNORE keeps the row already cached for an id, so a later copy of the same quiz
     * does not update it. There is no transaction: an exception stops the remaining inserts, but
     * earlier ones stay written.
     */
    public void savePastQuiz(List<Quiz> quizList) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            for (Quiz quiz : quizList) {
                ContentValues values = new ContentValues();
                values.put(COLUMN_ID, quiz.id);
                values.put(COLUMN_QUESTIONS, new Gson().toJson(quiz.questionList));
                values.put(COLUMN_CREATION_DATE, quiz.creationDate);
                values.put(COLUMN_ACTIVATION_DATE, quiz.activationDate);
                values.put(COLUMN_WINNERS, new Gson().toJson(quiz.winners));
                values.put(COLUMN_PRIZE, quiz.prize);
                values.put(COLUMN_SPONSOR, quiz.sponsorer);
                values.put(COLUMN_STATUS, quiz.status);

                db.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_IGNORE);
            }
        } catch (Exception ignored) {
            // some weird sql error.
        } finally {
            // Closes the shared database, so callers should hold the helper's lock, as
            // dispatchQuizSave does, to avoid closing it under a concurrent load.
            db.close();
        }
    }
}
