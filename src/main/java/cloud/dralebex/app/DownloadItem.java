/*
 * Holds one download-queue entry as mutable public fields and converts it to and from its stored
 * JSON, mapping the Spanish keys onto the English field names. fromJson uses opt getters, so a
 * missing key gives an empty string, 0 or false. The exceptions are ext, which falls back to mp4,
 * and estado, which falls back to cola. toJson writes each field under the same key that fromJson
 * reads it from.
 */
package cloud.dralebex.app;

import org.json.JSONException;
import org.json.JSONObject;

// Una descarga de la cola: titulo, serie, estado, avance y progreso de reproduccion.
// Tiempos y duraciones en milisegundos.
public final class DownloadItem {

    public String id = "";            // "m" + id de pelicula, "e" + id de episodio, "s" + serie ("siguiente")
    public String type = "";          // "pelicula", "episodio" o "siguiente"
    public String streamId = "";
    public String ext = "mp4";
    public String title = "";
    public String subtitle = "";
    public String poster = "";
    public String cover = "";
    public String seriesId = "";
    public String seriesName = "";
    /**
     * Season and episode numbers. For a "siguiente" item they are copied from the episode just
     * watched, and for an episode they come from the panel's temporada and episodio.
     */
    public int season;
    public int episode;
    /**
     * Stored here in ms. The panel sends duracion in seconds, so fetchNextEpisode multiplies by
     * 1000: 1500 s becomes 1500000.
     */
    public long duration;
    public boolean forKids;
    public String account = "";
    public String profile = "";
    // "cola", "bajando", "esperando", "pausada", "error" o "lista"
    public String state = "cola";
    public String errorMessage = "";
    public int retries;
    public long total;
    /**
     * Set from the media file's length when markReadyOffline marks the item lista. Stored as
     * bajado.
     */
    public long bytes;
    public boolean hasProgress;       // progreso aun no sincronizado con el panel
    public String url = "";           // ruta en el servidor de medios, con su token
    /**
     * Time in ms when url was last obtained. resolveArchiveUrl sets it to now, and
     * fetchNextEpisode sets 0 when the panel gave no url.
     */
    public long tokenAt;
    public long createdAt;
    public long downloadedAt;
    /**
     * Playback position in ms. ReproductorActivity seeks to it on prepare only when it is above 0.
     */
    public long position;
    /**
     * 0 means not watched yet. ReproductorActivity queues the next episode when a save turns it
     * nonzero.
     */
    public long watchedAt;

    public static DownloadItem fromJson(JSONObject o) {
        DownloadItem item = new DownloadItem();
        item.id = o.optString("id");
        item.type = o.optString("tipo");
        item.streamId = o.optString("streamId");
        item.ext = o.optString("ext", "mp4");
        item.title = o.optString("titulo");
        item.subtitle = o.optString("subtitulo");
        item.poster = o.optString("poster");
        item.cover = o.optString("portada");
        item.seriesId = o.optString("serieId");
        item.seriesName = o.optString("serieNombre");
        item.season = o.optInt("temporada");
        item.episode = o.optInt("episodio");
        item.duration = o.optLong("duracion");
        item.forKids = o.optBoolean("ninos");
        item.account = o.optString("cuenta");
        item.profile = o.optString("perfil");
        // An entry without estado comes back as cola, the same as a new item.
        item.state = o.optString("estado", "cola");
        item.errorMessage = o.optString("error");
        item.retries = o.optInt("intentos");
        item.total = o.optLong("total");
        item.bytes = o.optLong("bajado");
        item.hasProgress = o.optBoolean("progresoPendiente");
        item.url = o.optString("url");
        item.tokenAt = o.optLong("tokenEn");
        item.createdAt = o.optLong("creada");
        item.downloadedAt = o.optLong("descargada");
        item.position = o.optLong("posicion");
        item.watchedAt = o.optLong("vista");
        return item;
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject()
            .put("id", id).put("tipo", type).put("streamId", streamId).put("ext", ext)
            .put("titulo", title).put("subtitulo", subtitle).put("poster", poster).put("portada", cover)
            .put("serieId", seriesId).put("serieNombre", seriesName)
            .put("temporada", season).put("episodio", episode).put("duracion", duration)
            .put("ninos", forKids).put("cuenta", account).put("perfil", profile)
            .put("estado", state).put("error", errorMessage).put("intentos", retries)
            .put("total", total).put("bajado", bytes).put("progresoPendiente", hasProgress)
            .put("url", url).put("tokenEn", tokenAt).put("creada", createdAt)
            .put("descargada", downloadedAt).put("posicion", position).put("vista", watchedAt);
    }
}
