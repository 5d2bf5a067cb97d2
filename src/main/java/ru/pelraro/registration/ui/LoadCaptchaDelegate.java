/*
 * Runs LoadCaptchaCmd on the default command executor and reports to a Listener on the main
 * thread. The Listener gets loadCaptchaSuccess with the parsed CaptchaResult, or loadCaptchaFail
 * for any other status or an exception. Each load() sends a new request, so repeated calls may
 * each end in a callback. LoadCaptchaCmd turns the reply body into a CaptchaResult or throws a
 * PostExecuteException.
 */
package ru.pelraro.registration.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.auth.request.PostRequest;
import ru.pelraro.mailbox.cmd.CommandResultFuture;
import ru.pelraro.mailbox.cmd.CommandExecutors;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.Dispatchers;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.ParamNames;

/**
 * Loads a captcha of the registration host: its image, its id and the cookie it belongs to. The
 * server answers {"status":"ok","captcha_id":..,"cookie":..,"image":"<base64 PNG>"}.
 */
public class LoadCaptchaDelegate {

    public interface Listener {
        void loadCaptchaSuccess(CaptchaResult result);

        void loadCaptchaFail();
    }

    /**
     * Immutable result of one load. Each field may be null when the reply lacks it or the image
     * cannot be decoded.
     */
    public static class CaptchaResult {
        private final String mCookie;
        private final String mXCaptchaId;
        private final Bitmap mBitmap;

        public CaptchaResult(String cookie, String xCaptchaId, Bitmap bitmap) {
            mCookie = cookie;
            mXCaptchaId = xCaptchaId;
            mBitmap = bitmap;
        }

        public String getCookie() {
            return mCookie;
        }

        public String getxCaptchaId() {
            return mXCaptchaId;
        }

        public Bitmap getBitmap() {
            return mBitmap;
        }
    }

    private final Context mContext;
    private final Listener mListener;

    public LoadCaptchaDelegate(Context context, Listener listener) {
        // Only the application context is kept, so a pending request holds no reference to an
        // activity.
        mContext = context.getApplicationContext();
        mListener = listener;
    }

    public void load() {
        new LoadCaptchaCmd(mContext).execute(CommandExecutors.defaultExecutor())
                .observe(Dispatchers.mainThreadExecutor(), new CommandResultFuture.CommandCallback<CommandStatus<?>>() {
                    @Override
                    public void onDone(CommandStatus<?> status) {
                        // Only an OK status carries a CaptchaResult; every other status is
                        // reported as a failure.
                        if (status instanceof CommandStatus.OK) {
                            mListener.loadCaptchaSuccess((CaptchaResult) status.getData());
                        } else {
                            mListener.loadCaptchaFail();
                        }
                    }

                    // A cancelled load calls neither listener method, so the screen keeps whatever
                    // it showed.
                    @Override
                    public void onCancelled() {
                    }

                    @Override
                    public void onError(Exception e) {
                        mListener.loadCaptchaFail();
                    }
                });
    }

    @ParamNames(names = {"api", "v1", "signup", "captcha"})
    static class LoadCaptchaCmd extends PostRequest<Object, CaptchaResult> {

        LoadCaptchaCmd(Context context) {
            // The request sends an empty params object; loading a captcha needs nothing from the
            // caller.
            super(context, new Object());
        }

        @NonNull
        @Override
        protected CaptchaResult onPostExecuteRequest(NetworkCommand.HttpResponse response) throws NetworkCommand.PostExecuteException {
            try {
                // A body that is not a JSON object throws JSONException, which is rethrown below
                // as a failed command.
                JSONObject json = new JSONObject(response.getBodyAsString());
                // A missing "image" reads as an empty string and decodes to no bytes. A malformed
                // base64 string throws IllegalArgumentException, which is caught below.
                byte[] image = Base64.decode(json.optString("image"), Base64.DEFAULT);
                // A missing cookie or id becomes null rather than an empty string. decodeByteArray
                // returns null for bytes that are not an image, so the result can have a null
                // bitmap.
                return new CaptchaResult(json.optString("cookie", null), json.optString("captcha_id", null),
                        BitmapFactory.decodeByteArray(image, 0, image.length));
            } catch (JSONException | IllegalArgumentException e) {
                throw new NetworkCommand.PostExecuteException(e);
            }
        }
    }
}
