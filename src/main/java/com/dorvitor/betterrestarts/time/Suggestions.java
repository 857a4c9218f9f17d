package com.dorvitor.betterrestarts.time;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Input suggestions for a time argument. Purely advisory.
 */
public final class Suggestions {

    private static final List<String> PRESETS = List.of(
            "now", "30s", "1m", "2m", "5m", "10m", "15m", "30m", "1h", "2h", "6h", "12h");

    private static final List<String> ADJUSTMENTS = List.of("+1m", "+5m", "+10m", "-1m", "-5m");

    private static final List<String> UNITS = List.of("s", "m", "h", "d");

    private Suggestions() {
    }

    /**
     * Suggestions for the current input.
     *
     * @param typed      what the player typed so far (blank for none)
     * @param adjustable whether {@code +}/{@code -} adjustments are offered
     */
    public static List<String> forTime(String typed, boolean adjustable) {
        // Locale.ROOT keeps lowercasing independent of the server's default locale.
        String prefix = typed.toLowerCase(Locale.ROOT);
        List<String> out = new ArrayList<>();

        // Blank input shows every adjustment; a leading sign narrows them by prefix.
        if (adjustable && (prefix.isEmpty() || prefix.startsWith("+") || prefix.startsWith("-"))) {
            for (String offset : ADJUSTMENTS) {
                if (offset.startsWith(prefix)) {
                    out.add(offset);
                }
            }
        }

        // Number typed without a unit: offer the units right away, skipping adjustments already added, e.g. "+1m".
        if (!prefix.isEmpty() && Character.isDigit(prefix.charAt(prefix.length() - 1))) {
            for (String unit : UNITS) {
                if (!out.contains(prefix + unit)) {
                    out.add(prefix + unit);
                }
            }
        }

        for (String preset : PRESETS) {
            // Skips presets already added as unit expansions, e.g. "15m" from input "15".
            if (preset.startsWith(prefix) && !out.contains(preset)) {
                out.add(preset);
            }
        }
        return out;
    }
}
