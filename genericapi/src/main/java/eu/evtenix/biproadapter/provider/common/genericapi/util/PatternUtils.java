/*
 * Regex helpers over strings: replace every match, find the first match, or collect all matches.
 * Each operation accepts a precompiled Pattern or a regex string. The string overloads compile
 * with DOTALL, so '.' also matches line breaks, and then delegate to the Pattern overload.
 */
package eu.evtenix.biproadapter.provider.common.genericapi.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PatternUtils {

	/**
	 * quoteReplacement makes '$' and '\' in the replacement literal rather than group references.
	 * For example, replacing "a" with "$1" in "cat" gives "c$1t". appendTail copies the text after
	 * the last match, so with no match the source comes back unchanged.
	 */
	public static String replacePattern(final String source, final Pattern pattern, final String replacement) {
		StringBuffer sb = new StringBuffer();
		Matcher m = pattern.matcher(source);
		String escapedReplacement = Matcher.quoteReplacement(replacement);
		while (m.find()) {
			m.appendReplacement(sb, escapedReplacement);
		}
		m.appendTail(sb);
		return sb.toString();
	}

	public static String replacePattern(final String source, final String regex, final String replacement) {
		Pattern pattern = Pattern.compile(regex, Pattern.DOTALL);
		return replacePattern(source, pattern, replacement);
	}

	/**
	 * Compiles the regex anew on every call. The result is the whole match (group 0), not a
	 * capture group.
	 */
	public static Optional<String> findFirstPattern(final String source, final String regex) {
		Pattern p = Pattern.compile(regex, Pattern.DOTALL);
		return findFirstPattern(source, p);
	}

	public static Optional<String> findFirstPattern(final String source, final Pattern pattern) {
		Matcher m = pattern.matcher(source);
		if (m.find()) {
			return Optional.of(m.group());
		}
		return Optional.empty();
	}

	public static List<String> findAllPattern(final String source, final String regex) {
		Pattern p = Pattern.compile(regex, Pattern.DOTALL);
		return findAllPattern(source, p);
	}

	/**
	 * Matches come in source order and do not overlap, and an empty list means no match. A regex
	 * that can match empty text, such as "a*" on "b", adds an empty entry at each matching
	 * position, here at 0 and at 1.
	 */
	public static List<String> findAllPattern(final String source, final Pattern pattern) {
		List<String> list = new ArrayList<>();
		Matcher m = pattern.matcher(source);
		while (m.find()) {
			list.add(m.group());
		}
		return list;
	}
	
}
