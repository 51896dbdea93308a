/*
 * Base for document components that save themselves to files, holding a changed flag and the
 * format version that was read, plus helpers for length-prefixed strings. Subclasses supply
 * writeFile, readFile, getFileNames and changeCacheDir. writeString and readString share one
 * layout, an int char count followed by that many UTF-16BE chars, so a string written by one reads
 * back through the other.
 */
package com.samsung.android.sdk.composer.document.util;

import com.samsung.android.sdk.composer.document.exception.SpenSDocUnsupportedFileException;
import com.samsung.android.sdk.composer.document.exception.SpenSDocUnsupportedVersionException;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

public abstract class ComponentUtil {

    private final static String TAG = "SDocComponent";

    public static final int FORMAT_VERSION = 27;
    public static final int BASE_FORMAT_VERSION = 6;

    static final String END_FILE_TAG_DATA = "EOF";
    static final int END_FILE_TAG_DATA_SIZE = END_FILE_TAG_DATA.length();

    static final String END_FILE_TAG_SDOC = "Document for SAMSUNG Note";
    static final int END_FILE_TAG_SDOC_SIZE = END_FILE_TAG_SDOC.length();

    /*
     * 컴포넌트가 변경되었는지 여부
     */
    boolean mIsChanged = false;

    /*
     * 하위 호환을 위한, Version
     */
    int mCurrentFormatVersion = 0;

    public boolean isChanged() {
        return mIsChanged;
    }

    public int getCurrentFormatVersion() {
        return mCurrentFormatVersion;
    }

    /**
     * @brief 문자 수를 int로 쓴 뒤 문자열을 UTF-16BE로 RandomAccessFile에 쓴다.
     *
     * @param raf
     * @param data
     * @throws IOException
     */
    void writeString(RandomAccessFile raf, String data) throws IOException {
        // A null string and an empty one both get count 0, so readString returns null for either.
        int fieldSize = 0;

        if (data != null && data.length() > 0) {
            fieldSize = data.length();
        }

        raf.writeInt(fieldSize);

        if (fieldSize > 0) {
            raf.writeChars(data);
        }
    }

    /*
     * RandomAccessFile 에서 byteSize 만큼의 String을 읽어야 함.
     */
    String readString(RandomAccessFile raf) throws IOException {

        StringBuilder rtn = null;

        int stringSize = raf.readInt();

        if (stringSize > 0) {
            // Checking against Integer.MAX_VALUE / 2 first keeps stringSize * 2 from overflowing;
            // the byte count must also fit in the bytes left after the file pointer.
            if (stringSize > Integer.MAX_VALUE / 2
                    || (long) stringSize * 2 > raf.length() - raf.getFilePointer()) {
                throw new IOException("String size exceeds remaining file length: " + stringSize);
            }
            final int HIGH_SURROGATE_SUFFIX = 54;
            final int PACKET_SIZE = 1024;
            // The two spare bytes past the packet hold the low half of a surrogate pair pulled in
            // below.
            final int MAX_BUFFER_SIZE = PACKET_SIZE + 2;
            byte[] buf = new byte[MAX_BUFFER_SIZE];

            rtn = new StringBuilder(stringSize);
            // utf16 - 2byte
            int readByteCount = stringSize * 2;

            // Each 1024-byte packet is decoded on its own, so a surrogate pair must not be split
            // between packets.
            while (readByteCount > PACKET_SIZE) {
                int count = raf.read(buf, 0, PACKET_SIZE);

                // Byte 1022 is the high byte of the packet's last char. Shifted right by 2, it
                // equals 54 exactly for 0xD8 to 0xDB, the high-surrogate range, and the 2 extra
                // bytes complete the pair. For example, 600 chars is 1200 bytes: one packet, then
                // 176 bytes, or 174 after a pair.
                readByteCount -= PACKET_SIZE;

                // high byte of the last char in the packet
                if (((0xFF & (int) buf[MAX_BUFFER_SIZE - 4]) >> 2 == HIGH_SURROGATE_SUFFIX) && (readByteCount >= 2)) {

                    // Get extra 2bytes for surrogate pair
                    int extraCount = raf.read(buf, PACKET_SIZE, 2);

                    count += extraCount;
                    readByteCount -= extraCount;
                }

                rtn.append(new String(buf, 0, count, StandardCharsets.UTF_16BE));
            }

            // The remainder, at most 1024 bytes, is decoded in one pass.
            if (readByteCount > 0) {
                int count = raf.read(buf, 0, readByteCount);
                rtn.append(new String(buf, 0, count, StandardCharsets.UTF_16BE));
            }
        }

        if (rtn == null) {
            return null;
        }
        return rtn.toString();
    }

    /**
     * File layout, file naming and cache location are left to each subclass.
     */
    public abstract void writeFile() throws IOException;

    public abstract void readFile() throws IOException, SpenSDocUnsupportedFileException, SpenSDocUnsupportedVersionException;

    public abstract String[] getFileNames();

    public abstract void changeCacheDir(String cacheDir);

}
