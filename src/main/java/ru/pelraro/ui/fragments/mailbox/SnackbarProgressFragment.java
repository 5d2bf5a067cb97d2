package ru.pelraro.ui.fragments.mailbox;

public abstract class SnackbarProgressFragment extends BaseAdvertisingFragment {
}
