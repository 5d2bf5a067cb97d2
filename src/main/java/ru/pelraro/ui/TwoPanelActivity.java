package ru.pelraro.ui;

public abstract class TwoPanelActivity extends AccessActivity {
}
