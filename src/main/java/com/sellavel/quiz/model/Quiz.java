package com.sellavel.quiz.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A daily quiz with its questions and winners; equality depends on id alone.
 */
public class Quiz implements Parcelable {
    public long id;
    public List<Question> questionList;
    public String prize;
    public String sponsorer;
    public long creationDate;
    public long activationDate;

    /**
     * This shows the current state of this quiz.
     */
    public String status;

    /**
     * This represents all the winners for this quiz. The winner list can be empty.
     */
    public List<Map<String, String>> winners;

    public static final Creator<Quiz> CREATOR = new Creator<Quiz>() {
        @Override
        public Quiz createFromParcel(Parcel source) {
            return new Quiz(source);
        }

        @Override
        public Quiz[] newArray(int size) {
            return new Quiz[size];
        }
    };

    public Quiz() {

    }

    /**
     * Read order must match writeToParcel. activationDate is not parcelled, so it comes back as 0.
     */
    protected Quiz(Parcel in) {
        this.id = in.readLong();
        this.questionList = in.createTypedArrayList(Question.CREATOR);
        this.prize = in.readString();
        this.sponsorer = in.readString();
        this.status = in.readString();
        this.creationDate = in.readLong();
        // Only the runtime class of this list is used below, as the type the winners JSON string
        // is parsed into.
        this.winners = new ArrayList<>();

        //noinspection unchecked
        this.winners = new Gson().fromJson(in.readString(), this.winners.getClass());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Compare with current {@link Quiz} object by only comparing quiz ids.
     *
     * @param o this object to be checked for equality
     * @return true if this object has same references or same ids.
     */
    @Override
    public boolean equals(Object o) {
        // Also returns false for null, since instanceof fails on null.
        if (!(o instanceof Quiz)) return false;
        Quiz other = (Quiz) o;
        // hashCode is not overridden, so equal quizzes can hash differently in hash-based
        // collections.
        return other.id == id;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeTypedList(this.questionList);
        dest.writeString(this.prize);
        dest.writeString(this.sponsorer);
        dest.writeString(this.status);
        dest.writeLong(this.creationDate);
        // Winners are written as a JSON string rather than parcelled map by map.
        dest.writeString(new Gson().toJson(this.winners));
    }
}
