/*
 * Loads an XML file from the classpath and unmarshals it with JAXB into an object of the given
 * bound classes.
 */
package eu.evtenix.biproadapter.provider.common.genericapi.util;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

public class JaxbUtils {
    
    private JaxbUtils() {
    }


    @SuppressWarnings("unchecked")
	public static <T> T getXmlAsObject(final String filename, @SuppressWarnings("rawtypes") final Class... classesToBeBound)
            throws JAXBException {
        // Looks in this class's class loader first, then falls back to the system class loader. If
        // neither finds the file, null is returned before any JAXBContext is built.
        InputStream resourceAsStream = JaxbUtils.class.getClassLoader().getResourceAsStream(
                filename);
        if (resourceAsStream == null) {
            resourceAsStream = ClassLoader.getSystemResourceAsStream(filename);
        }
        if (resourceAsStream == null) {
            return null;
        }
        // A new JAXBContext is created on each call from the given classes. T is not checked, so a
        // mismatched type shows up as a ClassCastException where the caller assigns the result.
        JAXBContext jaxbContext = JAXBContext.newInstance(classesToBeBound);
        Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
        // The stream is closed after unmarshalling, whether it succeeds or throws.
        try (InputStream stream = resourceAsStream) {
            return (T) unmarshaller.unmarshal(stream);
        } catch (IOException e) {
            // Only an IOException from closing the stream lands here. Wrapping it keeps
            // JAXBException as the one declared checked exception.
            throw new JAXBException(e);
        }
    }
}
