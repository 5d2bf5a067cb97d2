package ru.pelraro.util;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Puts values on views as tags, for whoever reads the view later.
 */
public class CaptchaCodeFiller {

    /**
     * Keeps the captcha's request values (the cookie, then the captcha id) on the captcha code
     * field, so the request that sends the typed code carries them.
     */
    public void fill(View codeView, List<String> captchaParams) {
        codeView.setTag(new ArrayList<>(captchaParams));
    }

    public void putViewTag(View view, int key, Object value) {
        view.setTag(key, value);
    }
}
