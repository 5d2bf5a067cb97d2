/*
 * Text-input dialog for editing a name, prefilled with the previous name and limited to 30 typed
 * characters. On OK it trims the text and checks it with the serializable validator from the
 * arguments. An invalid name shows the validator's error through AppReporter, aimed at the target
 * fragment. A valid one goes to the target fragment's onActivityResult with every original
 * argument plus "arg_name". The error path casts the target to FolderLoginListener, so targets
 * must implement it.
 */
package ru.pelraro.ui.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.my.mail.R;

import ru.pelraro.registration.validator.UserDataValidator;
import ru.pelraro.ui.fragments.mailbox.FolderLoginListener;
import ru.pelraro.util.reporter.AppReporter;

public class NameInputDialog extends BaseTextInputDialog {

    private EditText nameEditText;

    public static NameInputDialog newInstance(int title, String login, String prevName, UserDataValidator validator) {
        // A non-null previous name is required because createContentView calls length on it.
        if (prevName == null) {
            throw new IllegalArgumentException("name == null");
        }

        NameInputDialog dialog = new NameInputDialog();
        dialog.setArguments(createArguments(title, login, prevName, validator));

        return dialog;
    }

    protected static Bundle createArguments(int title, String login, String prevName, UserDataValidator validator) {
        Bundle arg = createArguments(title, 0);
        arg.putSerializable("arg_login", login);
        arg.putString("arg_prev_name", prevName);
        arg.putSerializable("arg_validator", validator);
        return arg;
    }

    @Override
    protected View createContentView(LayoutInflater layoutInflater) {
        View view = super.createContentView(layoutInflater);
        final String name = getArguments().getString("arg_prev_name");
        nameEditText = (EditText) view.findViewById(R.id.text);
        nameEditText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        nameEditText.setText(name);
        // Places the cursor at the end of the prefilled name.
        nameEditText.setSelection(name.length());
        // The dialog itself listens for focus changes; onDestroyView removes the listener.
        nameEditText.setOnFocusChangeListener(this);
        // Set after setText, so the prefilled name was inserted before the limit existed; the
        // filter governs later edits.
        nameEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(30) });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        nameEditText.setOnFocusChangeListener(null);
    }

    @Override
    protected void onOkClicked() {
        final Fragment targetFragment = getTargetFragment();
        // Without a target fragment, OK does nothing.
        if (targetFragment != null) {
            final String userName = nameEditText.getText().toString().trim();
            UserDataValidator validator = (UserDataValidator) getArguments().getSerializable("arg_validator");
            UserDataValidator.Result result = validator.getValidationResult(userName);
            // On a validation error no result is sent, so the target sees nothing until a valid
            // name is entered.
            if (result.isError()) {
                AppReporter.from(getContext()).newMessage()
                        .withTarget((FolderLoginListener) targetFragment)
                        .text(result.getErrorMessage(getActivity()))
                        .show();
                return;
            }
            Intent data = new Intent();
            // The result carries all arguments, login and validator included, plus the trimmed
            // name; for example "  abc " arrives as "abc".
            data.putExtras(getArguments());
            data.putExtra("arg_name", userName);
            targetFragment.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
        }
    }
}
