// Stand-in for the host ERP's RegexMatcher: finds the matches of a Regex in a text.
package com.meldaria.util.regex;

import java.util.regex.Matcher;

public class RegexMatcher {
    private final Matcher matcher;

    RegexMatcher(Matcher matcher) {
        this.matcher = matcher;
    }

    public boolean find() {
        return matcher.find();
    }

    public int start() {
        return matcher.start();
    }

    public int end() {
        return matcher.end();
    }

    /** Starts again from the beginning of the text, taking in any change made to it. */
    public RegexMatcher reset() {
        matcher.reset();
        return this;
    }
}
