/*
 * Drives a dismissible information panel whose visibility depends on a remark and on what the user
 * closed before. setupInfoPanel hides the panel when there is no remark, or when the stored close
 * flag is set and the remark's timestamp is not newer than the stored one. Otherwise it shows the
 * summary and makes a tap open the deeplink, or the weblink when the deeplink is empty. The close
 * button hides the panel and writes the flag and timestamp into the preferences file named by
 * ElectionDetails.getTableName(), under the key plus "-v" and "-t".
 */
package com.sellavel.election.nepalelection2074.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.norvofen.common.util.LogUtils;
import com.sellavel.R;
import com.sellavel.election.nepalelection2074.ElectionDetails;
import com.sellavel.election.nepalelection2074.models.ElectionRemark;

public class InfoPanelHolder {
    private static final String TAG = "InfoPanelHolder";
    public String key;
    public View itemView;
    public TextView summary;
    public View close;
    /**
     * Timestamp of the remark last set up; onPanelClosed saves it, so only a remark with a larger
     * timestamp shows again after a close.
     */
    private long timeStamp;

    public InfoPanelHolder(View itemView, String key) {
        summary = itemView.findViewById(R.id.infoText);
        close = itemView.findViewById(R.id.closeBtn);
        this.itemView = itemView;
        this.key = key;
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePanel();
                onPanelClosed();
            }
        });
    }

    public void hidePanel() {
        itemView.setVisibility(View.GONE);
    }


    public void onPanelClosed() {
        itemView.getContext().getSharedPreferences(ElectionDetails.getTableName(), Context.MODE_PRIVATE)
                .edit()
                .putBoolean(key + "-v", true)
                .putLong(key + "-t", timeStamp)
                .apply();
    }

    /**
     * Each call replaces the previous click listener on the whole panel.
     */
    public void setPanelAction(final Runnable panelAction) {
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                panelAction.run();
            }
        });
    }

    public void setText(String text) {
        summary.setText(text);
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setupInfoPanel(final Context context, final ElectionRemark remarks,
                               String key) {
        if (remarks == null) {
            hidePanel();
            LogUtils.LOGD(TAG, "No information in panel, hiding info panel");
            return;
        }

        this.setTimeStamp(remarks.timeStamp);

        // This reads entries under the key parameter, while onPanelClosed writes them under the
        // key field from the constructor, so the two must match for a close to stick.
        SharedPreferences sharedPreferences = context.getSharedPreferences(ElectionDetails.getTableName(), Context.MODE_PRIVATE);

        boolean closedByUser = sharedPreferences.getBoolean(key + "-v", false);

        // Long.MIN_VALUE as default means that, with nothing stored, no timestamp is blocked; the
        // close flag also defaults to false.
        long storedTimestamp = sharedPreferences.getLong(key + "-t",
                Long.MIN_VALUE);

        // Example: closed with stored timestamp 1000, a remark stamped 1000 stays hidden while one
        // stamped 1001 is shown again.
        if (remarks.timeStamp <= storedTimestamp && closedByUser) {

            // The user already closed this remark, keep it hidden
            LogUtils.LOGD(TAG, "Panel hidden by user, hiding info panel");
            hidePanel();
        } else {
            LogUtils.LOGD(TAG, "Showing panel with information " + remarks.summary);
            showPanel();
            setText(remarks.summary);
            setPanelAction(new Runnable() {
                @Override
                public void run() {
                    // TextUtils.isEmpty treats null and "" alike, so either falls back to the
                    // weblink.
                    ElectionDetails.startDeepLinkEvent(context, (!TextUtils.isEmpty(remarks.deeplink)) ? remarks.deeplink : remarks.weblink, true);
                }
            });
        }
    }

    public void showPanel() {
        itemView.setVisibility(View.VISIBLE);
    }
}
