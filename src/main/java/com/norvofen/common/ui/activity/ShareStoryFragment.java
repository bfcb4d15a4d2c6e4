/*
 * Shows a form for name, country, comment, phone and email. The send button checks that every
 * field is filled, then posts the values as a URL-encoded form from a BackgroundTask and reports
 * the outcome in the status line. The fragment is retained across configuration changes, so a
 * running task outlives the view: onDestroyView dismisses its progress dialog and onCreateView
 * shows a fresh one. Text sizes follow TextSizeUtil: the options menu opens the size dialog,
 * onSizeChanged posts an event on the UI bus, and the fragment, registered only while resumed,
 * re-applies sizes on each event.
 */
package com.norvofen.common.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norvofen.common.R;
import com.norvofen.common.ui.fragment.HNewsFragment;
import com.norvofen.common.ui.widget.DelegatedSwipeRefreshLayout;
import com.norvofen.common.ui.widget.ViewDelegate;
import com.norvofen.common.ui.widget.quickreturn.QuickReturnListener;
import com.norvofen.common.ui.widget.quickreturn.RecyclerViewQuickReturnHinter;
import com.norvofen.common.util.AppConfig;
import com.norvofen.common.util.AsyncTask;
import com.norvofen.common.util.BusProvider;
import com.norvofen.common.util.TextSizeUtil;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class ShareStoryFragment extends HNewsFragment implements SwipeRefreshLayout.OnRefreshListener, ViewDelegate, TextSizeUtil.OnTextSizeChangedCallBack {

    private EditText name;
    private EditText country;
    private EditText comment;
    private EditText email;
    private EditText phone;
    private TextView status;
    private TextView title;
    private Button sendButton;
    private DelegatedSwipeRefreshLayout refreshLayout;
    private QuickReturnListener listener;
    private RecyclerViewQuickReturnHinter quickReturnHinter;
    private int refreshViewOffset;
    // The post in progress, if any; its dialog belongs to the activity of the current view.
    private BackgroundTask task;
    static Random r = new Random();

    public static ShareStoryFragment from(String newsType, String category) {
        Bundle args = new Bundle();
        args.putString("newsType", newsType);
        args.putSerializable("category", category);
        ShareStoryFragment instance = new ShareStoryFragment();
        instance.setArguments(args);
        return instance;
    }

    /**
     * Registered only while resumed, and unregistered in onPause so the bus calls stay paired;
     * size events posted while the fragment is paused do not reach it.
     */
    @Override
    public void onResume() {
        super.onResume();
        BusProvider.getUIBusInstance().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.getUIBusInstance().unregister(this);
    }

    @Override
    public boolean isReadyForPull() {
        return false;
    }

    /**
     * Holds a dialog for the activity it was created with; onCreateView swaps in a new dialog when
     * the retained fragment gets a new view.
     */
    private class BackgroundTask extends AsyncTask<Void, Void, Boolean> {
        private ProgressDialog dialog;

        public BackgroundTask(Activity activity) {
            dialog = new ProgressDialog(activity);
        }

        /**
         * Any status other than 200 becomes an exception, and the finally block shuts the
         * connection manager down whether the request succeeded, failed or threw.
         */
        private void sendToServer() throws Exception {
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(AppConfig.url("https://news-portal.example/desh-paradesh/"));
            List<NameValuePair> params = new ArrayList<>();

            params.add(new BasicNameValuePair("fullname", name.getText().toString()));
            params.add(new BasicNameValuePair("working_country", country.getText().toString()));
            // The comment is sent with a fixed signature appended after a blank line.
            params.add(new BasicNameValuePair("comment", comment.getText().toString() + "\n\n-Via Sample News Android App"));

            params.add(new BasicNameValuePair("phone", phone.getText().toString()));
            params.add(new BasicNameValuePair("email", email.getText().toString()));
            // The recipient address and the "send" and "client" fields are the same on every post.
            params.add(new BasicNameValuePair("sendemail", "desk@news-portal.example"));
            params.add(new BasicNameValuePair("send", ""));
            params.add(new BasicNameValuePair("client", "android"));

            httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            try {
                HttpResponse httpResponse = httpClient.execute(httpPost);
                if (httpResponse.getStatusLine().getStatusCode() != 200) {
                    throw new Exception("Failed: Status Code:" + httpResponse.getStatusLine().getStatusCode());
                }
            } finally {
                httpClient.getConnectionManager().shutdown();
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean ok = false;
            try {
                sendToServer();
                ok = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return ok;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (getActivity() == null) return;
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            if (success) {
                status.setText("तपाईको समस्या हामीसँग बाड्नुभएकोमा धन्यवाद!!!");
                status.setTextColor(getActivity().getResources().getColor(R.color.nearby_url_color));
                Toast.makeText(getActivity().getApplicationContext(), status.getText(), Toast.LENGTH_SHORT).show();
                clearForm();
            } else {
                status.setText("Error posting your feedback");
                status.setTextColor(getActivity().getResources().getColor(R.color.error_color));
            }
        }

        @Override
        protected void onPreExecute() {
            dialog.setMessage("Posting your suggestion");
            dialog.show();
        }
    }

    private void clearForm() {
        name.setText("");
        country.setText("");
        name.setText("");
        comment.setText("");
        email.setText("");
        phone.setText("");
    }

    /**
     * A failed check shows its message in the error color and sends nothing. Otherwise the status
     * line is cleared and a new task replaces the field, so a recreated view can show that task's
     * dialog again.
     */
    private void send() {
        String validationMessage = validate();
        if (validationMessage != null) {
            status.setText(validationMessage);
            status.setTextColor(getActivity().getResources().getColor(R.color.error_color));
        } else {
            status.setText("");
            task = new BackgroundTask(getActivity());
            task.execute();
        }
    }

    /**
     * Fields are checked in the order name, country, comment, phone, email, and only the first
     * empty one is reported: with name and phone empty, the result is "Name can't be empty".
     * Whitespace counts as content, since only length is tested. null means every field is filled.
     */
    private String validate() {
        if (TextUtils.isEmpty(name.getText())) {
            return "Name can't be empty";
        } else if (TextUtils.isEmpty(country.getText())) {
            return "Country can't be empty";
        } else if (TextUtils.isEmpty(comment.getText())) {
            return "Please provide your comments";
        } else if (TextUtils.isEmpty(phone.getText())) {
            return "Please provide phone number";
        } else if (TextUtils.isEmpty(email.getText())) {
            return "Please provide email address";
        }
        return null;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        listener = (QuickReturnListener) getActivity();
        quickReturnHinter = createQuickReturnHinter(listener);
    }

    private RecyclerViewQuickReturnHinter createQuickReturnHinter(QuickReturnListener listener) {
        // The hint height is the scaled touch slop, and the hinter's own slop is half of that,
        // rounded down: a 15 px slop gives 15 and 7.
        int quickReturnHeight = ViewConfiguration.get(getActivity()).getScaledTouchSlop();
        int quickReturnTouchSlop = quickReturnHeight / 2;
        return new RecyclerViewQuickReturnHinter(quickReturnHeight, quickReturnTouchSlop, listener);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_news, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setRetainInstance(true);
        View rootView = inflater.inflate(R.layout.fragment_share_with_us, container, false);
        refreshLayout = rootView.findViewById(R.id.feed_refresh);
        name = rootView.findViewById(R.id.input_name);
        country = rootView.findViewById(R.id.input_country);
        comment = rootView.findViewById(R.id.input_comment);
        email = rootView.findViewById(R.id.input_email);
        phone = rootView.findViewById(R.id.input_phone);
        title = rootView.findViewById(R.id.title);
        status = rootView.findViewById(R.id.status);
        sendButton = rootView.findViewById(R.id.send);
        setHasOptionsMenu(true);
        adjustSize();
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        // A post still in progress shows its dialog again over the new activity.
        if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
            task.dialog = new ProgressDialog(getActivity());
            task.onPreExecute();
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The dialog goes with the activity of this view; onCreateView shows it again on the next.
        if (task != null) {
            task.dialog.dismiss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_text) {
            TextSizeUtil.getTextSizeDialog(getActivity(), this).show();
            return true;
        }
        return false;
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onSizeChanged() {
        //send event so that every view can adjust size.
        BusProvider.getUIBusInstance().post(new TextSizeUtil.TextSizeChangedEvent());
    }

    @Subscribe
    public void onTextSizeChangedEvent(TextSizeUtil.TextSizeChangedEvent event) {
        adjustSize();
    }

    /**
     * The title gets the LARGE default size and every other view the standard one.
     */
    private void adjustSize() {
        TextSizeUtil.setTextSize(getActivity(), name);
        TextSizeUtil.setTextSize(getActivity(), country);
        TextSizeUtil.setTextSize(getActivity(), comment);
        TextSizeUtil.setTextSize(getActivity(), email);
        TextSizeUtil.setTextSize(getActivity(), phone);
        TextSizeUtil.setTextSize(getActivity(), title, TextSizeUtil.DEFAULT_TEXT_SIZE.LARGE);
        TextSizeUtil.setTextSize(getActivity(), status);
    }

    /**
     * Sets the refresh colors and makes this fragment the listener and view delegate. It then
     * moves the spinner's end position down by the feed_refresh_top_padding dimension.
     */
    protected void setupRefreshLayout() {
        refreshLayout.setColorSchemeResources(R.color.theme_accent_1, R.color.theme_accent_2);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setViewDelegate(this);
        refreshViewOffset = getResources().getDimensionPixelSize(R.dimen.feed_refresh_top_padding);
        refreshLayout.setProgressViewOffset(false, 0, refreshViewOffset);
    }
}
