/*
 * Supplies CDI beans from one application-scoped instance: the web.properties Bundle under the
 * WebProperties qualifier, and for each injection point an SLF4J Logger named after the class that
 * declares the injected member.
 */
package ir.elvavo.framework.cdi.util;

import ir.elvavo.framework.core.util.Bundle;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.inject.Produces;
import javax.enterprise.inject.spi.InjectionPoint;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ApplicationScoped
public class Producers {

    /** Read once: the servlets share the one Bundle of web.properties. */
    @Produces
    @WebProperties
    private final Bundle webProperties = new Bundle("web.properties");

    @Produces
    public Logger produceLogger(InjectionPoint injectionPoint) {
        return LoggerFactory.getLogger(injectionPoint.getMember().getDeclaringClass());
    }
}
