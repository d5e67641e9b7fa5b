package dialog;

/** Called when the user confirms a dialog. */
public interface ConfirmationCallback {
    void onConfirmed();
}
