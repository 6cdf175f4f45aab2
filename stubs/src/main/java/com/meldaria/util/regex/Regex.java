// Stand-in for the host ERP's Regex: a compiled regular expression, java.util.regex underneath whatever engine is named.
package com.meldaria.util.regex;

import java.util.regex.Pattern;

public class Regex {
    private final Pattern pattern;

    private Regex(Pattern pattern) {
        this.pattern = pattern;
    }

    /** The expression compiled with java.util.regex.Pattern flags; the engine name is not used. */
    public static Regex compile(String expression, int flags, String engine) {
        return new Regex(Pattern.compile(expression, flags));
    }

    /** A matcher over the text; a mutable text is read again on each reset. */
    public RegexMatcher matcher(CharSequence text) {
        return new RegexMatcher(pattern.matcher(text));
    }
}
