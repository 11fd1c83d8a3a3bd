/*
 * Wraps the resolver's basic repository connector, passing uploads, metadata and closing straight
 * through while the wrapped connector downloads each artifact batch first. Afterwards, each plain
 * jar request that failed as not found is retried once, in a second batch, as the aar of the same
 * coordinates, saved beside the wanted jar path. An aar that arrives is unpacked by aarToJar into
 * the jar path, and the original request is marked as succeeded.
 */
package com.elvitec.curo.build.aar;

import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.zip.*;
import javax.inject.*;
import org.eclipse.aether.RepositorySystemSession;
import org.eclipse.aether.artifact.Artifact;
import org.eclipse.aether.artifact.DefaultArtifact;
import org.eclipse.aether.repository.RemoteRepository;
import org.eclipse.aether.spi.connector.*;
import org.eclipse.aether.transfer.*;

/**
 * Maven core extension (load with -Dmaven.ext.class.path=aar-ext.jar).
 * When a repository has no X.jar for an artifact, fetch X.aar instead, keep it next to
 * where X.jar goes in the local repository, and write X.jar = the AAR's classes.jar
 * (plus its libs/*.jar). Together with AarArtifactHandler (type aar -> file X.jar, on the
 * class path) every AAR, whether a POM names it as type jar or type aar, lands on
 * Maven's compile/test class path as plain classes.
 */
@Named("aar2jar")
@Singleton
public final class AarConnectorFactory implements RepositoryConnectorFactory {
  private final RepositoryConnectorFactory basic;

  @Inject
  public AarConnectorFactory(@Named("basic") RepositoryConnectorFactory basic) { this.basic = basic; }

  /**
   * A higher priority makes the resolver try this factory before the basic one, yet the wrapped
   * basic connector still does every transfer.
   */
  @Override public float getPriority() { return basic.getPriority() + 100; }

  @Override
  public RepositoryConnector newInstance(RepositorySystemSession session, RemoteRepository repo)
      throws NoRepositoryConnectorException {
    RepositoryConnector d = basic.newInstance(session, repo);
    return new RepositoryConnector() {
      @Override public void put(Collection<? extends ArtifactUpload> a, Collection<? extends MetadataUpload> m) { d.put(a, m); }
      @Override public void close() { d.close(); }
      @Override public void get(Collection<? extends ArtifactDownload> as, Collection<? extends MetadataDownload> ms) {
        d.get(as, ms);
        if (as == null) return;
        Map<ArtifactDownload, ArtifactDownload> retry = new LinkedHashMap<>();
        for (ArtifactDownload a : as) {
          Artifact x = a.getArtifact();
          // Only a missing artifact with extension jar, no classifier and a target file qualifies;
          // a sources jar or a checksum or network failure is left as it is.
          if (a.getException() instanceof ArtifactNotFoundException && "jar".equals(x.getExtension())
              && x.getClassifier().isEmpty() && a.getFile() != null) {
            // Same directory and base name, so lib-1.0.jar becomes lib-1.0.aar.
            File aar = new File(a.getFile().getPath().replaceFirst("\\.jar$", ".aar"));
            ArtifactDownload r = new ArtifactDownload(
                new DefaultArtifact(x.getGroupId(), x.getArtifactId(), "", "aar", x.getVersion()),
                a.getRequestContext(), aar, a.getChecksumPolicy());
            // Existence check, listener and trace are copied so the retry reports through the same
            // listener as the jar request.
            r.setExistenceCheck(a.isExistenceCheck());
            r.setListener(a.getListener());
            r.setTrace(a.getTrace());
            retry.put(a, r);
          }
        }
        if (retry.isEmpty()) return;
        d.get(retry.values(), null);
        retry.forEach((a, r) -> {
          // If the aar is missing too, the jar request keeps its not-found error.
          if (r.getException() != null) return;
          try {
            // In existence-check mode nothing is downloaded, so there is no aar to convert;
            // clearing the error only reports that the artifact exists.
            if (!a.isExistenceCheck()) aarToJar(r.getFile(), a.getFile());
            a.setException(null);
          } catch (IOException e) {
            a.setException(new ArtifactTransferException(a.getArtifact(), repo, e));
          }
        });
      }
    };
  }

  /** Writes classes.jar and libs/*.jar of the AAR into one jar. */
  static void aarToJar(File aar, File jar) throws IOException {
    Set<String> seen = new HashSet<>();
    // Writing to a side file and moving it afterwards keeps a half-written jar off the final path.
    File tmp = new File(jar.getPath() + ".tmp");
    jar.getParentFile().mkdirs();
    try (ZipFile z = new ZipFile(aar); ZipOutputStream out = new ZipOutputStream(new FileOutputStream(tmp))) {
      List<ZipEntry> inner = new ArrayList<>();
      for (Enumeration<? extends ZipEntry> e = z.entries(); e.hasMoreElements(); ) {
        ZipEntry en = e.nextElement();
        String n = en.getName();
        if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
          if (n.equals("classes.jar")) inner.add(0, en); else inner.add(en);
        }
      }
      for (ZipEntry en : inner) {
        try (ZipInputStream in = new ZipInputStream(z.getInputStream(en))) {
          for (ZipEntry c; (c = in.getNextEntry()) != null; ) {
            String n = c.getName();
            // The first entry of a name wins, and classes.jar is read first; signature files
            // directly under META-INF are dropped because they sign the inner jar, not the merged
            // one.
            if (!seen.add(n) || n.matches("META-INF/[^/]*\\.(SF|RSA|DSA|EC)")) continue;
            out.putNextEntry(new ZipEntry(n));
            in.transferTo(out);
            out.closeEntry();
          }
        }
      }
      // ZipOutputStream refuses to close with no entries, so an AAR without classes still yields a
      // valid jar.
      if (seen.isEmpty()) { out.putNextEntry(new ZipEntry("META-INF/")); out.closeEntry(); }
    }
    Files.move(tmp.toPath(), jar.toPath(), StandardCopyOption.REPLACE_EXISTING);
  }
}
