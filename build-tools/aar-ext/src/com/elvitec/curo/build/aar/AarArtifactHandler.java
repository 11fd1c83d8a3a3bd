package com.elvitec.curo.build.aar;

import javax.inject.*;
import org.apache.maven.artifact.handler.DefaultArtifactHandler;

/** Dependency type "aar": resolved as file X.jar (see AarConnectorFactory) and put on the class path. */
@Named("aar")
@Singleton
public final class AarArtifactHandler extends DefaultArtifactHandler {
  public AarArtifactHandler() {
    super("aar");
    setExtension("jar");
    setLanguage("java");
    setAddedToClasspath(true);
  }
}
