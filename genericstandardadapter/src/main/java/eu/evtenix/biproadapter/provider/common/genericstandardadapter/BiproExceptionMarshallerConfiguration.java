/*
 * Spring configuration that supplies the BiproExceptionMarshaller used by
 * BiproSoapFaultInterceptor, an ExceptionMarshallerForBiproRelease2 built from the object factory
 * and XML utilities.
 */
package eu.evtenix.biproadapter.provider.common.genericstandardadapter;

import eu.evtenix.biproadapter.provider.common.genericapi.util.CommonBiproObjectFactory;
import eu.evtenix.biproadapter.provider.common.genericapi.util.XmlUtils;
import eu.evtenix.biproadapter.provider.common.genericstandardadapter.api.BiproExceptionMarshaller;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class BiproExceptionMarshallerConfiguration {

    @Bean
    @ConditionalOnMissingBean
    public BiproExceptionMarshaller bipro24ExceptionMarshaller(CommonBiproObjectFactory biProObjectFactory, XmlUtils xmlUtils) {
        return new ExceptionMarshallerForBiproRelease2(biProObjectFactory, xmlUtils);
    }

}
