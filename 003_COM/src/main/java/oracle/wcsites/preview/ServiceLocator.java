/*
 * Loads the Spring bean definitions in Services.xml from the classpath once, when the class
 * initializes. It then hands out beans by name and type from that one shared factory.
 */
package oracle.wcsites.preview;

import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.xml.XmlBeanFactory;
import org.springframework.core.io.ClassPathResource;

public class ServiceLocator {

  private static final String SERVICES = "Services.xml";
  private static BeanFactory beanFactory = new XmlBeanFactory(new ClassPathResource(SERVICES));

  public static BeanFactory getBeanFactory() {
    return beanFactory;
  }

  public static <T> T getService(String beanName, Class<T> klass) {
    return beanFactory.getBean(beanName, klass);
  }
}
