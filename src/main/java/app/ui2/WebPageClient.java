/*
 * WebView client for the web view screen; it keeps no reference to its activity and adds nothing
 * to default page handling.
 */
package app.ui2;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selleno.wallpaper.activity.WebViewActivity;

public class WebPageClient extends WebViewClient {

    public WebPageClient(WebViewActivity activity) {
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
    }
}
