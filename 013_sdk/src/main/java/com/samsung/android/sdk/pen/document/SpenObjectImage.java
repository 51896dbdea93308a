/*
 * Holds a picture for a page, given either as a Bitmap or as a file path that is decoded right
 * away. The first non-null bitmap sizes an empty rect to the bitmap's pixel size. copy shares the
 * bitmap with its source. Storage saves the path and the bitmap encoded as PNG ahead of the base
 * fields, so an image set from a bitmap alone can be restored too.
 */
package com.samsung.android.sdk.pen.document;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * An image object: a bitmap given directly or as a file path. A new image takes the bitmap's size
 * as its rect while it has none.
 */
public class SpenObjectImage extends SpenObjectBase {
    private Bitmap mImage = null;
    private String mImagePath = null;

    public SpenObjectImage() {
        super(3);
    }

    public SpenObjectImage(boolean isTemplateObject) {
        super(3, isTemplateObject);
    }

    public void setImage(String imagePath) {
        mImagePath = imagePath;
        // The path is kept even when BitmapFactory cannot decode the file and returns null; in
        // that case the image becomes null and the rect stays as it was.
        setImage(imagePath == null ? null : BitmapFactory.decodeFile(imagePath));
    }

    public void setImage(Bitmap bitmap) {
        mImage = bitmap;
        // This applies only while the rect is empty, i.e. has no positive width or height.
        // Example: rect (10,20,10,20) with a 200x100 bitmap becomes (10,20,210,120). Later bitmaps
        // leave the rect alone.
        if (bitmap != null && mRect.isEmpty()) {
            mRect = new RectF(mRect.left, mRect.top, mRect.left + bitmap.getWidth(), mRect.top + bitmap.getHeight());
        }
    }

    public Bitmap getImage() {
        return mImage;
    }

    public String getImagePath() {
        return mImagePath;
    }

    @Override
    public void copy(SpenObjectBase source) {
        super.copy(source);
        if (source instanceof SpenObjectImage) {
            // The bitmap is shared with source, not duplicated.
            mImage = ((SpenObjectImage) source).mImage;
            mImagePath = ((SpenObjectImage) source).mImagePath;
        }
    }

    /*
     * Storage: the path and the image itself as PNG, so an image set from a bitmap reopens too.
     */
    @Override
    void write(DataOutputStream out) throws IOException {
        // A null path is stored as an empty string and reads back as null.
        out.writeUTF(mImagePath == null ? "" : mImagePath);
        byte[] png = new byte[0];
        if (mImage != null) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument of 100 has no effect on the bytes.
            mImage.compress(Bitmap.CompressFormat.PNG, 100, bytes);
            png = bytes.toByteArray();
        }
        out.writeInt(png.length);
        out.write(png);
        super.write(out);
    }

    @Override
    void read(DataInputStream in) throws IOException {
        String path = in.readUTF();
        mImagePath = path.isEmpty() ? null : path;
        byte[] png = new byte[in.readInt()];
        in.readFully(png);
        // If the stored bytes cannot be decoded, decodeByteArray gives null and the image reads
        // back as null.
        mImage = png.length == 0 ? null : BitmapFactory.decodeByteArray(png, 0, png.length);
        // setImage is not called, so the rect comes from the stored base fields and not from the
        // bitmap.
        super.read(in);
    }
}
