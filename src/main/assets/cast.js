// Sustituto local de cast_sender.js: la API del emisor de Cast que usa la página, sobre PNApp.cast*.
(function () {
  var P = window.PNApp;
  if (!P || (window.cast && window.cast.framework)) return;
  var espera = {}, n = 0, pistas = [], controles = [];

  function Emisor() { this.oyentes = {}; }
  Emisor.prototype.addEventListener = function (tipo, f) { (this.oyentes[tipo] = this.oyentes[tipo] || []).push(f); };
  Emisor.prototype.removeEventListener = function (tipo, f) {
    var l = this.oyentes[tipo] || [], i = l.indexOf(f);
    if (i >= 0) l.splice(i, 1);
  };
  Emisor.prototype.emitir = function (tipo, ev) {
    (this.oyentes[tipo] || []).slice().forEach(function (f) { f(ev); });
  };

  function estado() { return P.castEstado(); }
  function conectado() { var e = estado(); return e === 'SESSION_STARTED' || e === 'SESSION_RESUMED'; }
  function estadoCast() {
    if (conectado()) return 'CONNECTED';
    if (estado() === 'SESSION_STARTING') return 'CONNECTING';
    return P.castDisponible() ? 'NOT_CONNECTED' : 'NO_DEVICES_AVAILABLE';
  }

  // CastManager contesta aquí cada petición de castElegir.
  window.__pnCast = function (id, ok, error) {
    var p = espera[id];
    if (!p) return;
    delete espera[id];
    if (ok) p[0](null); else p[1](error);
  };

  // Los ids de pista de texto se pasan a su posición entre los subtítulos cargados (-1: ninguno).
  function subtitulo(ids) {
    var id = ids && ids.length ? ids[0] : null, i = -1;
    pistas.forEach(function (t, k) { if (t.trackId === id) i = k; });
    P.castSubtitulo(i);
  }

  var medio = {
    getEstimatedTime: function () { return P.castPosicion(); },
    editTracksInfo: function (req, ok) { subtitulo(req.activeTrackIds); if (ok) ok(); }
  };
  Object.defineProperty(medio, 'media', { get: function () { return { contentId: P.castUrl() }; } });
  Object.defineProperty(medio, 'currentTime', { get: function () { return P.castPosicion(); } });

  var sesion = {
    getSessionState: estado,
    getCastDevice: function () { return { friendlyName: P.castDispositivo() }; },
    getMediaSession: function () { return conectado() && P.castUrl() ? medio : null; },
    loadMedia: function (req) {
      var m = req.media || {};
      pistas = (m.tracks || []).filter(function (t) { return t.type === 'TEXT'; });
      P.castCargar(m.contentId || m.contentUrl, JSON.stringify({
        contentType: m.contentType,
        title: (m.metadata && m.metadata.title) || '',
        subtitles: pistas.map(function (t) { return { url: t.trackContentId, language: t.language, name: t.name }; }),
        currentTime: req.currentTime || 0
      }));
      if (req.activeTrackIds && req.activeTrackIds.length) subtitulo(req.activeTrackIds);
      return Promise.resolve(null);
    },
    endSession: function () { P.castTerminar(); }
  };

  var contexto = new Emisor();
  contexto.setOptions = function () {};
  contexto.getCastState = estadoCast;
  contexto.getSessionState = estado;
  contexto.getCurrentSession = function () { return conectado() ? sesion : null; };
  contexto.endCurrentSession = function () { P.castTerminar(); };
  // Se resuelve al empezar la sesión; se rechaza con "cancel" si se cierra el selector.
  contexto.requestSession = function () {
    return new Promise(function (ok, mal) {
      var id = 'p' + (++n);
      espera[id] = [ok, mal];
      P.castElegir(id);
    });
  };

  function RemotePlayer() {
    this.isConnected = false; this.isMediaLoaded = false; this.currentTime = 0; this.duration = 0; this.isPaused = false;
  }
  function RemotePlayerController(player) { Emisor.call(this); this.player = player; controles.push(this); }
  RemotePlayerController.prototype = Object.create(Emisor.prototype);

  function cambiar(c, campo, valor) {
    if (c.player[campo] === valor) return;
    c.player[campo] = valor;
    var ev = { type: campo + 'Changed', field: campo, value: valor };
    c.emitir(ev.type, ev);
    c.emitir('anyChanged', ev);
  }

  // El estado y la posición se leen de PNApp cada segundo.
  var antes = {};
  setInterval(function () {
    var e = estado(), c = estadoCast(), si = conectado(), t = si ? P.castPosicion() : 0, url = si ? P.castUrl() : '';
    if (e !== antes.e) { antes.e = e; contexto.emitir('sessionstatechanged', { sessionState: e, session: contexto.getCurrentSession() }); }
    if (c !== antes.c) { antes.c = c; contexto.emitir('caststatechanged', { castState: c }); }
    controles.forEach(function (k) {
      cambiar(k, 'isConnected', si);
      cambiar(k, 'isMediaLoaded', !!url);
      cambiar(k, 'currentTime', t);
    });
  }, 1000);

  // El botón de Cast: elige un dispositivo, o con una sesión abierta muestra su control.
  if (window.customElements && !customElements.get('google-cast-launcher')) {
    customElements.define('google-cast-launcher', class extends HTMLElement {
      connectedCallback() {
        this.onclick = function () {
          if (conectado()) P.castControl(); else contexto.requestSession().catch(function () {});
        };
      }
    });
  }

  window.cast = {
    framework: {
      CastContext: { getInstance: function () { return contexto; } },
      CastState: { NO_DEVICES_AVAILABLE: 'NO_DEVICES_AVAILABLE', NOT_CONNECTED: 'NOT_CONNECTED', CONNECTING: 'CONNECTING', CONNECTED: 'CONNECTED' },
      SessionState: { NO_SESSION: 'NO_SESSION', SESSION_STARTING: 'SESSION_STARTING', SESSION_STARTED: 'SESSION_STARTED',
        SESSION_START_FAILED: 'SESSION_START_FAILED', SESSION_ENDING: 'SESSION_ENDING', SESSION_ENDED: 'SESSION_ENDED', SESSION_RESUMED: 'SESSION_RESUMED' },
      CastContextEventType: { CAST_STATE_CHANGED: 'caststatechanged', SESSION_STATE_CHANGED: 'sessionstatechanged' },
      RemotePlayer: RemotePlayer,
      RemotePlayerController: RemotePlayerController,
      RemotePlayerEventType: { ANY_CHANGE: 'anyChanged', IS_CONNECTED_CHANGED: 'isConnectedChanged',
        IS_MEDIA_LOADED_CHANGED: 'isMediaLoadedChanged', CURRENT_TIME_CHANGED: 'currentTimeChanged' }
    }
  };
  window.chrome = window.chrome || {};
  window.chrome.cast = {
    isAvailable: true,
    AutoJoinPolicy: { TAB_AND_ORIGIN_SCOPED: 'tab_and_origin_scoped', ORIGIN_SCOPED: 'origin_scoped', PAGE_SCOPED: 'page_scoped' },
    ErrorCode: { CANCEL: 'cancel', SESSION_ERROR: 'session_error' },
    media: {
      DEFAULT_MEDIA_RECEIVER_APP_ID: 'CC1AD845',
      TrackType: { TEXT: 'TEXT', AUDIO: 'AUDIO', VIDEO: 'VIDEO' },
      MediaInfo: function (contentId, contentType) { this.contentId = contentId; this.contentType = contentType; this.metadata = null; this.tracks = null; },
      GenericMediaMetadata: function () { this.title = null; },
      Track: function (trackId, type) { this.trackId = trackId; this.type = type; this.trackContentId = null; this.language = null; this.name = null; },
      LoadRequest: function (media) { this.media = media; this.currentTime = 0; this.autoplay = true; this.activeTrackIds = null; },
      EditTracksInfoRequest: function (ids) { this.activeTrackIds = ids; }
    }
  };
  if (typeof window.__onGCastApiAvailable === 'function') window.__onGCastApiAvailable(true);
})();
