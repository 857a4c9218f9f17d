package com.dorvitor.betterrestarts.time;

import java.util.Locale;
import java.util.OptionalLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Durations as they are typed: number and unit groups such as 30s, 5m, 1h30m or 2d, in seconds.
 */
public final class Durations {

    private static final String UNITS = "smhd";
    private static final long[] SECONDS = {1, 60, 3_600, 86_400};
    private static final Pattern WHOLE = Pattern.compile("\\d+|(\\d+[smhd])+");
    private static final Pattern GROUP = Pattern.compile("(\\d+)([smhd])?");

    private Durations() {
    }

    /**
     * A bare number counts as seconds and "now" as 0. Empty for anything else, and for a value too
     * large for a long.
     */
    public static OptionalLong parse(String input) {
        String text = input.toLowerCase(Locale.ROOT);
        if (text.equals("now")) {
            return OptionalLong.of(0);
        }
        if (!WHOLE.matcher(text).matches()) {
            return OptionalLong.empty();
        }
        long total = 0;
        Matcher group = GROUP.matcher(text);
        try {
            while (group.find()) {
                long unit = group.group(2) == null ? 1 : SECONDS[UNITS.indexOf(group.group(2))];
                total = Math.addExact(total, Math.multiplyExact(Long.parseLong(group.group(1)), unit));
            }
        } catch (ArithmeticException | NumberFormatException tooLarge) {
            return OptionalLong.empty();
        }
        return OptionalLong.of(total);
    }

    /**
     * The shortest text that parse reads back, largest unit first: 5400 gives 1h30m, 0 gives 0s.
     */
    public static String compact(long seconds) {
        StringBuilder out = new StringBuilder();
        long left = seconds;
        for (int i = SECONDS.length - 1; i >= 0; i--) {
            if (left >= SECONDS[i]) {
                out.append(left / SECONDS[i]).append(UNITS.charAt(i));
                left %= SECONDS[i];
            }
        }
        return out.isEmpty() ? "0s" : out.toString();
    }
}
