/*
 * Turns a header into the Intent that opens it; being Parcelable and Serializable lets it travel
 * inside HeaderInfo both ways.
 */
package ru.pelraro.logic.header.intent;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import java.io.Serializable;

import ru.pelraro.logic.header.HeaderInfo;

/**
 * Makes the intent that opens a header's letter or thread. It travels inside the header, so it is
 * parcelable.
 */
public interface IntentCreator extends Parcelable, Serializable {

    Intent createIntent(Context context, HeaderInfo headerInfo);
}
