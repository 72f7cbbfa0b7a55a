package com.renvenor.app.faq;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renvenor.app.MainActivity;
import com.renvenor.app.R;
import com.renvenor.app.Utility.Logger;

/**
 * Shows the FAQ page from the drawer.
 */
public class FaqFragment extends Fragment {

    public static final String TAG = "FaqFragment";
    public static final String URL_FAQ = "https://www.company.example/faq";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast assumes the host is MainActivity; with any other host the exception is logged.
        try {
            ((MainActivity) getActivity()).setDrawerIndicatorEnabled(false);
        } catch (Exception e) {
            Logger.logStackTrace(5, TAG, e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_faq, container, false);
        WebView webView = (WebView) view.findViewById(R.id.faqWebView);
        // Links open inside the page rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(URL_FAQ);
        return view;
    }
}
