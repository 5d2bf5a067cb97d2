/*
 * Lets the user crop an image into an avatar. The instance is retained, so drawable, filePath and
 * loading survive a configuration change. A kept drawable is restored into the
 * CropTransformerView; otherwise the image named by the activity intent's InputStreamWrapper extra
 * is resized in the background. OK crops the bitmap to the view's crop area and size, returns the
 * resulting file path to the calling activity and finishes it, while Cancel returns
 * RESULT_CANCELED. Command callbacks run on the main thread and touch the UI only while the
 * fragment is attached.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.my.mail.R;

import ru.pelraro.arbiter.RequestArbiter;
import ru.pelraro.data.cmd.image.ResizeImageCommand;
import ru.pelraro.data.cmd.server.UploadAvatarCommand;
import ru.pelraro.logic.cmd.ResizeAvatarCommand;
import ru.pelraro.logic.content.ChangeAvatarError;
import ru.pelraro.mailbox.cmd.CommandCallback;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.Dispatchers;
import ru.pelraro.serverapi.ApiStatus;
import ru.pelraro.ui.fragments.view.CropTransformerView;
import ru.pelraro.utils.resize.ImageResizeUtils;
import ru.pelraro.utils.resize.InputStreamWrapper;

public class CropAvatarFragment extends DeferredOptionsMenuFragment {

    private ProgressBar progressBar;
    private View contentView;

    private Button cancelButton;
    private Button okButton;
    private CropTransformerView transformerView;

    private String filePath;
    private Drawable drawable;
    private boolean loading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Keeps the fields across recreation. The views are inflated again each time and must be
        // rebound.
        setRetainInstance(true);

        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.crop_avatar_fragment, container, false);

        contentView = view.findViewById(R.id.content);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        transformerView = (CropTransformerView) view.findViewById(R.id.image_transformer_view);
        okButton = (Button) view.findViewById(R.id.ok_btn);
        cancelButton = (Button) view.findViewById(R.id.cancel_btn);
        bindButtons();

        // A non-null drawable means an earlier resize succeeded, so it is restored instead of
        // loaded again.
        if (drawable != null) {
            transformerView.resumeDrawable(drawable);
        } else {
            startImageLoad();
        }

        return view;
    }

    private void startImageLoad() {
        showProgress(true);
        // When a resize is still running from before recreation, only the progress is shown. The
        // pending callback then finishes the work.
        if (!loading) {
            InputStreamWrapper inputStreamWrapper = (InputStreamWrapper) getActivity().getIntent().getSerializableExtra("extra_input_stream_wrapper");
            executeResize(inputStreamWrapper);
        }
    }

    private void executeResize(InputStreamWrapper inputStreamWrapper) {
        loading = true;
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        // The target size is twice the display width. For example, a 1080 px wide display gives
        // 2160.
        final ResizeAvatarCommand resizeCommand = new ResizeAvatarCommand(getActivity(),  new ResizeAvatarCommand.ResizeParams(inputStreamWrapper, display.getWidth() * 2));
        resizeCommand.execute(RequestArbiter.getInstance(getContext().getApplicationContext())).observe(Dispatchers.mainThreadExecutor(), new CommandCallback<CommandStatus<?>>() {
            @Override
            public void onComplete() {
                // The flag is cleared even when detached, so a later onCreateView starts a fresh
                // load if no drawable was kept.
                loading = false;
                if(isAdded()) {
                    showProgress(false);
                    handleResizeResult(resizeCommand);
                }
            }
        });
    }

    private void handleResizeResult(ResizeAvatarCommand resizeCommand) {
        // On success, the path and drawable are stored and the view is rotated by the result's
        // orientation converted to degrees.
        if (ApiStatus.statusOK(resizeCommand.getResult())) {
            ResizeAvatarCommand.ResizeResult result = (ResizeAvatarCommand.ResizeResult) ((CommandStatus<?>) resizeCommand.getResult()).getData();
            filePath = result.getPath();
            drawable = result.getDrawable();
            transformerView.setDrawable(drawable);
            transformerView.rotate(ImageResizeUtils.orientationToDegrees(result.getOrientation()));
        } else {
            // A ChangeAvatarError supplies a message resource that is shown as a toast. Any error
            // then leaves the screen through onBackPressed.
            CommandStatus.ERROR<?> error = (CommandStatus.ERROR<?>) resizeCommand.getResult();
            if (error.getData() instanceof ChangeAvatarError) {
                ChangeAvatarError errorData = (ChangeAvatarError)error.getData();
                Toast.makeText(getActivity(), errorData.getResId(), Toast.LENGTH_LONG).show();
            }
            getActivity().onBackPressed();
        }
    }

    private void bindButtons() {
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitAvatar();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().setResult(Activity.RESULT_CANCELED);
                getActivity().onBackPressed();
            }
        });
    }

    private void submitAvatar() {
        progressBar.setVisibility(View.VISIBLE);
        // The crop uses the view's current bitmap, its crop area and its size truncated to an int.
        BitmapDrawable drawable = (BitmapDrawable) transformerView.getDrawable();
        final Bitmap bitmap = drawable.getBitmap();
        ResizeImageCommand.ResizeParams resizeParams = new ResizeImageCommand.ResizeParams(bitmap, transformerView.getCropArea(), (int) transformerView
                .getSize());
        final ResizeImageCommand command = new ResizeImageCommand(getActivity(), resizeParams);
        command.execute(RequestArbiter.getInstance(getContext())).observe(Dispatchers.mainThreadExecutor(), new CommandCallback<CommandStatus<?>>() {
            @Override
            public void onComplete() {
                if(isAdded()) {
                    Intent result = new Intent();
                    // A non-OK resize still finishes with RESULT_OK, but without the
                    // extra_file_path extra.
                    if (command.getResult() instanceof CommandStatus.OK) {
                        CommandStatus.OK<ResizeImageCommand.ResizedImage> resizedImage = (CommandStatus.OK<ResizeImageCommand.ResizedImage>) command.getResult();
                        result.putExtra("extra_file_path", resizedImage.getData().getPath());
                    }
                    getActivity().setResult(Activity.RESULT_OK, result);
                    getActivity().finish();
                }
            }
        });
    }

    /**
     * Uploads the file at filePath, which is set only by a successful resize. The command's result
     * is not observed here.
     */
    public void uploadAvatar() {
        final RequestArbiter arbiter = RequestArbiter.getInstance(getContext().getApplicationContext());
        final UploadAvatarCommand command = new UploadAvatarCommand(filePath);
        command.execute(arbiter);
    }

    /**
     * The content and the progress bar are always shown exclusively.
     */
    private void showProgress(boolean show) {
        contentView.setVisibility(show ? View.GONE : View.VISIBLE);
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
