/*
 * Jersey application setup that registers every resource class named by the configured resource
 * configs, plus the exception mappers and message providers, and also scans one package. The class
 * list is built once, in a static block, from the Spring lookup. After registration the
 * constructor asks HK2 to load service descriptors found on the classpath.
 */
package com.ralbevex.rest.resources;

import com.ralbevex.rest.ResourceConfigs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;

import org.glassfish.hk2.api.DynamicConfigurationService;
import org.glassfish.hk2.utilities.ClasspathDescriptorFileFinder;
import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.server.validation.ValidationFeature;

public class ClassNamesResourceConfig extends ResourceConfig {

  /**
   * Package scanned for annotated resources in addition to the explicit class list.
   */
  private String[] packages = new String[] { "com.oracle.wcs.rest.resources" };

  @Inject
  public ClassNamesResourceConfig(DynamicConfigurationService dynamicConfigurationService)
      throws IOException {
    // This works because the static list is filled when the class is initialized, before any
    // constructor runs. The instance field used on the next line is set once super() returns.
    super(classes.toArray(new Class[0]));
    packages(packages);
    // Loads HK2 descriptor files through this class's class loader, so services declared in those
    // files become injectable along with the registered classes.
    dynamicConfigurationService.getPopulator()
        .populate(
            new ClasspathDescriptorFileFinder(this.getClass().getClassLoader()));
  }

  /**
   * The declaration precedes the static block, so the list exists before the block adds to it. A
   * class listed twice is passed twice to the superclass.
   */
  private static List<Class<?>> classes = new ArrayList<Class<?>>();
  static {

    // resource classes from the configured resource configs
    ResourceConfigs configs = BeanLookup.getInstance().getResourceConfigs();
    // Classes from every configured resource config go first, in config order, and the fixed
    // mappers and providers are appended after them.
    for (com.ralbevex.rest.ResourceConfig config : configs.getResourceConfigs()) {
      classes.addAll(config.getResourceClasses());
    }
    // exception mappers and providers
    classes.addAll(Arrays.asList(

    com.ralbevex.rest.resources.BadRequestExceptionMapper.class,
        com.ralbevex.rest.resources.ForbiddenExceptionMapper.class,
        com.ralbevex.rest.resources.NotFoundExceptionMapper.class,
        com.ralbevex.rest.resources.NotModifiedExceptionMapper.class,
        com.ralbevex.rest.resources.OperationNotAllowedExceptionMapper.class,
        com.ralbevex.rest.resources.ServiceExceptionMapper.class,
        oracle.ralbevex.rest.provider.RESTExceptionMapper.class,

        oracle.ralbevex.rest.provider.CustomJacksonJaxbJsonProvider.class,
        oracle.ralbevex.rest.provider.CustomJacksonJaxbXmlProvider.class,
        oracle.ralbevex.rest.provider.CustomMOXyJsonProvider.class,
        ValidationFeature.class,

        ConflictExceptionMapper.class));

  }
}
