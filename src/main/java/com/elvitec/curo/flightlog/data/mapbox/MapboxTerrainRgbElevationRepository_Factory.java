/*
 * Supplies MapboxTerrainRgbElevationRepository instances from an OkHttp client provider and an
 * access token provider; get resolves both on each call, and newInstance passes them to the
 * constructor in that order.
 */
package com.elvitec.curo.flightlog.data.mapbox;

import dagger.internal.Factory;
import dagger.internal.Provider;

import okhttp3.OkHttpClient;

public final class MapboxTerrainRgbElevationRepository_Factory implements Factory<MapboxTerrainRgbElevationRepository> {
  private final Provider<OkHttpClient> okHttpClientProvider;

  /**
   * Typed only as String, so whichever String provider create receives becomes the token; nothing
   * here checks that the value is non-null or non-empty.
   */
  private final Provider<String> accessTokenProvider;

  private MapboxTerrainRgbElevationRepository_Factory(Provider<OkHttpClient> okHttpClientProvider,
      Provider<String> accessTokenProvider) {
    this.okHttpClientProvider = okHttpClientProvider;
    this.accessTokenProvider = accessTokenProvider;
  }

  @Override
  public MapboxTerrainRgbElevationRepository get() {
    return newInstance(okHttpClientProvider.get(), accessTokenProvider.get());
  }

  public static MapboxTerrainRgbElevationRepository_Factory create(
      Provider<OkHttpClient> okHttpClientProvider, Provider<String> accessTokenProvider) {
    return new MapboxTerrainRgbElevationRepository_Factory(okHttpClientProvider, accessTokenProvider);
  }

  public static MapboxTerrainRgbElevationRepository newInstance(OkHttpClient okHttpClient,
      String accessToken) {
    return new MapboxTerrainRgbElevationRepository(okHttpClient, accessToken);
  }
}
