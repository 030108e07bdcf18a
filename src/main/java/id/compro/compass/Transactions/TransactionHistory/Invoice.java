/*
 * Shows a transaction invoice page in a WebView, with a progress bar that tracks the load.
 * onCreateView chooses the page from the fragment arguments. The chrome client feeds load progress
 * to setValue, and the view client shows the bar when a link is followed and hides it when a page
 * finishes.
 */
package id.compro.compass.Transactions.TransactionHistory;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import id.compro.compass.R;

public class Invoice extends Fragment {

    private WebView webView;
    private ProgressBar progressBar;
    String code;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_invoice, container, false);

        // Both code and invoice_url are read from the arguments; invoice_url must be present,
        // because equals is called on it.
        code = getArguments().getString("code");
        String gotInvoiceLink = getArguments().getString("invoice_url");
        webView = v.findViewById(R.id.invoiceWebview);
        webView.setWebViewClient(new InvoiceWebViewClient());
        webView.setWebChromeClient(new InvoiceWebChromeClientView());
        // Enables JavaScript for the loaded pages, and the zoom controls let the user scale the
        // invoice.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);

        // The literal text null, not a null reference, selects the fallback page built from the
        // transaction code; any other value is loaded as a path with view=compass appended as a
        // query parameter.
        if(gotInvoiceLink.equals("null")){
            webView.loadUrl("https://portal.example/affiliate/transaction/invoice/"+code);
        } else {
            webView.loadUrl("https://portal.example/"+gotInvoiceLink+"?view=compass");
        }

        progressBar = v.findViewById(R.id.invoiceProgressBar);
        // Matches the 0 to 100 range of WebChromeClient progress values.
        progressBar.setMax(100);

        return v;
    }

    public void setValue(int progress){
        this.progressBar.setProgress(progress);
    }

    public class InvoiceWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            //make progressbar visible
            progressBar.setVisibility(View.VISIBLE);

            //load url to webview
            view.loadUrl(url);

            // Links followed inside the page are loaded into this same WebView after the bar is
            // shown again.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            //hide the progress bar when loading finish
            progressBar.setVisibility(View.GONE);
        }
    }

    public class InvoiceWebChromeClientView extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, final int newProgress) {

            // Each progress report moves the bar, which stays visible until onPageFinished hides
            // it.
            setValue(newProgress);
            super.onProgressChanged(view, newProgress);
        }
    }

}
