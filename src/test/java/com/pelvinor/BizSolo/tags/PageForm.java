/*
 * Parses a served HTML page's input tags with two regular expressions and turns them into the
 * name-value pairs a browser would post, then encodes such a map as an urlencoded body. Tests call
 * fields on a fetched page, put their own values for the visible fields into the returned map, and
 * hand it to body for the POST. The map keeps page order, and a later input with the same name
 * replaces the earlier value.
 */
package com.pelvinor.BizSolo.tags;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringJoiner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** What a browser posts from a served page's form: its hidden inputs and the submit button clicked. */
public final class PageForm {

    private static final Pattern INPUT = Pattern.compile("<input\\s([^>]*)>", Pattern.CASE_INSENSITIVE);
    /**
     * An attribute value is double-quoted (group 2), single-quoted (group 3) or bare up to
     * whitespace or '>' (group 4); for example type=hidden yields "hidden" in group 4.
     */
    private static final Pattern ATTR = Pattern.compile("(\\w+)=(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+))");

    private PageForm() {
    }

    /** The page's hidden inputs and its submit button whose name or value is {@code button}. */
    public static Map<String, String> fields(String page, String button) {
        Map<String, String> fields = new LinkedHashMap<String, String>();
        boolean clicked = false;
        Matcher input = INPUT.matcher(page);
        while (input.find()) {
            Map<String, String> a = new HashMap<String, String>();
            Matcher m = ATTR.matcher(input.group(1));
            while (m.find())
                a.put(m.group(1).toLowerCase(), m.group(2) != null ? m.group(2) : m.group(3) != null ? m.group(3) : m.group(4));
            // An input without a type counts as text, as in HTML, so it is neither hidden nor a
            // submit button and is skipped.
            String type = a.getOrDefault("type", "text").toLowerCase();
            // Only the first submit input whose name or value equals button is taken, so a page
            // with two matching buttons posts one, like a single click.
            boolean click = type.equals("submit") && !clicked && (button.equals(a.get("name")) || button.equals(a.get("value")));
            if (type.equals("hidden") || click)
                fields.put(a.get("name"), a.getOrDefault("value", ""));
            clicked |= click;
        }
        // Fails the calling test, printing the whole page, when no submit button matched.
        assertTrue(clicked, "no button " + button + " on the page\n" + page);
        return fields;
    }

    /** The fields as a form's urlencoded body. */
    public static String body(Map<String, String> fields) {
        StringJoiner body = new StringJoiner("&");
        // Keys and values are encoded as UTF-8, so "Lindström" is sent as "Lindstr%C3%B6m".
        fields.forEach((k, v) -> body.add(URLEncoder.encode(k, StandardCharsets.UTF_8) + "=" + URLEncoder.encode(v, StandardCharsets.UTF_8)));
        return body.toString();
    }
}
