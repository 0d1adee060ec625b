package markdown.parse;

/**
 * Scanner for link related things (destinations, labels, titles), over a sequence of characters.
 * The scanner methods expect the position to be on the first character of the scanned content, and return
 * the position afterwards.
 */
public class LinkScanner {

    /**
     * Scan the link destination, either surrounded by {@code <...>} or a raw link destination.
     */
    public static int scanLinkDestination(CharSequence content, int pos) {
        if (pos >= content.length()) {
            return -1;
        }
        // Angle form: returns the position after the closing '>'. A newline, an unescaped '<' or
        // the end of content fails with -1.
        if (content.charAt(pos) == '<') {
            while (true) {
                pos++;
                if (pos >= content.length()) {
                    return -1;
                }
                char ch = content.charAt(pos);
                if (ch == '\n' || ch == '<') {
                    return -1;
                }
                if (ch == '>') {
                    return pos + 1;
                }
                // A backslash before an escapable character skips that character, so "\>" does not
                // close the destination.
                if (ch == '\\') {
                    // Skip over the escaped character
                    if (Escapes.isEscapable(content, pos + 1)) {
                        pos++;
                    }
                }
            }
        } else {
            return scanRawLinkDestination(content, pos);
        }
    }

    /**
     * Raw form ends at a space, NUL, control character or unmatched ')', which is not consumed.
     * Nothing consumed gives -1. Example: "a(b)c)" from 0 returns 5.
     */
    private static int scanRawLinkDestination(CharSequence content, int pos) {
        int start = pos;
        int parenCount = 0;
        // Links without angle brackets may not contain spaces (but encoded spaces are ok)
        while (pos < content.length()) {
            char ch = content.charAt(pos);
            if (ch == 0 || ch == ' ') {
                return pos == start ? -1 : pos;
            }
            switch (ch) {
                case '\\':
                    pos++;
                    if (Escapes.isEscapable(content, pos)) {
                        pos++;
                    }
                    continue;
                case '(':
                    parenCount++;
                    // Nesting deeper than 32 open parentheses fails outright.
                    if (parenCount > 32) {
                        return -1;
                    }
                    break;
                case ')':
                    if (parenCount == 0) {
                        return pos;
                    } else {
                        parenCount--;
                    }
                    break;
                default:
                    if (Character.isISOControl(ch)) {
                        return pos == start ? -1 : pos;
                    }
            }
            pos++;
        }
        // Reaching the end returns the length, even with parentheses still open.
        return content.length();
    }

    /**
     * Scan a link label starting after the opening {@code [} and return the position of the closing {@code ]},
     * or -1 if another {@code [} comes first.
     */
    public static int scanLinkLabel(CharSequence content, int pos) {

        // Escaped brackets are skipped. If no ']' is found this returns content.length(), not -1,
        // so callers must check the result is below the length.
        while (pos < content.length()) {
            char ch = content.charAt(pos);
            switch (ch) {
                case '\\':
                    pos++;
                    if (Escapes.isEscapable(content, pos)) {
                        pos++;
                    }
                    continue;
                case ']':
                    return pos;
                case '[':
                    return -1;
            }
            pos++;
        }
        return content.length();
    }

    /**
     * Scan the link title.
     * <p>
     * The possible delimiters are {@code "}, {@code '} and {@code (}, where the closing delimiter is the same except
     * for the last case which uses {@code )}.
     */
    public static int scanLinkTitle(CharSequence content, int pos) {
        if (pos >= content.length()) {
            return -1;
        }
        char delim;
        switch (content.charAt(pos)) {
            case '"':
                delim = '"';
                break;
            case '\'':
                delim = '\'';
                break;
            case '(':
                delim = ')';
                break;
            default:
                return -1;
        }
        // Example: "ab" in double quotes starting at 0 returns 4. A '(' title may not contain an
        // unescaped '('.
        pos = scanToDelimiter(content, pos + 1, delim);
        if (pos == -1) {
            return -1;
        }
        // scanToDelimiter returns the length when no delimiter is found, so this check turns that
        // case into -1.
        if (pos >= content.length() || content.charAt(pos) != delim) {
            return -1;
        }
        return pos + 1;
    }

    /**
     * Scan until {@code delim} is found, respecting escapes. The returned position is the position of the delimiter.
     */
    public static int scanToDelimiter(CharSequence content, int pos, char delim) {
        while (pos < content.length()) {
            char ch = content.charAt(pos);
            // A trailing backslash with nothing escapable after it is treated as an ordinary
            // character.
            if (ch == '\\' && Escapes.isEscapable(content, pos + 1)) {
                pos += 2;
            } else if (ch == delim) {
                return pos;
            } else if (delim == ')' && ch == '(') {
                return -1;
            } else {
                pos++;
            }
        }
        return content.length();
    }

}
