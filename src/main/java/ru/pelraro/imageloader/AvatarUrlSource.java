package ru.pelraro.imageloader;

/**
 * Builds avatar image URLs for a contact.
 */
public interface AvatarUrlSource {
    /**
     * May return null when neither the email nor the name is given.
     */
    String buildAvatarUrl(String email, String name, int size);
}
