/*
 * Returns the current date and time in the default time zone through an injectable bean instead of
 * a static call.
 */
package eu.evtenix.biproadapter.provider.common.genericapi.util;

import java.time.LocalDateTime;

import org.springframework.stereotype.Component;

@Component
public class TimeProvider {

	public LocalDateTime getCurrentLocalDateTime() {
		return LocalDateTime.now();
	}
	
}
