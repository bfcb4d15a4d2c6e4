/*
 * Reads its key from the arguments, asks the base class for that one value as a String, and
 * renders it with Html.fromHtml into a text view whose link movement method makes anchors
 * tappable. It also puts a refresh item in the options menu.
 */
package com.sellavel.ui;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvofen.common.ui.fragment.KeyValueSupportFragment;
import com.sellavel.R;

/**
 * Shows the HTML held under one key of the key-value store, kept in step with the server.
 */
public class HtmlContentViewerFragment extends KeyValueSupportFragment {
    private static final String ARG_KEY = "key";
    private TextView mContent;

    /**
     * The key goes into the arguments, so a fragment the system makes again keeps it.
     */
    public void setKey(String key) {
        Bundle args = new Bundle();
        args.putString(ARG_KEY, key);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and the refresh item never appears.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_html_content, container, false);
        mContent = view.findViewById(R.id.content);
        // Lets the link spans produced by Html.fromHtml respond to taps.
        mContent.setMovementMethod(LinkMovementMethod.getInstance());
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_refresh, menu);
    }

    @Override
    public String[] getKeys() {
        // Arguments are set only by setKey, so setKey must be called before the fragment is added.
        return new String[]{getArguments().getString(ARG_KEY)};
    }

    @Override
    public Class[] getValueClassTypes() {
        // Matched by index with getKeys: the single value is read as a String, which the cast in
        // OnKeyValueDataLoaded relies on.
        return new Class[]{String.class};
    }

    @Override
    public void OnKeyValueDataLoaded(String key, Object data) {
        mContent.setText(Html.fromHtml((String) data));
    }
}
