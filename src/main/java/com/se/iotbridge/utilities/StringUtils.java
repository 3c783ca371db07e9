/*
 * Cleans up strings for three uses: filenames, CSV output and fitting lists into length-limited
 * chunks. Filenames go through prepareFilenameUTF8, which re-decodes the text, strips accents and
 * then replaces characters that are not allowed. CSV cells go through
 * escapeAndProtectCSVInjection, which may add a leading space and then quotes the value. The only
 * shared state is the constant fields and one precompiled pattern, so every method is static and
 * independent of call order.
 */
package com.se.iotbridge.utilities;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class StringUtils {

    private static final String REPLACEMENT_CHARACTER = "~";
    /**
     * Matches any single character outside the 7-bit ASCII range.
     */
    private static final String NON_ASCII_CHARACTERS = "[^\\p{ASCII}]";
    private static final String UNICODE_CHARACTERS = "[\\p{InCombiningDiacriticalMarks}]";
    /**
     * Character class for backslash, slash, colon, asterisk, question mark, double quote, angle
     * brackets, pipe and backtick.
     */
    private static final String FORBIDDEN_DIRECTORY_CHARACTERS = "[\\\\/:*?\"<>|`]";

    /**
     * Compiled once and reused by every call, so a value such as "a:b" or one containing "é" has
     * each matching character replaced individually.
     */
    private static final Pattern forbiddenDirectoryCharacterRegex =
            Pattern.compile(NON_ASCII_CHARACTERS + "|" + FORBIDDEN_DIRECTORY_CHARACTERS);

    private static final char CSV_ESCAPE = '"';
    private static final String INVALID_START_CHARS = "=-@+";
    private static final String QUOTE = "\"";
    private static final String QUOTE_ESCAPE = "\"\"";

    public static String getStringOrDefault(String what, String defaultValue) {
        // Whitespace-only strings are not treated as empty and are returned unchanged.
        if (what == null || what.isEmpty()) {
            return defaultValue;
        }
        return what;
    }

    public static String loadStringFromResource(Class serviceClass, String resourcePath) {
        try (
                InputStreamReader bis = new InputStreamReader(
                        Objects.requireNonNull(serviceClass.getResourceAsStream(resourcePath)), StandardCharsets.UTF_8);
                BufferedReader reader = new BufferedReader(bis)) {
            Stream<String> inputLinesStream = reader.lines();
            StringBuilder builder = new StringBuilder();
            // Lines are appended without separators, so a two-line resource "a" and "b" yields
            // "ab".
            inputLinesStream.forEach(builder::append);
            return builder.toString();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }


    private static String formatToCharset(String value, final Charset charset) {
        try {
            // Encodes with the platform default charset and decodes those bytes as the given
            // charset.
            return new String(value.getBytes(), charset.name());
        } catch (UnsupportedEncodingException uee) {
            throw new RuntimeException(uee);
        }
    }

    private static String normalizeUnicodeCharacters(String value) {
        // NFD splits an accented letter into its base letter plus a combining mark, which the next
        // line removes, so "é" becomes "e".
        String valueAscii = Normalizer.normalize(value, Normalizer.Form.NFD);
        return valueAscii.replaceAll(UNICODE_CHARACTERS, "");
    }

    public static String replaceFilenameForbiddenCharacters(String value,
                                                            String replacementCharacter) {
        // Trimming runs after replacement, so only real leading and trailing whitespace is
        // dropped, never the replacement character.
        return forbiddenDirectoryCharacterRegex.matcher(value).replaceAll(replacementCharacter)
                .trim();
    }

    private static String formatToCharsetAndNormalizeUnicode(String value, final Charset charset) {
        String filename = formatToCharset(value, charset);
        filename = normalizeUnicodeCharacters(filename);
        return filename;
    }

    public static String prepareFilenameUTF8(String value) {
        // Accents are stripped before forbidden characters are replaced, so "café" ends as "cafe"
        // rather than "caf~".
        String filename = formatToCharsetAndNormalizeUnicode(value, StandardCharsets.UTF_8);
        filename = replaceFilenameForbiddenCharacters(filename, REPLACEMENT_CHARACTER);
        return filename;
    }

    public static String escapeAndProtectCSVInjection(String value) {
        // A leading =, -, @ or + gets a space in front, so "=SUM(A1)" becomes "\" =SUM(A1)\"". An
        // empty string skips the check and becomes "\"\"".
        if (!value.isEmpty() && INVALID_START_CHARS.indexOf(value.charAt(0)) != -1) {
            return escapeQuoteForCSV(" " + value);
        } else {
            return escapeQuoteForCSV(value);
        }
    }

    public static String escapeQuoteForCSV(String value) {
        // Each embedded quote is doubled and the whole value wrapped in quotes, so a"b becomes
        // "a""b".
        return String.valueOf(CSV_ESCAPE)
                + value.replace(QUOTE, QUOTE_ESCAPE)
                + String.valueOf(CSV_ESCAPE);
    }

    public static List<String> formatListForCSV(List<String> input) {
        return input.stream().map(StringUtils::escapeAndProtectCSVInjection).collect(Collectors.toList());
    }

    public static List<List<String>> splitListToSizeLimit(List<String> in) {
        int maxLength=2048;
        int sumCharacterSize=0;
        List<String> internalList=new ArrayList<>();
        List<List<String>> resultList= new ArrayList<>();

        // Each chunk's counted size stays below 2048. For entry lengths 1000, 1000 and 100, the
        // sums are 1001, 2002 and then 2103. The third entry therefore starts a new chunk, giving
        // [[1000, 1000], [100]].
        for (String input:in) {
            // each entry counts its length plus one separator character
            sumCharacterSize+=input.length()+1;
            if (sumCharacterSize>=maxLength){
                resultList.add(new ArrayList<>(internalList));
                internalList.clear();
                // The counter restarts with the entry that overflowed, because that entry becomes
                // the first element of the new chunk.
                sumCharacterSize=input.length()+1;
            }
            internalList.add(input);
        }
        // The last chunk is always added, so an empty input returns a list holding one empty list.
        resultList.add(internalList);
        return resultList;
    }

}
