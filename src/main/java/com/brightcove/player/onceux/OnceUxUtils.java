package com.brightcove.player.onceux;

import android.util.SparseArray;

import com.brightcove.iab.vmap.VMAP;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.Iterator;
import java.util.List;

/**
 * Class contains static utility methods for use within the Once UX feature.
 *
 */
public final class OnceUxUtils {

    private static final String TAG = OnceUxUtils.class.getSimpleName();
    private static final int MINIMUM_STRING_BUILDER_SIZE = 70;

    /**
     * Obtain the URL for the content asset, if the content URL is not found then "n/a" is returned.
     * 
     * @param vmap the VMAP document
     * @return the content URL from the Brightcove proprietary VMAP declaration
     */
    public static String getContentUri(VMAP vmap) {
        // Any exception along the extension chain, including a NullPointerException from a missing
        // extension or a null vmap, is swallowed, so callers get "n/a" and never an exception.
        String contenturi = "n/a";
        try {
            contenturi = vmap.getExtensions().getBrightcoveSSAI().getContenturi();
        } catch (Exception e) {
            // fall back to the default value
        }
        return contenturi;
    }

    /**
     * Return a formatted string from the given <code>triggerMap</code>.
     * 
     * @param triggerMap
     * @return the formatted string representation of the <code>triggerMap</code>
     */
    public static String getTriggerMapAsString(SparseArray<List<Trigger>> triggerMap) {
        // This is only the starting capacity. The builder grows as the maps are appended.
        StringBuilder sb = new StringBuilder(MINIMUM_STRING_BUILDER_SIZE);
        sb.append('\n');
        int triggerMapSize = 0;
        try {
            triggerMapSize = triggerMap.size();
            for (int i = 0; i < triggerMapSize; i++) {
                sb.append(String.format("%s=[", triggerMap.keyAt(i)));
                List<Trigger> triggers = triggerMap.valueAt(i);
                int listSize = triggers.size();
                int listCount = 0;
                for (Trigger trigger : triggers) {
                    sb.append(trigger.getType());
                    listCount++;
                    // Separators go only between entries: three triggers give "key=[a, b, c]", and
                    // an empty list gives "key=[]".
                    if (listCount < listSize) {
                        sb.append(", ");
                    }
                }
                sb.append("]\n");
            }
        } catch (Exception e) {
            sb.append("Failed to convert the trigger map due to exception: ");
            sb.append(e.getMessage());
        }
        return sb.toString();
    }

    /**
     * Return a formatted string from the given <code>segmentMap</code>.
     * 
     * @param segmentMap
     * @return the formatted string representation of the <code>segmentMap</code>
     */
    public static String getSegmentMapAsString(SparseArray<SegmentDescriptor> segmentMap) {
        StringBuilder sb = new StringBuilder(MINIMUM_STRING_BUILDER_SIZE);
        sb.append('\n');
        int segmentMapSize = 0;
        try {
            segmentMapSize = segmentMap.size();
            for (int i = 0; i < segmentMapSize; i++) {
                sb.append(String.format("%s=[", segmentMap.keyAt(i)));
                SegmentDescriptor segmentDescriptor = segmentMap.valueAt(i);
                // Each line has the form "start=[type, contentPosition, duration]", in ascending
                // key order because SparseArray keeps its keys sorted.
                sb.append(segmentDescriptor.getType());
                sb.append(", ");
                sb.append(segmentDescriptor.getContentPosition());
                sb.append(", ");
                sb.append(segmentDescriptor.getDuration());
                sb.append("]\n");
            }
        } catch (Exception e) {
            sb.append("Failed to convert the segment map due to exception: ");
            sb.append(e.getMessage());
        }
        return sb.toString();
    }

    /**
     * Format a document by the line.
     * 
     * @param tag a string that identifies the data
     * @param data the data to format
     */
    public static void logData(String tag, String data) {
        BufferedReader in = null;
        // A null data makes the StringReader constructor throw a NullPointerException. Only
        // IOException is caught below.
        try {
            in = new BufferedReader(new StringReader(data));
            String line = null;
            int lineNumber = 1;
            while ((line = in.readLine()) != null) {
                String.format("Line %4d: %s", lineNumber, line);
                lineNumber++;
            }
        } catch (IOException e) {
            // nothing more to read
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                // ignore since we are done with reading the data
            }
        }
    }

    /**
     * The private constructor blocks instantiation, because the class holds only static helpers.
     */
    private OnceUxUtils() {
    }
}
