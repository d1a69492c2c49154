package com.dorbefen.locationmanager.logger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The location module's log, written to Android's log, and the formats of its lines.
 */
public class TSLog {
    private static final String BOX_LINE = "═══════════════════════════════════════════════";

    public static final Logger logger = LoggerFactory.getLogger("TSLocationManager");

    public static String header(String message) {
        return "\n╔" + BOX_LINE + "\n║ " + message + "\n╠" + BOX_LINE + "\n";
    }

    public static String boxRow(String message) {
        return "║ " + message + "\n";
    }

    public static String ok(String message) {
        return "✅  " + message;
    }

    public static String info(String message) {
        return "ℹ️  " + message;
    }

    public static String warn(String message) {
        return "⚠️  " + message;
    }

    public static String error(String message) {
        return "‼️  " + message;
    }
}
