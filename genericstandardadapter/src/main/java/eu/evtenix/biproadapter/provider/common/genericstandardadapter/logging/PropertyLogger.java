/*
 * Logs, once at startup, the fields of each injected BiproAdapterProperties bean with their
 * property keys and current values. logAllProperties runs after construction and hands each bean
 * to logFieldsOfClass. That method reads the fields by reflection and takes each key either from
 * the field's @Value placeholder or from the class's @ConfigurationProperties prefix. Fields with
 * neither are not logged.
 */
package eu.evtenix.biproadapter.provider.common.genericstandardadapter.logging;

import eu.evtenix.biproadapter.provider.common.genericapi.util.BiproAdapterProperties;

import java.lang.reflect.Field;
import java.util.List;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@Component
public class PropertyLogger {
    private static final Logger log = LoggerFactory.getLogger(PropertyLogger.class);

    List<BiproAdapterProperties> propertyObjects;

    public PropertyLogger(List<BiproAdapterProperties> propertyObjects){
        this.propertyObjects = propertyObjects;
    }


    @PostConstruct
    public void logAllProperties() {
        // Runs once, after Spring has injected the list, and logs the beans in list order.
        propertyObjects.stream().forEach(this::logFieldsOfClass);
    }

    /**
     * Tries to find ConfigurationProperties declarations or Value annotations and puts them in the log according to
     * their value.
     */
    private void logFieldsOfClass(Object propertyObject) {
        Class<?> aClass = propertyObject.getClass();

        // Only fields declared on the runtime class itself are seen, not inherited ones.
        for (Field field : aClass.getDeclaredFields()) {
            try {
                field.setAccessible(true);
                String name = field.getName();

                Value valueAnnotation = field.getAnnotation(Value.class);
                if (valueAnnotation != null) {
                    // Expects the form "${key}", so "${app.port}" becomes "app.port". A default,
                    // as in "${a:b}", stays in the name as "a:b".
                    String annotationValue = valueAnnotation.value();
                    // remove '${' & '}'
                    name = annotationValue.substring(2, annotationValue.length() - 1);
                } else {

                    ConfigurationProperties configurationPropertiesAnnotation = aClass.getAnnotation(ConfigurationProperties.class);
                    if (configurationPropertiesAnnotation == null) {
                        // neither ConfigurationProperties nor ValueAnnotation exist: skip this field.
                        continue;
                    }

                    String prefix = configurationPropertiesAnnotation.prefix();

                    // A prefix "bipro" and a field "timeout" give "bipro.timeout".
                    name = String.join(".", prefix, name);
                }
                Object value = field.get(propertyObject);
                // Values are logged at info level as stored; those of passwords are masked.
                log.info("{} --> {}", name, name.toLowerCase().contains("pass") ? "*****" : value);

            } catch (IllegalAccessException | SecurityException e) {
                // A field that cannot be read is reported, and the loop goes on with the next
                // field.
                log.error("Cannot read value {} of {} ", field.getName(), aClass.getSimpleName());
            }
        }
    }
}
