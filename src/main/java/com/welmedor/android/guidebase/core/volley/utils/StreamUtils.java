package com.welmedor.android.guidebase.core.volley.utils;

import android.support.annotation.NonNull;

import com.welmedor.android.guidebase.common.utils.Logger;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;

/**
 * Helpers for closing streams quietly.
 */
public class StreamUtils {

    /**
     * Close and flush a JsonWriter quietly.
     *
     * @param writer JsonWriter to close quietly
     */
    public static void closeQuietly(@NonNull JsonWriter writer) {
        // Flush is attempted first. Close runs in finally, so the writer is closed even if
        // flushing fails. Errors from either are logged and never rethrown.
        try {
            writer.flush();
        } catch (IOException e) {
            Logger.doLogException(e);
        } finally {
            try {
                writer.close();
            } catch (IOException e) {
                Logger.doLogException(e);
            }
        }
    }

    /**
     * Close a JsonReader quietly.
     *
     * @param reader JsonReader to close quietly
     */
    public static void closeQuietly(@NonNull JsonReader reader) {
        // An IOException on close is only logged, so callers get no signal that closing failed.
        try {
            reader.close();
        } catch (IOException e) {
            Logger.doLogException(e);
        }
    }

    /**
     * Flush and close a BufferedWriter quietly.
     *
     * @param writer BufferedWriter to close quietly
     */
    public static void closeQuietly(@NonNull BufferedWriter writer) {
        // Same order as the JsonWriter overload: flush, then always close, logging both failures.
        try {
            writer.flush();
        } catch (IOException e) {
            Logger.doLogException(e);
        } finally {
            try {
                writer.close();
            } catch (IOException e) {
                Logger.doLogException(e);
            }
        }
    }

    /**
     * Close a BufferedReader quietly.
     *
     * @param reader BufferedReader to close quietly
     */
    public static void closeQuietly(@NonNull BufferedReader reader) {
        try {
            reader.close();
        } catch (IOException e) {
            Logger.doLogException(e);
        }
    }

}
