package com.norvofen.common.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

/**
 * The reader's text size: a choice of DEFAULT_TEXT_SIZE kept in the default SharedPreferences,
 * a dialog to change it and helpers to apply it to TextViews.
 */
public class TextSizeUtil {
    /**
     * The stored value is the constant's name, so renaming a DEFAULT_TEXT_SIZE constant sends
     * users back to the default size.
     */
    private static final String PREF_KEY_TEXT_SIZE = "PREF_KEY_TEXT_SIZE";

    /**
     * Both label arrays must match DEFAULT_TEXT_SIZE in length and order, because the dialog's
     * position indexes them and the enum alike.
     */
    private static final String[] LABELS_NE = {"सानो", "मध्यम", "ठूलो", "धेरै ठूलो"};
    private static final String[] LABELS_EN = {"Small", "Medium", "Large", "Extra large"};

    /**
     * Told when the user picks a size in the dialog.
     */
    public interface OnTextSizeChangedCallBack {
        void onSizeChanged();
    }

    /**
     * Posted on the UI bus so open screens re-apply the size.
     */
    public static class TextSizeChangedEvent {
    }

    /**
     * The sizes on offer, in the dialog's order; LABELS_NE and LABELS_EN follow the same order.
     */
    public enum DEFAULT_TEXT_SIZE {
        /**
         * The dialog stores values()[which], so reordering these constants changes what each label
         * selects. Values are in sp; LARGE applies 18sp.
         */
        SMALL(14), MEDIUM(16), LARGE(18), EXTRA_LARGE(22);

        private final float sp;

        DEFAULT_TEXT_SIZE(float sp) {
            this.sp = sp;
        }
    }

    /**
     * A single-choice dialog of the sizes. Picking one stores it, closes the dialog and calls
     * callback, which may be null.
     */
    public static Dialog getTextSizeDialog(final Activity activity, final OnTextSizeChangedCallBack callback) {
        boolean nepali = "ne".equals(LanguageUtility.getCurrentLanguage(activity));
        String[] labels = nepali ? LABELS_NE : LABELS_EN;
        // With nothing stored, MEDIUM is shown as checked.
        int checked = getStoredSize(activity, DEFAULT_TEXT_SIZE.MEDIUM).ordinal();
        return new AlertDialog.Builder(activity)
                .setTitle(nepali ? "अक्षरको आकार" : "Text size")
                .setSingleChoiceItems(labels, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // apply() updates the in-memory preferences at once, so a callback that
                        // re-applies the size already reads the new choice.
                        PreferenceManager.getDefaultSharedPreferences(activity)
                                .edit()
                                .putString(PREF_KEY_TEXT_SIZE, DEFAULT_TEXT_SIZE.values()[which].name())
                                .apply();
                        dialog.dismiss();
                        if (callback != null) {
                            callback.onSizeChanged();
                        }
                    }
                })
                .create();
    }

    /**
     * Applies the stored size, or MEDIUM when none is stored.
     */
    public static void setTextSize(Context context, TextView textView) {
        setTextSize(context, textView, DEFAULT_TEXT_SIZE.MEDIUM);
    }

    /**
     * Applies the stored size, or defaultSize when none is stored.
     */
    public static void setTextSize(Context context, TextView textView, DEFAULT_TEXT_SIZE defaultSize) {
        // A null context or view is ignored rather than failing.
        if (context == null || textView == null) {
            return;
        }
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, getStoredSize(context, defaultSize).sp);
    }

    /**
     * A missing or unknown name falls back to defaultSize, where valueOf would throw.
     */
    private static DEFAULT_TEXT_SIZE getStoredSize(Context context, DEFAULT_TEXT_SIZE defaultSize) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String stored = prefs.getString(PREF_KEY_TEXT_SIZE, null);
        if (stored != null) {
            for (DEFAULT_TEXT_SIZE size : DEFAULT_TEXT_SIZE.values()) {
                if (size.name().equals(stored)) {
                    return size;
                }
            }
        }
        return defaultSize;
    }
}
