/*
 * Handles WebView chrome events for PrincipalActivity by reading and writing that activity's
 * fields for fullscreen, orientation, cutout and camera permission. onShowCustomView saves the
 * earlier state into those fields and lays a black container over the content. onHideCustomView
 * hands the undo to activity.exitFullscreen. Popups get a new WebView with
 * RedirectOnceWebViewClient, and JS alerts and confirms become AlertDialogs whose listeners carry
 * the JsResult. A camera request is granted at once or kept in activity.pendingPermission until
 * the system permission answer arrives.
 */
package cloud.dralebex.app;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Message;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import app.compat.PlatformTextWindowCompat;

/**
 * WebChromeClient: player a pantalla completa (rotación a landscape, ocultar
 * barras), ventanas secundarias, diálogos `alert()`/`confirm()` nativos y
 * permiso de cámara para orígenes de confianza.
 */
public final class PrincipalChromeClient extends WebChromeClient {

    public final PrincipalActivity activity;

    public PrincipalChromeClient(PrincipalActivity activity) {
        this.activity = activity;
    }

    @Override
    public Bitmap getDefaultVideoPoster() {
        // Póster vacío de 1x1 en lugar del icono por defecto de WebView.
        return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        // The popup WebView is not added to any layout here. It goes back to the opener through
        // the WebViewTransport in resultMsg, and sending the message completes the window.
        // Returning true tells WebView that a window was supplied.
        WebView popup = new WebView(activity);
        popup.setWebViewClient(new RedirectOnceWebViewClient(this));
        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
        transport.setWebView(popup);
        resultMsg.sendToTarget();
        return true;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        PrincipalActivity a = activity;
        // Only one custom view can be shown at a time. A second request is dismissed at once
        // through its own callback, and the current fullscreen view stays as it is.
        if (a.customView != null) {
            callback.onCustomViewHidden();
            return;
        }
        a.customView = view;
        a.customViewCallback = callback;
        // The orientation listener is stopped and cleared before this method fixes the orientation
        // below.
        if (a.orientationListener != null) {
            a.orientationListener.disable();
            a.orientationListener = null;
        }
        a.portraitBeforeFullscreen = a.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT;
        int rotation = a.getWindowManager().getDefaultDisplay().getRotation();
        boolean naturalRotation = rotation == Surface.ROTATION_0
                || rotation == Surface.ROTATION_180;
        // naturalPortrait is true when the rotation axis agrees with the current orientation.
        // Portrait at ROTATION_0 gives true == true, so true. Landscape at ROTATION_0 gives true
        // == false, so false.
        a.naturalPortrait = naturalRotation == a.portraitBeforeFullscreen;

        a.fullscreenContainer = new FrameLayout(a);
        a.fullscreenContainer.setBackgroundColor(0xFF000000);
        if (Build.VERSION.SDK_INT >= 28) {
            WindowManager.LayoutParams lp = a.getWindow().getAttributes();
            // On API 28 and later the earlier cutout mode is kept in activity.cutoutMode before
            // short-edges mode replaces it.
            a.cutoutMode = lp.layoutInDisplayCutoutMode;
            PlatformTextWindowCompat.setShortEdgesCutoutMode(lp);
            a.getWindow().setAttributes(lp);
        }
        // The video view fills the black container. addContentView then lays that container over
        // the existing layout instead of replacing it.
        a.fullscreenContainer.addView(view, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        a.addContentView(a.fullscreenContainer, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        a.setSystemBarsVisible(false);
        // Con una restauración pendiente la orientación la fija la tarea diferida.
        if (a.restoreNeeded) {
            // restoreNeeded is set by PipRunnable when no custom view existed, and it is used up
            // here. exitPipPending is raised, and task 6 is posted 60 ms later instead of forcing
            // sensor landscape.
            a.restoreNeeded = false;
            a.exitPipPending = true;
            a.rootLayout.postDelayed(new PrincipalActivityTask(a, 6), 60);
        } else {
            a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        if (a.isPipSupported()) {
            // Any exception while updating picture-in-picture params is ignored, so the rest of
            // the fullscreen setup still runs.
            try { a.setPictureInPictureParams(a.buildPipParams()); } catch (Exception ignored) {}
        }
        a.applyBrightness();
    }

    @Override
    public void onHideCustomView() {
        activity.exitFullscreen();
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        // While the activity is finishing, false is returned and no dialog is built on the closing
        // window.
        if (activity.isFinishing()) return false;
        // The button and the cancel listener share the same JsResult, so a back press or an
        // outside tap also completes the alert. Both use code 0.
        new AlertDialog.Builder(activity, 2131820709)
                .setTitle("Cinemundo")
                .setMessage(message)
                .setPositiveButton("Aceptar", new DialogClickListener(0, result))
                .setOnCancelListener(new DialogCancelListener(0, result))
                .show();
        return true;
    }

    // Aceptar→true, Cancelar→false.
    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        if (activity.isFinishing()) return false;
        // The positive button uses code 1, the negative button code 2 and cancelling uses
        // DialogCancelListener code 1, so every way of closing the dialog answers the JsResult.
        new AlertDialog.Builder(activity, 2131820709)
                .setTitle("Cinemundo")
                .setMessage(message)
                .setPositiveButton("Aceptar", new DialogClickListener(1, result))
                .setNegativeButton("Cancelar", new DialogClickListener(2, result))
                .setOnCancelListener(new DialogCancelListener(1, result))
                .show();
        return true;
    }

    // Solo se concede la cámara a orígenes de confianza; si falta el permiso
    // del sistema se pide y la petición queda pendiente.
    @Override
    public void onPermissionRequest(PermissionRequest request) {
        String[] resources = request.getResources();
        boolean wantsCamera = false;
        // Any entry equal to RESOURCE_VIDEO_CAPTURE sets the flag. Other resources requested with
        // it are never granted, because the grant below lists only video capture.
        for (String resource : resources) {
            if (PermissionRequest.RESOURCE_VIDEO_CAPTURE.equals(resource)) wantsCamera = true;
        }
        // A request without camera access, or from an origin that isOwnHost rejects, is denied
        // right away.
        if (!wantsCamera || !PrincipalActivity.isOwnHost(request.getOrigin())) {
            request.deny();
            return;
        }
        PrincipalActivity a = activity;
        if (a.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            request.grant(new String[]{PermissionRequest.RESOURCE_VIDEO_CAPTURE});
        } else {
            // Only one request waits at a time, so an earlier pending one is denied before it is
            // replaced. Request code 61 marks the system permission result that belongs to this
            // request.
            if (a.pendingPermission != null) a.pendingPermission.deny();
            a.pendingPermission = request;
            a.requestPermissions(new String[]{Manifest.permission.CAMERA}, 61);
        }
    }

    @Override
    public void onPermissionRequestCanceled(PermissionRequest request) {
        // The check uses object identity, so only the exact pending request clears the field.
        if (request == activity.pendingPermission) activity.pendingPermission = null;
    }
}
