/*
 * Appends engine signatures to an encrypted text file in the line format that NRRSignaturesReader
 * parses. Because the file is opened with a fresh cipher stream, the constructor first decrypts
 * any existing contents and writes them back through the new encrypting stream. Old and new
 * signatures therefore form one continuous ciphertext, with later append calls adding text after
 * them. Callers must call close, which flushes the buffered text and ends the cipher stream.
 */
package com.samsung.android.sdk.pen.recognition.preload;

import android.util.Log;

import com.samsung.recognitionengine.Stroke;
import com.samsung.recognitionengine.TouchPoint;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;

class NRRSignaturesWriter {

    private static final String LOG_TAG = NRRSignaturesWriter.class.getSimpleName();

    /**
     * Wraps the encrypting stream opened in the constructor; everything written goes through it
     * until close.
     */
    private BufferedWriter mWriter;

    public NRRSignaturesWriter(String fileName, Cipher encipher, Cipher decipher)
            throws FileNotFoundException {

        // this code in constructor checks if file exist and contains
        // any signatures, if yes it rewrites the file includng all original data to avoid loss of signatures
        // when file will be writed from this pont it will be erased
        byte[] prewiousData = null;
        CipherInputStream dis = null;
        try {
            // The decipher must match the cipher the file was written with; the whole plaintext is
            // collected in memory before the file is reopened.
            dis = new CipherInputStream(new FileInputStream(fileName), decipher);
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            int nRead;
            byte[] data = new byte[16384];

            while ((nRead = dis.read(data, 0, data.length)) != -1) {
                buffer.write(data, 0, nRead);
            }

            buffer.flush();
            prewiousData = buffer.toByteArray();
        } catch (FileNotFoundException ex) {
            // this exeption is not an error! it may be a sign that plugin works first time and no file
            // with user signatures
            Log.w(LOG_TAG, "File with original signatures does not exist, may be plugin runing first time!", ex);
        } catch (IOException ex) {
            // On a read error prewiousData stays null, so the code below starts the file anew
            // instead of restoring its contents.
            Log.w(LOG_TAG, "IO error ocured while reading original signatures from file!", ex);
        } finally {
            if (dis != null) {
                try {
                    dis.close();
                } catch (IOException ex) {
                    Log.w(LOG_TAG, "IO error ocured while closing file with original signatures!", ex);
                }
            }
        }
        CipherOutputStream dos = null;
        // if ok than write wriginal data back to the file
        if (prewiousData != null) {
            try {
                // Opening FileOutputStream without append truncates the file, which is why its
                // decrypted contents were read first and are written straight back here.
                dos = new CipherOutputStream(new FileOutputStream(fileName), encipher);
                dos.write(prewiousData);
                dos.flush();
            } catch (FileNotFoundException ex) {
                Log.e(LOG_TAG, "File with original signatures ca not be opend for writing!", ex);
            } catch (IOException ex) {
                Log.e(LOG_TAG, "IO exeption ocured while rewriting original signatures to file, " +
                        "prewious data will be destroyed!", ex);
                // dos is non-null here because only write or flush can throw after the stream has
                // opened; it is closed and cleared so the branch below starts a new file.
                try {
                    dos.close();
                } catch (IOException exi) {
                    exi.printStackTrace();
                }
                dos = null;
            }
        }
        // dos is non-null only when old data was restored, so appended signatures follow it in the
        // same cipher stream.
        if (dos != null) {
            // we were able to open file, do appending
            mWriter = new BufferedWriter(new OutputStreamWriter(dos));
        } else {
            // we must create file
            mWriter = new BufferedWriter(new OutputStreamWriter(
                    new CipherOutputStream(new FileOutputStream(fileName), encipher)));
        }
    }

    /**
     * Closing the writer also closes the cipher stream, which writes its final block; until then,
     * appended data may not be in the file.
     */
    public void close() {
        try {
            mWriter.close();
        } catch (IOException ex) {
            Log.e(LOG_TAG, "Can not close writer!", ex);
        }
    }

    /**
     * Builds the whole record in memory, then writes it in one call; it returns false for null
     * input or a write error. Example: one stroke with two points gives "1" on the first line and
     * then a line of twelve values, six per point, each followed by a space.
     */
    public boolean append(com.samsung.recognitionengine.Signature signature) {
        if (signature == null) {
            return false;
        }
        final StringBuilder strBuilder = new StringBuilder();
        strBuilder.append(signature.size());
        strBuilder.append('\n');
        for (int i = 0; i < signature.size(); i++) {
            final Stroke stroke = signature.get(i);
            // The order x, y, pressure, timestamp, orientation, tilt must match the reader's
            // component indices, which assign tokens modulo six.
            for (int j = 0; j < stroke.size(); j++) {
                final TouchPoint point = stroke.get(j);
                strBuilder.append(point.getPoint().getX());
                strBuilder.append(' ');
                strBuilder.append(point.getPoint().getY());
                strBuilder.append(' ');
                strBuilder.append(point.getPressure());
                strBuilder.append(' ');
                strBuilder.append(point.getTimestamp());
                strBuilder.append(' ');
                strBuilder.append(point.getOrientation());
                strBuilder.append(' ');
                strBuilder.append(point.getTilt());
                strBuilder.append(' ');
            }
            // One line per stroke, so the number of lines after the header equals the stroke count
            // written there.
            strBuilder.append('\n');
        }
        try {
            mWriter.write(strBuilder.toString());
        } catch (IOException ex) {
            Log.e(LOG_TAG, "Can not write to file!", ex);
            return false;
        }
        return true;
    }
}
