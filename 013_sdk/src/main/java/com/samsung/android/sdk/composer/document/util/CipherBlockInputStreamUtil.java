/*
 * Caps how many bytes a buffered stream hands out, so decrypted input stops at the original size
 * rounded up to the next 16-byte block. Both read methods count consumed bytes in mTotalSize
 * against the mAvailable cap.
 */
package com.samsung.android.sdk.composer.document.util;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public class CipherBlockInputStreamUtil extends BufferedInputStream {

    private int mTotalSize = 0;
    private int mAvailable = 0;

    private CipherBlockInputStreamUtil() {
        super(null);
    }

    /**
     * The cap always rounds up past originalSize. For example, 20 gives 20 + 12 = 32, and an exact
     * multiple such as 32 still gains a full block, giving 48.
     */
    public CipherBlockInputStreamUtil(InputStream in, int originalSize) {
        super(in);

        /*
         * 암호화 / 복호화는 반드시 16의 배수로 이루어지기 때문에
         * 복호화 후 원본 사이즈 보다 큰 사이즈가 반환되므로 최대한의 사이즈를 얻어낸다.
         */
        mAvailable = originalSize + (16 - (originalSize % 16));
    }

    @Override
    public int read() throws IOException {

        if (mTotalSize < mAvailable) {
            mTotalSize++;
            return super.read();
        } else {
            return -1;
        }
    }

    @Override
    public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {

        // A request that crosses the cap is shortened to what remains. Once nothing remains, it
        // returns -1 without reading the underlying stream.
        if (mTotalSize + byteCount > mAvailable) {
            byteCount = mAvailable - mTotalSize;
            if (byteCount <= 0) {
                return -1;
            }
        }

        int readLen = super.read(buffer, byteOffset, byteCount);

        mTotalSize += readLen;

        return readLen;
    }
}
