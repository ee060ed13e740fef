package unnamed;

/**
 * Marker-based scraper for HTML, XML and JSON text. It keeps the text and a read position that
 * starts at 0. No method returns null; "" means nothing was found.
 */
public final class JsonParser {
    private final String text;
    private int pos = 0;

    public JsonParser(String text) {
        this.text = text == null ? "" : text;
    }

    /**
     * Text strictly between start and the next end after it, searched from the read position. The
     * position is left at end, not past it, so a following call may use end as its start. When
     * either marker is missing the result is "" and the position does not move.
     */
    public final String extractBetween(String start, String end) {
        int i = text.indexOf(start, pos);
        if (i < 0) {
            return "";
        }
        i += start.length();
        int j = text.indexOf(end, i);
        if (j < 0) {
            return "";
        }
        pos = j;
        return text.substring(i, j);
    }

    /**
     * Like extractBetween, but always searched from the beginning of the text, and the read
     * position is kept.
     */
    public final String extract(String start, String end) {
        int kept = pos;
        pos = 0;
        String found = extractBetween(start, end);
        pos = kept;
        return found;
    }

    /**
     * Next trimmed, non-empty run of text outside tags; the position moves past it. A leading run
     * that meets '>' before any '<' is the tail of a tag cut by a marker and is skipped.
     */
    public final String nextToken() {
        int n = text.length();
        int gt = text.indexOf('>', pos);
        if (gt >= 0) {
            int lt = text.indexOf('<', pos);
            if (lt < 0 || gt < lt) {
                pos = gt + 1;
            }
        }
        while (pos < n) {
            if (text.charAt(pos) == '<') {
                int close = text.indexOf('>', pos);
                pos = close < 0 ? n : close + 1;
                continue;
            }
            int lt = text.indexOf('<', pos);
            if (lt < 0) {
                lt = n;
            }
            String run = text.substring(pos, lt).trim();
            pos = lt;
            if (run.length() > 0) {
                return run;
            }
        }
        return "";
    }

    /** Moves the read position back to the beginning of the text. */
    public final void reset() {
        pos = 0;
    }

    /**
     * Raw content of the next tag element (attributes allowed) from the read position; the
     * position moves past its matching end tag.
     */
    public final String nextElement(String tag) {
        int[] bounds = findElement(tag, pos);
        if (bounds == null) {
            return "";
        }
        pos = bounds[2];
        return text.substring(bounds[0], bounds[1]);
    }

    /**
     * Content of the first tag element anywhere in the text; the read position is kept.
     */
    public final String findValue(String tag) {
        int[] bounds = findElement(tag, 0);
        if (bounds == null) {
            return "";
        }
        return text.substring(bounds[0], bounds[1]);
    }

    /**
     * Finds a tag element from 'from': content start, content end and the index past the end tag,
     * or null. Self-closing tags are skipped, nested ones of the same name are counted.
     */
    private int[] findElement(String tag, int from) {
        String closeTag = "</" + tag + ">";
        int open = findOpenTag(tag, from);
        while (open >= 0) {
            int gt = text.indexOf('>', open);
            if (gt < 0) {
                return null;
            }
            if (text.charAt(gt - 1) == '/') {
                // <tag/> has no content, so look further.
                open = findOpenTag(tag, gt + 1);
                continue;
            }
            int start = gt + 1;
            int depth = 1;
            int at = start;
            while (true) {
                int close = text.indexOf(closeTag, at);
                if (close < 0) {
                    return null;
                }
                int inner = findOpenTag(tag, at);
                if (inner >= 0 && inner < close) {
                    int innerGt = text.indexOf('>', inner);
                    if (innerGt < 0) {
                        return null;
                    }
                    if (text.charAt(innerGt - 1) != '/') {
                        depth++;
                    }
                    at = innerGt + 1;
                    continue;
                }
                depth--;
                if (depth == 0) {
                    return new int[] { start, close, close + closeTag.length() };
                }
                at = close + closeTag.length();
            }
        }
        return null;
    }

    /** Index of the next "<tag" followed by '>', '/' or whitespace, or -1. */
    private int findOpenTag(String tag, int from) {
        String openTag = "<" + tag;
        int i = text.indexOf(openTag, from);
        while (i >= 0) {
            int after = i + openTag.length();
            if (after < text.length()) {
                char c = text.charAt(after);
                if (c == '>' || c == '/' || c <= ' ') {
                    return i;
                }
            }
            i = text.indexOf(openTag, i + 1);
        }
        return -1;
    }

    /** Removes every tag; an unclosed '<' drops the rest of the text. */
    public static String stripTags(String s) {
        StringBuffer sb = new StringBuffer();
        int i = 0;
        while (i < s.length()) {
            int lt = s.indexOf('<', i);
            if (lt < 0) {
                sb.append(s.substring(i));
                break;
            }
            sb.append(s.substring(i, lt));
            int gt = s.indexOf('>', lt);
            if (gt < 0) {
                break;
            }
            i = gt + 1;
        }
        return sb.toString();
    }

    /** Replaces every non-overlapping occurrence of from, left to right. */
    public static String replaceAll(String s, String from, String to) {
        if (from.length() == 0) {
            return s;
        }
        StringBuffer sb = new StringBuffer();
        int i = 0;
        int j;
        while ((j = s.indexOf(from, i)) >= 0) {
            sb.append(s.substring(i, j)).append(to);
            i = j + from.length();
        }
        sb.append(s.substring(i));
        return sb.toString();
    }
}
