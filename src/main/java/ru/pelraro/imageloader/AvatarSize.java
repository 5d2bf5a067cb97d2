/*
 * Fixed square avatar sizes in pixels, plus a helper that rounds a requested size up to the
 * nearest one.
 */
package ru.pelraro.imageloader;

public enum AvatarSize {

    IMAGE_SIZE_32x32(32),
    IMAGE_SIZE_45x45(45),
    IMAGE_SIZE_90x90(90),
    IMAGE_SIZE_180x180(180);

    private final int size;

    private AvatarSize(int size) {
        this.size = size;
    }

    public int getSize() {
        return size;
    }

    /**
     * Returns the smallest size not below the request, capped at 180: 40 gives 45, 90 gives 90,
     * 300 gives 180, and zero or a negative value gives 32.
     */
    public static int getBestAvatarImageSize(int expectedImageSize) {
        if (expectedImageSize <= IMAGE_SIZE_32x32.getSize()) {
            return IMAGE_SIZE_32x32.getSize();
        } else if (expectedImageSize <= IMAGE_SIZE_45x45.getSize()) {
            return IMAGE_SIZE_45x45.getSize();
        } else if (expectedImageSize <= IMAGE_SIZE_90x90.getSize()) {
            return IMAGE_SIZE_90x90.getSize();
        }
        return IMAGE_SIZE_180x180.getSize();
    }

}
