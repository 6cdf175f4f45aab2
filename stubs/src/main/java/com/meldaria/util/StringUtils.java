// Stand-in for the host ERP's StringUtils: emptiness checks (blank counts as empty), padding, digits, phone format, replacement, delimiter matching.
package com.meldaria.util;

public class StringUtils {

    /** True for null and for a value whose text is empty or blanks only. */
    public static boolean isEmpty(Object value) {
        return value == null || value.toString().trim().isEmpty();
    }

    public static boolean isNotEmpty(Object value) {
        return !isEmpty(value);
    }

    /** Null for empty (or blank) text, the text itself otherwise. */
    public static String getEmptyAsNull(String value) {
        return isEmpty(value) ? null : value;
    }

    /** "" for null, the text itself otherwise. */
    public static String getNullAsEmpty(String value) {
        return value == null ? "" : value;
    }

    /** Every occurrence of search replaced by replacement, taken literally; null text stays null. */
    public static String replaceString(String text, String search, String replacement) {
        if (text == null || search == null || search.isEmpty()) {
            return text;
        }
        return text.replace(search, replacement == null ? "" : replacement);
    }

    /** Every occurrence of search in the buffer replaced in place by replacement, taken literally. */
    public static void replaceString(String search, String replacement, StringBuilder buffer) {
        replaceString(search, replacement, buffer, true);
    }

    /** The occurrences of search in the buffer replaced in place: all of them, or with all false only the first. */
    public static void replaceString(String search, String replacement, StringBuilder buffer, boolean all) {
        if (buffer == null || search == null || search.isEmpty()) {
            return;
        }
        String value = replacement == null ? "" : replacement;
        int position = buffer.indexOf(search);
        while (position >= 0) {
            buffer.replace(position, position + search.length(), value);
            if (!all) {
                return;
            }
            position = buffer.indexOf(search, position + value.length());
        }
    }

    /** The text padded on the left with pad up to size characters; longer text is kept whole. */
    public static String padl(String text, int size, char pad) {
        String value = text == null ? "" : text;
        StringBuilder padded = new StringBuilder();
        for (int i = value.length(); i < size; i++) {
            padded.append(pad);
        }
        return padded.append(value).toString();
    }

    /** Only the digits of the text. */
    public static String onlyNumber(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder digits = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (Character.isDigit(c)) {
                digits.append(c);
            }
        }
        return digits.toString();
    }

    /**
     * A Brazilian phone number from its digits: (DD) NNNNN-NNNN, (DD) NNNN-NNNN, NNNNN-NNNN or NNNN-NNNN;
     * any other count of digits gives the text unchanged.
     */
    public static String formataTelefone3(String phone) {
        if (phone == null) {
            return null;
        }
        String digits = onlyNumber(phone);
        switch (digits.length()) {
            case 11:
                return "(" + digits.substring(0, 2) + ") " + digits.substring(2, 7) + "-" + digits.substring(7);
            case 10:
                return "(" + digits.substring(0, 2) + ") " + digits.substring(2, 6) + "-" + digits.substring(6);
            case 9:
                return digits.substring(0, 5) + "-" + digits.substring(5);
            case 8:
                return digits.substring(0, 4) + "-" + digits.substring(4);
            default:
                return phone;
        }
    }

    /**
     * The position of the closing delimiter matching the opening one at openPosition, counting nested pairs;
     * -1 when it is not closed.
     */
    public static int getDelimiterClosingPosition(CharSequence text, char open, char close, int openPosition) {
        int depth = 0;
        for (int i = openPosition; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == open) {
                depth++;
            } else if (c == close) {
                depth--;
                if (depth == 0) {
                    return i;
                }
            }
        }
        return -1;
    }
}
