package com.sellavel.quiz.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * One question of a quiz: its text, the options by key and, for closed quizzes, the key of the
 * right option. The field names are those of the server's JSON.
 */
public class Question implements Parcelable {
    public long id;
    public String question;
    public Map<String, String> options;
    public String answerKey;

    /**
     * Parcelable requires this Creator to rebuild questions and arrays of them.
     */
    public static final Creator<Question> CREATOR = new Creator<Question>() {
        @Override
        public Question createFromParcel(Parcel source) {
            return new Question(source);
        }

        @Override
        public Question[] newArray(int size) {
            return new Question[size];
        }
    };

    public Question() {
    }

    /**
     * Read order must match writeToParcel; options come as a count (-1 for none) then key and
     * value pairs.
     */
    protected Question(Parcel in) {
        this.id = in.readLong();
        this.question = in.readString();
        // -1 restores null options, while 0 restores an empty map, so the two stay distinct.
        int size = in.readInt();
        if (size >= 0) {
            // A HashMap does not keep order, so options may come back in a different order than
            // they were written.
            this.options = new HashMap<>();
            for (int i = 0; i < size; i++) {
                this.options.put(in.readString(), in.readString());
            }
        }
        this.answerKey = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in the same order the Parcel constructor reads them.
        dest.writeLong(this.id);
        dest.writeString(this.question);
        if (this.options == null) {
            // -1 marks null options, so the reader gives back null and not an empty map.
            dest.writeInt(-1);
        } else {
            dest.writeInt(this.options.size());
            for (Map.Entry<String, String> option : this.options.entrySet()) {
                dest.writeString(option.getKey());
                dest.writeString(option.getValue());
            }
        }
        dest.writeString(this.answerKey);
    }
}
