package ru.pelraro.setup;

import ru.pelraro.MailApplication;

class AsyncTaskCheckSetup implements SetUpStep {
    @Override
    public void setUp(MailApplication application) {
        // Forces both AsyncTask classes to be loaded and initialized here
        try {
            Class.forName("android.os.AsyncTask");
            Class.forName("ru.pelraro.imageloader.AsyncTask");
        } catch (ClassNotFoundException e) {
            // a missing class is ignored
        }
    }
}
