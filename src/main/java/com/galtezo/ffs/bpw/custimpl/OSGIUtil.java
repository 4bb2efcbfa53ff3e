package com.galtezo.ffs.bpw.custimpl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Holds the Spring application context and looks up beans from it.
 *
 */
public class OSGIUtil implements ApplicationContextAware {

    /**
     * Static so the static lookups can use the context handed to whichever instance Spring
     * configured; lookups fail with a NullPointerException until setApplicationContext has run.
     */
    private static ApplicationContext context;
    private static Logger logger = LoggerFactory.getLogger(OSGIUtil.class);

    /**
     * The method gets Bean using given type
     *
     * @param type
     * @return the bean of the given type
     * @throws org.springframework.beans.BeansException
     */

    public static <T> T getBean(Class<T> type) throws NoSuchBeanDefinitionException, BeansException {
        T bean = null;
        try {
            bean = context.getBean(type);
        } catch (NoSuchBeanDefinitionException noSuchBeanDefinitionException) {
            // Logged at debug level only, then rethrown, so callers still see the missing bean.
            logger.debug("No such bean definition " + type.toString());
            throw noSuchBeanDefinitionException;
        }
        return bean;
    }

    /**
     * The method gets Bean using given name
     *
     * @param beanName
     * @return the bean with the given name
     * @throws org.springframework.beans.BeansException
     */

    public static Object getBean(String beanName) throws NoSuchBeanDefinitionException, BeansException {
        Object bean = null;
        try {
            bean = context.getBean(beanName);
        } catch (NoSuchBeanDefinitionException noSuchBeanDefinitionException) {
            logger.debug("No such bean definition " + beanName);
            throw noSuchBeanDefinitionException;
        }
        return bean;
    }

    /**
     * @param appContext
     * @throws org.springframework.beans.BeansException
     */
    public void setApplicationContext(ApplicationContext appContext) throws BeansException {
        // Replaces the shared context for all callers; the last context set wins.
        context = appContext;
    }
}
