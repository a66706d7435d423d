// Stand-in for the video editor library's listener (not served).
package ffmpeg;

public interface OnEditorListener {
    void onSuccess();

    void onFailure();
}
