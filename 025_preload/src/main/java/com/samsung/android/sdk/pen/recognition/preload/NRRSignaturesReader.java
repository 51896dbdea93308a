package com.samsung.android.sdk.pen.recognition.preload;

import android.util.Log;

import com.samsung.recognitionengine.PointF;
import com.samsung.recognitionengine.Stroke;
import com.samsung.recognitionengine.TouchPoint;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;

/**
 * Reads the text format produced by NRRSignaturesWriter. Each signature is a line with its stroke
 * count, followed by one line per stroke of space-separated points with six values each.
 */
class NRRSignaturesReader {
    private static final String LOG_TAG = NRRSignaturesReader.class.getSimpleName();
    private BufferedReader mReader;

    // specifies sub-components of one vector point
    private static final int COMPONENT_X = 0;
    private static final int COMPONENT_Y = 1;
    private static final int COMPONENT_PRESSURE = 2;
    private static final int COMPONENT_TIMESTAMP = 3;
    private static final int COMPONENT_ORIENTATION = 4;
    private static final int COMPONENT_TILT = 5;
    private static final int NUMBER_OF_COMPONENTS = 6;

    /**
     * The cipher must mirror the one used to write the file, because the text is decrypted as it
     * is read.
     */
    public NRRSignaturesReader(String fileName, Cipher decipher) throws FileNotFoundException {
        mReader = new BufferedReader(new InputStreamReader(new CipherInputStream(new FileInputStream(fileName),
                decipher)));
    }

    public void close() {
        try {
            mReader.close();
        } catch (IOException ex) {
            Log.w(LOG_TAG, "", ex);
        }
    }

    /**
     * A truncated file returns only the signatures completed before the cut. An IOException or
     * NullPointerException empties the whole result.
     */
    public ArrayList<com.samsung.recognitionengine.Signature> read() {
        final ArrayList<com.samsung.recognitionengine.Signature> signatures =
                new ArrayList<com.samsung.recognitionengine.Signature>();
        int number_of_strokes = 0;
        String line = null;
        Stroke stroke = null;

        try {
            while ((line = mReader.readLine()) != null) {
                final com.samsung.recognitionengine.Signature signature =
                        new com.samsung.recognitionengine.Signature();
                // read number of strokes here
                number_of_strokes = Integer.valueOf(line);
                // A count of 0 gives a signature with no strokes.
                while (number_of_strokes > 0) {
                    line = mReader.readLine();
                    if (line == null) {
                        // this should never happen but usefull in case
                        // our file is corrupted
                        return signatures;
                    }
                    // An empty stroke line gives a stroke with no points.
                    stroke = new Stroke();
                    final StringTokenizer tokenizer = new StringTokenizer(line, " ");
                    TouchPoint point = null;
                    int token_number = 0;
                    while (tokenizer.hasMoreElements()) {
                        final String tok = tokenizer.nextToken();
                        // The token index modulo 6 selects the component. For example, token index
                        // 6 is the x of the second point.
                        switch (token_number % NUMBER_OF_COMPONENTS) {
                            // A point is added only when the next point's x arrives, so the last
                            // point is added after the loop. With 8 tokens, the second point keeps
                            // its default pressure, timestamp, orientation and tilt.
                            case COMPONENT_X:
                                // add previous point here
                                if (point != null) {
                                    stroke.add(point);
                                }
                                point = new TouchPoint();
                                point.setPoint(new PointF(Float.valueOf(tok), 0));
                                break;
                            case COMPONENT_Y:
                                // keep x of the current point, set its y
                                final float prev_x = point.getPoint().getX();
                                point.setPoint(new PointF(prev_x, Float.valueOf(tok)));
                                break;
                            case COMPONENT_PRESSURE:
                                point.setPressure(Float.valueOf(tok));
                                break;
                            case COMPONENT_TIMESTAMP:
                                point.setTimestamp(Double.valueOf(tok));
                                break;
                            case COMPONENT_ORIENTATION:
                                point.setOrientation(Float.valueOf(tok));
                                break;
                            case COMPONENT_TILT:
                                point.setTilt(Float.valueOf(tok));
                                break;
                            default:
                                // this should never happen, ignore it, no need to throw or log
                        }
                        token_number++;
                    }
                    // add the last point of the stroke
                    if (point != null) {
                        stroke.add(point);
                    }
                    signature.add(stroke);
                    number_of_strokes--;
                }
                signatures.add(signature);
            }
        } catch (IOException ex) {
            Log.w(LOG_TAG, "Can not read from file!", ex);
            // destroy the result if IOException is generated,
            // some strokes may be not read but recognition will not work correctly
            signatures.clear();
        } catch (NullPointerException ex) {
            Log.w(LOG_TAG, "tokenizer is null", ex);
            // destroy the result if NullPointerException is generated,
            // some strokes may be not read but recognition will not work correctly
            signatures.clear();
        } catch (NumberFormatException ex) {
            // a malformed token means the file was cut, keep the signatures completed before it
            Log.w(LOG_TAG, "Malformed value in file", ex);
        }
        return signatures;
    }
}
