/*
 * Flight map page for the app's Cesium WebView (infrastructure/cesium). Implements
 * window.CuroFlightViewer as the Kotlin code calls it and reports back through
 * window.AndroidBridge (CesiumFlightMapBridge). CesiumJS itself (Cesium/) is copied in from the
 * npm package by build-tools/cesium-assets.sh.
 */
(function () {
  'use strict';

  var viewer = null;
  var ready = false;
  var initPromise = null;
  var droneModelUri = '';
  var track = null;          // { id, start, stop, positions, entities[] }
  var trackReady = false;
  var revealed = false;
  var revealToken = 0;
  var userNavigating = false;
  var lastProgressReport = 0;
  var lastHeading = null;
  var lastZoomLimits = '';
  var maxQueuedTiles = 0;

  var MIN_ZOOM_DISTANCE = 30;
  var MAX_ZOOM_DISTANCE = 2000000;
  var REVEAL_TILE_WAIT_MS = 4000;

  function bridge(method, arg) {
    var b = window.AndroidBridge;
    if (b && typeof b[method] === 'function') {
      b[method](String(arg));
    }
  }

  function phase(name, detail) {
    bridge('onLoadPhase', detail === undefined ? name : name + '|' + detail);
  }

  function container() {
    return document.getElementById('cesiumContainer');
  }

  function setVisible(visible) {
    var el = container();
    if (el) el.style.visibility = visible ? 'visible' : 'hidden';
  }

  function cameraHeight() {
    return viewer.camera.positionCartographic.height;
  }

  function reportCamera() {
    if (!viewer) return;
    var heading = Math.round(Cesium.Math.toDegrees(viewer.camera.heading)) % 360;
    if (heading !== lastHeading) {
      lastHeading = heading;
      bridge('onCameraHeading', heading);
    }
    var height = cameraHeight();
    var limits = (height <= MIN_ZOOM_DISTANCE * 1.05 ? '1' : '0') + '|' +
      (height >= MAX_ZOOM_DISTANCE * 0.95 ? '1' : '0');
    if (limits !== lastZoomLimits) {
      lastZoomLimits = limits;
      bridge('onZoomLimits', limits);
    }
  }

  function playbackFraction() {
    if (!track) return 0;
    var total = Cesium.JulianDate.secondsDifference(track.stop, track.start);
    if (total <= 0) return 1;
    var done = Cesium.JulianDate.secondsDifference(viewer.clock.currentTime, track.start);
    return Math.min(1, Math.max(0, done / total));
  }

  function onClockTick(clock) {
    if (!track || !clock.shouldAnimate) return;
    var now = Date.now();
    var finished = Cesium.JulianDate.greaterThanOrEquals(clock.currentTime, track.stop);
    if (finished || now - lastProgressReport >= 100) {
      lastProgressReport = now;
      bridge('onPlaybackProgress', playbackFraction().toFixed(4));
    }
    if (finished) {
      clock.shouldAnimate = false;
      bridge('onPlaybackFinished', track.id);
    }
  }

  function initViewer(ionToken, mapboxToken, droneModelDataUri) {
    if (initPromise) return initPromise;
    initPromise = new Promise(function (resolve, reject) {
      try {
        Cesium.Ion.defaultAccessToken = ionToken;
        droneModelUri = droneModelDataUri || '';
        var imagery = new Cesium.UrlTemplateImageryProvider({
          url: 'https://api.mapbox.com/v4/mapbox.satellite/{z}/{x}/{y}.jpg?access_token=' +
            encodeURIComponent(mapboxToken),
          maximumLevel: 19,
          credit: 'Mapbox'
        });
        viewer = new Cesium.Viewer('cesiumContainer', {
          baseLayer: new Cesium.ImageryLayer(imagery),
          terrainProvider: new Cesium.EllipsoidTerrainProvider(),
          animation: false,
          timeline: false,
          baseLayerPicker: false,
          geocoder: false,
          homeButton: false,
          sceneModePicker: false,
          navigationHelpButton: false,
          fullscreenButton: false,
          infoBox: false,
          selectionIndicator: false
        });
        var controller = viewer.scene.screenSpaceCameraController;
        controller.minimumZoomDistance = MIN_ZOOM_DISTANCE;
        controller.maximumZoomDistance = MAX_ZOOM_DISTANCE;
        viewer.clock.clockRange = Cesium.ClockRange.CLAMPED;
        viewer.clock.shouldAnimate = false;
        viewer.clock.onTick.addEventListener(onClockTick);
        viewer.camera.percentageChanged = 0.01;
        viewer.camera.changed.addEventListener(reportCamera);
        viewer.scene.globe.tileLoadProgressEvent.addEventListener(function (queued) {
          maxQueuedTiles = queued === 0 ? 0 : Math.max(maxQueuedTiles, queued);
          var progress = maxQueuedTiles === 0 ? 1 : 1 - queued / maxQueuedTiles;
          bridge('onTileLoadProgress', progress.toFixed(3));
        });
        var removeFirstFrame = viewer.scene.postRender.addEventListener(function () {
          removeFirstFrame();
          ready = true;
          reportCamera();
          bridge('onMapMode', '3D');
          bridge('onViewerReady', 'ready');
          resolve();
        });
      } catch (e) {
        reject(e);
      }
    });
    return initPromise;
  }

  function clearTrack() {
    if (track) {
      track.entities.forEach(function (entity) { viewer.entities.remove(entity); });
    }
    track = null;
    trackReady = false;
  }

  function loadTrackPayload(json, contentKey) {
    phase('track_dispatch_enter', contentKey);
    if (!viewer) {
      bridge('onError', 'loadTrackPayload before initViewer');
      return;
    }
    try {
      phase('track_load_start', contentKey);
      var payload = JSON.parse(json);
      var count = Math.min(payload.epochsMs.length, payload.longitudes.length,
        payload.latitudes.length, payload.heights.length);
      if (count < 2) throw new Error('track needs at least 2 points');
      phase('track_payload_parsed', String(count));

      clearTrack();
      setVisible(false);
      revealed = false;
      var position = new Cesium.SampledPositionProperty();
      var orientation = new Cesium.SampledProperty(Cesium.Quaternion);
      var positions = [];
      for (var i = 0; i < count; i++) {
        var time = Cesium.JulianDate.fromDate(new Date(payload.epochsMs[i]));
        var point = Cesium.Cartesian3.fromDegrees(payload.longitudes[i], payload.latitudes[i],
          payload.heights[i]);
        // Headings are compass degrees (0 = north); the model's nose is its +X axis (east).
        var heading = Cesium.Math.toRadians((payload.headings[i] || 0) - 90);
        positions.push(point);
        position.addSample(time, point);
        orientation.addSample(time, Cesium.Transforms.headingPitchRollQuaternion(point,
          new Cesium.HeadingPitchRoll(heading, 0, 0)));
      }
      var start = Cesium.JulianDate.fromDate(new Date(payload.epochsMs[0]));
      var stop = Cesium.JulianDate.fromDate(new Date(payload.epochsMs[count - 1]));
      var path = viewer.entities.add({
        polyline: {
          positions: positions,
          width: 3,
          material: Cesium.Color.fromCssColorString('#2EAADC')
        }
      });
      var drone = viewer.entities.add({
        availability: new Cesium.TimeIntervalCollection([
          new Cesium.TimeInterval({ start: start, stop: stop })
        ]),
        position: position,
        orientation: orientation,
        model: droneModelUri ? { uri: droneModelUri, minimumPixelSize: 48 } : undefined,
        point: droneModelUri ? undefined : { pixelSize: 12, color: Cesium.Color.ORANGE },
        path: {
          leadTime: 0,
          trailTime: Cesium.JulianDate.secondsDifference(stop, start) + 1,
          width: 4,
          material: Cesium.Color.fromCssColorString('#3DC478')
        }
      });
      track = { id: payload.trackId || contentKey, start: start, stop: stop, positions: positions,
        entities: [path, drone] };
      viewer.clock.startTime = start.clone();
      viewer.clock.stopTime = stop.clone();
      viewer.clock.currentTime = start.clone();
      viewer.clock.shouldAnimate = false;
      trackReady = true;
      phase('track_entities_ready', track.id);
      // The automatic camera moves give way while the user is dragging the map.
      if (!userNavigating) flyHome(0);
      reveal();
    } catch (e) {
      bridge('onError', 'loadTrackPayload: ' + e);
    }
  }

  /** Shows the map once the globe's tiles are in (or after a cap), then reports the track loaded. */
  function reveal() {
    if (!trackReady) return;
    var token = ++revealToken;
    var begun = Date.now();
    phase('reveal_start', track.id);
    var remove = viewer.scene.postRender.addEventListener(function () {
      if (token !== revealToken) { remove(); return; }
      if (!viewer.scene.globe.tilesLoaded && Date.now() - begun < REVEAL_TILE_WAIT_MS) return;
      remove();
      setVisible(true);
      revealed = true;
      phase('reveal_show', track.id);
      bridge('onCzmlLoaded', track.id);
    });
    viewer.scene.requestRender();
  }

  function forceRevealMap(reason) {
    revealToken++;
    setVisible(true);
    revealed = true;
    phase('force_reveal', reason);
    if (trackReady) bridge('onCzmlLoaded', track.id);
  }

  function finishMapReveal() {
    if (!viewer) return;
    if (revealed && trackReady) {
      setVisible(true);
      bridge('onCzmlLoaded', track.id);
      return;
    }
    reveal();
  }

  function flyHome(duration) {
    if (!viewer) return;
    if (!track) {
      viewer.camera.flyHome(duration);
      return;
    }
    var sphere = Cesium.BoundingSphere.fromPoints(track.positions);
    viewer.camera.flyToBoundingSphere(sphere, {
      duration: duration === undefined ? 1.0 : duration,
      offset: new Cesium.HeadingPitchRange(0, Cesium.Math.toRadians(-45),
        Math.max(sphere.radius * 3, 300))
    });
  }

  function zoomBy(factor) {
    if (!viewer) return;
    var height = cameraHeight();
    if (factor > 0) viewer.camera.zoomIn(height * factor);
    else viewer.camera.zoomOut(height * -factor);
    reportCamera();
  }

  function toggleMapMode() {
    if (!viewer) return;
    var to3d = viewer.scene.mode !== Cesium.SceneMode.SCENE3D;
    if (to3d) viewer.scene.morphTo3D(0);
    else viewer.scene.morphTo2D(0);
    bridge('onMapMode', to3d ? '3D' : '2D');
    if (track && !userNavigating) flyHome(0);
  }

  function resetHeadingNorth() {
    if (!viewer) return;
    var camera = viewer.camera;
    camera.setView({
      destination: camera.positionWC.clone(),
      orientation: { heading: 0, pitch: camera.pitch, roll: 0 }
    });
    reportCamera();
  }

  function setPlaybackPlaying(playing, progress) {
    if (!viewer || !track) return;
    var total = Cesium.JulianDate.secondsDifference(track.stop, track.start);
    var fraction = Math.min(1, Math.max(0, Number(progress) || 0));
    if (playing && fraction >= 1) fraction = 0;
    viewer.clock.currentTime = Cesium.JulianDate.addSeconds(track.start, total * fraction,
      new Cesium.JulianDate());
    viewer.clock.shouldAnimate = !!playing;
  }

  window.CuroFlightViewer = {
    initViewer: initViewer,
    isReady: function () { return ready; },
    isTrackReadyForTrack: function (trackId) { return trackReady && track.id === trackId; },
    loadTrackPayload: loadTrackPayload,
    prepareForAttach: function () {
      revealToken++;
      revealed = false;
      userNavigating = false;
      setVisible(false);
      if (viewer) viewer.clock.shouldAnimate = false;
    },
    resize: function () {
      if (!viewer) return;
      viewer.resize();
      viewer.scene.requestRender();
    },
    forceRevealMap: forceRevealMap,
    finishMapReveal: finishMapReveal,
    flyHome: function () { flyHome(); },
    zoomIn: function () { zoomBy(0.5); },
    zoomOut: function () { zoomBy(-1); },
    toggleMapMode: toggleMapMode,
    resetHeadingNorth: resetHeadingNorth,
    setPlaybackPlaying: setPlaybackPlaying,
    setUserNavigating: function (navigating) { userNavigating = !!navigating; }
  };
})();
