/*
 * Dialog with no title that loads the url given to its constructor into a WebView when it is
 * created. It has a close button and fills the screen from onStart on.
 */
package pl.renrezo.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import pl.renrezo.R;

/**
 * Dialog showing one web page, e.g. the terms linked from the registration form.
 */
public class WebViewDialog extends Dialog {

    /**
     * Kept until onCreate, which loads it each time the dialog's content is created.
     */
    private String url;

    public WebViewDialog(Context context, String url) {
        super(context);
        this.url = url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android refuses window features once content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_webview);

        WebView webView = (WebView) findViewById(R.id.webView);
        // Links on the page open inside the dialog instead of in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);

        Button buttonClose = (Button) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Applied on each start, so the full-screen size replaces the dialog window's default
        // size.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
