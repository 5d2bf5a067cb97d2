package ru.pelraro.ui.fragments.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public interface PlateLayout {
    View getRoot();

    Button getPrimaryButton();

    Button getSecondaryButton();

    ImageView getImage();

    TextView getTitle();

    TextView getSubtitle();
}
