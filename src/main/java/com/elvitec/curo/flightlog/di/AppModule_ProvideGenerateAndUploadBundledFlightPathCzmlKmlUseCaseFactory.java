/*
 * Builds a GenerateAndUploadFlightPathCzmlKmlUseCase on demand. It resolves four collaborator
 * providers and passes the instances to the AppModule singleton's provide method. Callers obtain a
 * factory through create and then call get for each instance. get keeps no result, so every call
 * asks each provider again and reruns the module method. A null from the module method becomes an
 * exception instead of being handed on.
 */
package com.elvitec.curo.flightlog.di;

import com.elvitec.curo.flightlog.domain.dji.CreateCzmlPath;
import com.elvitec.curo.flightlog.domain.dji.CreateKmlPath;
import com.elvitec.curo.flightlog.domain.dji.ExtractFlightPathPointsFromFramesJson;
import com.elvitec.curo.flightlog.domain.flightpath.GenerateAndUploadFlightPathCzmlKmlUseCase;
import com.elvitec.curo.flightlog.domain.usecase.ConvertFlightPathPointsToHaeUseCase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_ProvideGenerateAndUploadBundledFlightPathCzmlKmlUseCaseFactory implements Factory<GenerateAndUploadFlightPathCzmlKmlUseCase> {
  /**
   * All four provider fields are held rather than resolved at construction, so each collaborator
   * is fetched only when get runs.
   */
  private final Provider<ExtractFlightPathPointsFromFramesJson> extractFlightPathPointsFromFramesJsonProvider;

  private final Provider<ConvertFlightPathPointsToHaeUseCase> convertFlightPathPointsToHaeProvider;

  private final Provider<CreateCzmlPath> createCzmlPathProvider;

  private final Provider<CreateKmlPath> createKmlPathProvider;

  /**
   * Private, so instances are made only through create; it stores the four providers without
   * calling any of them.
   */
  private AppModule_ProvideGenerateAndUploadBundledFlightPathCzmlKmlUseCaseFactory(
      Provider<ExtractFlightPathPointsFromFramesJson> extractFlightPathPointsFromFramesJsonProvider,
      Provider<ConvertFlightPathPointsToHaeUseCase> convertFlightPathPointsToHaeProvider,
      Provider<CreateCzmlPath> createCzmlPathProvider,
      Provider<CreateKmlPath> createKmlPathProvider) {
    this.extractFlightPathPointsFromFramesJsonProvider = extractFlightPathPointsFromFramesJsonProvider;
    this.convertFlightPathPointsToHaeProvider = convertFlightPathPointsToHaeProvider;
    this.createCzmlPathProvider = createCzmlPathProvider;
    this.createKmlPathProvider = createKmlPathProvider;
  }

  @Override
  public GenerateAndUploadFlightPathCzmlKmlUseCase get() {
    // Java evaluates arguments left to right, so the providers are asked in field order: frames
    // extraction, HAE conversion, CZML, then KML. If one throws, the later ones are never asked
    // and no use case is built.
    return provideGenerateAndUploadBundledFlightPathCzmlKmlUseCase(extractFlightPathPointsFromFramesJsonProvider.get(), convertFlightPathPointsToHaeProvider.get(), createCzmlPathProvider.get(), createKmlPathProvider.get());
  }

  public static AppModule_ProvideGenerateAndUploadBundledFlightPathCzmlKmlUseCaseFactory create(
      Provider<ExtractFlightPathPointsFromFramesJson> extractFlightPathPointsFromFramesJsonProvider,
      Provider<ConvertFlightPathPointsToHaeUseCase> convertFlightPathPointsToHaeProvider,
      Provider<CreateCzmlPath> createCzmlPathProvider,
      Provider<CreateKmlPath> createKmlPathProvider) {
    return new AppModule_ProvideGenerateAndUploadBundledFlightPathCzmlKmlUseCaseFactory(extractFlightPathPointsFromFramesJsonProvider, convertFlightPathPointsToHaeProvider, createCzmlPathProvider, createKmlPathProvider);
  }

  /**
   * Static entry for callers that already hold the four instances. checkNotNullFromProvides throws
   * a NullPointerException when AppModule returns null, so get never hands out null.
   */
  public static GenerateAndUploadFlightPathCzmlKmlUseCase provideGenerateAndUploadBundledFlightPathCzmlKmlUseCase(
      ExtractFlightPathPointsFromFramesJson extractFlightPathPointsFromFramesJson,
      ConvertFlightPathPointsToHaeUseCase convertFlightPathPointsToHaeUseCase,
      CreateCzmlPath createCzmlPath, CreateKmlPath createKmlPath) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideGenerateAndUploadBundledFlightPathCzmlKmlUseCase(extractFlightPathPointsFromFramesJson, convertFlightPathPointsToHaeUseCase, createCzmlPath, createKmlPath));
  }
}
