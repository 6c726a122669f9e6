package com.vmware.vsphere.vcde.dbconfig.upgrade.dsl;

import com.vmware.upgrade.Task;
import com.vmware.upgrade.UpgradeContext;
import com.vmware.upgrade.UpgradeDefinition;
import com.vmware.upgrade.dsl.util.BasicTaskResolver;
import com.vmware.upgrade.factory.UpgradeDefinitionFactory;
import com.vmware.upgrade.sequencing.Version;
import com.vmware.upgrade.task.AbstractDelegatingTask;
import com.vmware.vsphere.vcde.logging.Logger;
import com.vmware.vsphere.vcde.logging.helper.LoggerHelper;

import groovy.lang.Binding;
import groovy.lang.Closure;
import groovy.lang.GroovyShell;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Loads the upgrade manifest: the Groovy script {@value #MANIFEST_NAME} in a classpath folder. It
 * declares each upgrade step as {@code step "VERSION", "NAME", TaskClass, args...}, where the task
 * is built as {@code TaskClass(NAME, context, args...)} and the arguments may use the keywords of
 * {@link DefaultProcessor}, e.g. {@code sql("CREATE TABLE ...")}.
 *
 */
public final class UpgradeManifestLoader {

  static final String MANIFEST_NAME = "manifest.groovy";

  private static final Logger log = LoggerHelper.getLogger(UpgradeManifestLoader.class);

  private UpgradeManifestLoader() {
  }

  /**
   * One step of the manifest.
   */
  private static final class Step {
    private final Version version;
    private final String name;
    private final Class<?> taskClass;
    private final List<?> args;

    private Step(Version version, String name, Class<?> taskClass, List<?> args) {
      this.version = version;
      this.name = name;
      this.taskClass = taskClass;
      this.args = args;
    }
  }

  /**
   * Evaluates the manifest in the classpath folder {@code path}.
   *
   * @param resolver builds the task of each step.
   * @param path the classpath folder, e.g. "/upgrade".
   * @return the factory whose upgrade runs, in version order, the steps above the context's version
   *         and records each step's version in the context when the step completes.
   * @throws IOException when the manifest cannot be read.
   */
  public static UpgradeDefinitionFactory loadMasterManifest(final BasicTaskResolver resolver, String path)
      throws IOException {
    final String manifest = path + "/" + MANIFEST_NAME;
    final URL url = UpgradeManifestLoader.class.getResource(manifest);
    if (url == null) {
      throw new FileNotFoundException("Upgrade manifest not found: " + manifest);
    }
    final List<Step> steps = new ArrayList<>();
    final Binding binding = new Binding();
    for (Map.Entry<String, Closure<?>> keyword : new DefaultProcessor().getKeywordProcessors().entrySet()) {
      binding.setVariable(keyword.getKey(), keyword.getValue());
    }
    binding.setVariable("step", new Closure<Void>(binding) {
      @SuppressWarnings("unused")
      public void doCall(String version, String name, Class<?> taskClass, Object... args) {
        final Version stepVersion = Version.lookup(version);
        if (stepVersion == null) {
          throw new IllegalArgumentException("Not a version: " + version + " in step " + name);
        }
        steps.add(new Step(stepVersion, name, taskClass, Arrays.asList(args)));
      }
    });
    try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
      new GroovyShell(UpgradeManifestLoader.class.getClassLoader(), binding).evaluate(reader, MANIFEST_NAME);
    }
    steps.sort(Comparator.comparing((Step step) -> step.version));
    log.debug("Loaded {0} upgrade steps from {1}", steps.size(), manifest);

    return new UpgradeDefinitionFactory() {
      @Override
      public UpgradeDefinition create(final UpgradeContext context) {
        final Version current = context.getVersion();
        final List<Task> tasks = new ArrayList<>();
        for (final Step step : steps) {
          if (step.version.compareTo(current) > 0) {
            Task task = resolver.resolve(context, step.taskClass, step.name, step.args);
            tasks.add(new AbstractDelegatingTask(step.name, task) {
              @Override
              public Void call() throws Exception {
                super.call();
                // Recorded only once the step has completed, so a failing step leaves the
                // version of the last step that did.
                context.setVersion(step.version);
                return null;
              }
            });
          }
        }
        return () -> tasks;
      }

      @Override
      public Version getTargetVersion() {
        return steps.isEmpty() ? Version.INITIAL : steps.get(steps.size() - 1).version;
      }
    };
  }
}
