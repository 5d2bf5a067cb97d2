/*
 * Derives a snippet count and length from the longer screen side in pixels and the snippet text
 * size. The two numbers are passed to the ServiceSetup base as an AppComponents.
 */
package ru.pelraro.setup;

import com.my.mail.R;

import ru.pelraro.MailApplication;
import ru.pelraro.util.AppComponents;

class SetUpSnippetSize extends ServiceSetup {

    @Override
    public Object createService(MailApplication application) {
        return createAppComponents(application);
    }

    public SetUpSnippetSize() {
        super(AppComponents.class);
    }

    private int snippetCountFor(float screenSize, float fontSize) {
        // Example: screen 1920 and font 36 give 36/2.4 = 15, then 1920/15 = 128, times 2 = 256
        // snippets.
        return Math.round(screenSize / (fontSize / 2.4f) * 2.0f);
    }

    private int snippetLengthFor(float screenSize, float fontSize) {
        // Example: 1920/(6*36) = 8.89, which rounds to 9, minus 1 gives a length of 8.
        return Math.round(screenSize / (6.f * fontSize)) - 1;
    }

    public AppComponents createAppComponents(MailApplication application) {
        float deviceTextSize = application.getResources().getDimension(R.dimen.snippet_text_size);
        // Taking the larger of height and width makes the result the same in portrait and
        // landscape.
        float deviceScreenSize = Math.max(application.getResources().getDisplayMetrics().heightPixels,
                application.getResources().getDisplayMetrics().widthPixels);
        return new AppComponents(snippetCountFor(deviceScreenSize, deviceTextSize), snippetLengthFor(deviceScreenSize, deviceTextSize));
    }
}
