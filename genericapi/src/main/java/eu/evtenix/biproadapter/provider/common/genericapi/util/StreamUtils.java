package eu.evtenix.biproadapter.provider.common.genericapi.util;

import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Stream;

/**
 * Type-safe casts for use in {@code flatMap} of streams and optionals: objects of another type are
 * dropped.
 */
public final class StreamUtils {

	private StreamUtils() {
	}

	public static <T> Function<Object, Stream<T>> castSafely(Class<T> type) {
		// A null object gives an empty stream, because isInstance(null) is false.
		return object -> type.isInstance(object) ? Stream.of(type.cast(object)) : Stream.empty();
	}

	public static <T> Function<Object, Optional<T>> castSafelyOptional(Class<T> type) {
		// Optional.of cannot throw here, because a null object never passes isInstance.
		return object -> type.isInstance(object) ? Optional.of(type.cast(object)) : Optional.empty();
	}
}
