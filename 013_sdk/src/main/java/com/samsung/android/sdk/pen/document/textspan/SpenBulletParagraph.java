/*
 * Bullet paragraph of type 5 in the paragraph numbering; the bullet type starts as
 * BULLET_TYPE_NONE, and start and end are stored without checks.
 */
package com.samsung.android.sdk.pen.document.textspan;

public final class SpenBulletParagraph extends SpenTextParagraphBase {
    public static final int BULLET_TYPE_NONE = 0;

    private int mBulletType = BULLET_TYPE_NONE;

    public SpenBulletParagraph() {
        super(5);
    }

    public SpenBulletParagraph(int start, int end, int bulletType) {
        super(5, start, end);
        mBulletType = bulletType;
    }

    public int getBulletType() {
        return mBulletType;
    }

    public void setBulletType(int bulletType) {
        mBulletType = bulletType;
    }
}
