/*
 * No-op implementation of the two-step auth presenter's view. Every callback has an empty body, so
 * a presenter can report progress, errors, input clearing and step changes with no screen
 * attached.
 */
package ru.pelraro.ui.auth;

public class EmptyTwoStepAuthView implements TwoStepAuthPresenter.View {

    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void showError() {

    }

    @Override
    public void hideError() {

    }

    @Override
    public void clearInput() {

    }

    @Override
    public void showStepWithLogin(String login, Step step) {

    }

    @Override
    public void showStep(Step step) {

    }

    @Override
    public void showLoginError(String errorMessage) {

    }

    @Override
    public void showPasswordError(String errorMessage) {

    }

    @Override
    public void showSmsError(String errorMessage) {

    }
}
