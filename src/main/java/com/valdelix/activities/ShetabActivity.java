package com.valdelix.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.valdelix.models.StartPayment;

import app.client.ItemCache;
import app.model.SettingItem;

/**
 * Runs a Shetab payment on the bank's gateway page, and hands its outcome back when the gateway redirects to the
 * fund's callback page: success, msg_from_browser, transaction_id, sanad_no.
 */
public class ShetabActivity extends AppCompatActivity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        setContentView(webView);
        StartPayment payment = (StartPayment) getIntent().getSerializableExtra("start_payment");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return onPageRequested(url);
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(payment.getPaymentUrl());
    }

    /** True when the page is the callback: the payment is over and its outcome goes back to the caller. */
    boolean onPageRequested(String url) {
        SettingItem callback = ItemCache.findItemById("BankRedirectionPage");
        if (callback == null || !url.startsWith(callback.getValue()))
            return false;
        Uri uri = Uri.parse(url);
        Intent result = new Intent()
                .putExtra("success", Boolean.parseBoolean(uri.getQueryParameter("success")))
                .putExtra("msg_from_browser", String.valueOf(uri.getQueryParameter("msg_from_browser")))
                .putExtra("transaction_id", parseLong(uri.getQueryParameter("transaction_id")))
                .putExtra("sanad_no", parseLong(uri.getQueryParameter("sanad_no")));
        setResult(RESULT_OK, result);
        finish();
        return true;
    }

    private static long parseLong(String text) {
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED, new Intent().putExtra("success", false)
                .putExtra("msg_from_browser", "پرداخت لغو شد"));
        super.onBackPressed();
    }
}
