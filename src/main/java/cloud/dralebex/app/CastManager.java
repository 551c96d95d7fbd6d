package cloud.dralebex.app;

import android.os.Parcel;
import android.os.RemoteException;

import castmedia.MediaClient;
import castsession.CastHub;
import castsession.SessionListener;
import castsession.SessionListenerStub;
import castsession.SessionRegistry;

import java.util.ArrayList;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Envío a Cast para la página: escucha las sesiones del contexto de Cast, guarda lo que el
 * dispositivo reproduce y contesta las peticiones de cast.js por window.__pnCast.
 */
public final class CastManager implements SessionListener, Runnable {
    public final PrincipalActivity activity;
    public final Consumer<String> js;
    public final CastHub castContext;
    public boolean available;
    public String deviceName = "";
    // Nombres de cast.framework.SessionState del emisor web.
    public String castState = "NO_SESSION";
    // Segundos reproducidos en el dispositivo.
    public double position;
    public String mediaUrl = "";
    // Petición de castElegir aún sin respuesta.
    public String pendingRequest;
    public boolean sessionStarting;
    // Callback registrado en el cliente remoto de la sesión: lo que el dispositivo informa.
    public final Runnable sessionKey = this;

    public CastManager(PrincipalActivity activity, Consumer<String> js) {
        this.activity = activity;
        this.js = js;
        castContext = new CastHub();
        available = castContext.device != null;
        SessionRegistry sessions = castContext.sessions;
        try {
            Parcel p = sessions.binder.obtainParcel();
            com.google.android.gms.internal.cast.E_2.c(p, new SessionListenerStub(this));
            sessions.binder.transact(p, 2);
        } catch (RemoteException e) {
            SessionRegistry.logger.error(e, "Unable to call %s on %s.", "addSessionManagerListener", SessionListener.class.getSimpleName());
        }
    }

    public MediaClient getRemoteClient() {
        return castContext.sessions.client;
    }

    // Contesta en la página la petición request: ok, o el código de error del emisor web.
    public void sendResponse(String request, boolean ok, String error) {
        js.accept("window.__pnCast&&__pnCast(" + JSONObject.quote(request) + "," + ok + ","
                + (error == null ? "null" : JSONObject.quote(error)) + ")");
    }

    // data: {"contentType", "title", "subtitles": [{"url"}...], "currentTime"}; los subtítulos
    // quedan como pistas 1..n en su orden.
    public void load(String url, String data) {
        MediaClient client = getRemoteClient();
        if (client == null || url == null) return;
        JSONObject o;
        try {
            o = new JSONObject(data == null ? "{}" : data);
        } catch (JSONException e) {
            o = new JSONObject();
        }
        ArrayList<String> tracks = new ArrayList<>();
        JSONArray subtitles = o.optJSONArray("subtitles");
        for (int i = 0; subtitles != null && i < subtitles.length(); i++) {
            JSONObject s = subtitles.optJSONObject(i);
            tracks.add(s == null ? subtitles.optString(i) : s.optString("url"));
        }
        mediaUrl = url;
        client.load(url, o.optString("contentType", "video/mp4"), o.optString("title"), tracks,
                (long) (o.optDouble("currentTime", 0) * 1000));
    }

    // index en la lista de subtítulos de load; -1 quita los subtítulos.
    public void selectSubtitle(int index) {
        MediaClient client = getRemoteClient();
        if (client == null) return;
        client.setActiveMediaTracks(index < 0 ? new long[0] : new long[]{index + 1});
    }

    // Lo que informa el dispositivo.
    @Override
    public void run() {
        MediaClient client = getRemoteClient();
        if (client == null) return;
        mediaUrl = client.url;
        position = client.getApproximateStreamPosition() / 1000.0;
    }

    @Override
    public void onSessionStarting() {
        castState = "SESSION_STARTING";
        sessionStarting = true;
    }

    @Override
    public void onSessionStarted(String device) {
        castState = "SESSION_STARTED";
        sessionStarting = false;
        deviceName = device;
        getRemoteClient().registerCallback(sessionKey);
        String request = pendingRequest;
        if (request != null) {
            pendingRequest = null;
            sendResponse(request, true, null);
        }
    }

    @Override
    public void onSessionEnding() {
        castState = "SESSION_ENDING";
        getRemoteClient().unregisterCallback(sessionKey);
    }

    @Override
    public void onSessionEnded() {
        castState = "SESSION_ENDED";
        sessionStarting = false;
        deviceName = "";
        mediaUrl = "";
        position = 0;
    }
}
