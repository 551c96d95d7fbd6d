package cloud.dralebex.app;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.widget.Toast;

public final class PrincipalDownloadListener implements DownloadListener {
    public final PrincipalActivity activity;

    public PrincipalDownloadListener(PrincipalActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        PrincipalActivity principalActivity = this.activity;
        Uri uri = Uri.parse(url);
        String fileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
        // Only https downloads on API 29+ use the system DownloadManager, sent with the WebView's
        // user agent. Other schemes, older versions and any exception while enqueueing fall
        // through to openExternal.
        if (Build.VERSION.SDK_INT >= 29 && "https".equals(uri.getScheme())) {
            try {
                DownloadManager.Request request = new DownloadManager.Request(uri);
                request.addRequestHeader("User-Agent", principalActivity.webView.getSettings().getUserAgentString());
                request.setMimeType(mimeType);
                request.setTitle(fileName);
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                DownloadManager downloadManager = (DownloadManager) principalActivity.getSystemService(Context.DOWNLOAD_SERVICE);
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
                downloadManager.enqueue(request);
                Toast.makeText(principalActivity, "Descargando " + fileName, Toast.LENGTH_SHORT).show();
                return;
            } catch (Exception e) {
            }
        }
        // Falls back to an external app when the system download manager can't take it.
        principalActivity.openExternal(uri);
    }
}
