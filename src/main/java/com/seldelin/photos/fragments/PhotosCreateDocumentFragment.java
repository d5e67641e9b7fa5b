/*
 * Lets the user create an empty Excel, PowerPoint or Word document. Each create*Document method
 * stores the chosen DocumentExtension and opens a dialog whose name field is prefilled with a
 * suggested name. createDocument then dismisses the dialog, copies the matching empty template
 * asset into documentFile and opens it with the default app. The dialog view, its text watcher and
 * its field references are built once and reused until onDestroyView drops them. createDocument
 * needs documentExtension to have been set by an earlier create*Document call.
 */
package com.seldelin.photos.fragments;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.selector.DocumentTextWatcher;

import base.ViewModelFragment;

import com.seldelin.shared.BaseApplication;
import com.seldelin.shared.activity.BaseActivity;
import com.seldelin.shared.io.format.Document;
import com.seldelin.shared.storage.DocumentExtension;

import dialogs.DialogHelper;

import app.activity.ActivityHelper;

import java.io.File;
import java.io.IOException;

import com.seldelin.photos.R;

import app.selector.CreateDocumentViewModel;


import app.storage.AppDirectories;

import utils.AppUtils;

public class PhotosCreateDocumentFragment extends ViewModelFragment<CreateDocumentViewModel> {
    public Button createButton;
    public EditText fileNameEdit;
    /**
     * Attached while the fragment is resumed and removed on pause.
     */
    public DocumentTextWatcher fileNameWatcher;
    /**
     * Set by the last create*Document call and read by both the dialog and createDocument.
     */
    public DocumentExtension documentExtension;
    public Dialog dialog;
    public View dialogView;
    public TextView errorMessageView;
    /**
     * Target file that createDocument fills from the template and then opens.
     */
    public File documentFile;

    @Override
    public final Class getViewModelClass() {
        return CreateDocumentViewModel.class;
    }

    /**
     * Does nothing when documentFile already exists, so an existing file is never overwritten by
     * the template.
     */
    public void createDocument() {
        sharedDialogDismiss();
        if (!Document.documentExists(this.documentFile)) {
            try {
                // The template asset path is built from the extension, so an extension ext maps to
                // documents/empty.ext.
                String str = "documents/empty." + this.documentExtension.getExtension();
                // A false return from the copy shows the creation error and skips the open step.
                if (AppUtils.copyAsset(this.documentFile, str)) {
                    try {
                        // The helper may throw IOException without declaring it.
                        if (false) {
                            throw (IOException) null;
                        }
                        // onDocumentOpened runs only when the open call returned without throwing.
                        ActivityHelper.openFileWithDefaultApp(this.documentFile);
                        ((BaseActivity) getActivity()).onDocumentOpened(1);
                    } catch (ActivityNotFoundException unused) {
                        // No app handles the file type, so this falls back to openAppOrMarket
                        // keyed on AppUtils.getExtension of the name.
                        ActivityHelper.openAppOrMarket(AppUtils.getExtension(this.documentFile.getName()), getActivity());
                    } catch (IOException unused2) {
                        AppUtils.showToast(Toast.LENGTH_LONG, BaseApplication.instance.getString(R.string.shared_open_file_error, this.documentFile.getName()));
                    }
                } else {
                    AppUtils.showToast(Toast.LENGTH_LONG, BaseApplication.instance.getString(R.string.photos_create_document_fragment_document_creation_error));
                }
            } catch (Exception e3) {
                // Failures print a stack trace and show the creation error.
                e3.printStackTrace();
                AppUtils.showToast(Toast.LENGTH_LONG, BaseApplication.instance.getString(R.string.photos_create_document_fragment_document_creation_error));
            }
        }
    }

    /**
     * These three entry points differ only in the extension they store before showing the dialog.
     */
    public void createExcelDocument() {
        this.documentExtension = DocumentExtension.EXCEL;
        showDocumentCreationDialog();
    }

    public void createPowerPointDocument() {
        this.documentExtension = DocumentExtension.POWER_POINT;
        showDocumentCreationDialog();
    }

    public void createWordDocument() {
        this.documentExtension = DocumentExtension.WORD;
        showDocumentCreationDialog();
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        title = BaseApplication.instance.getString(R.string.photos_create_document_fragment_navbar_title);
        return layoutInflater.inflate(R.layout.photos_create_document_fragment, viewGroup, false);
    }

    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        AppUtils.refreshFragment(this);
    }

    /**
     * Dismisses the dialog first, while its reference is still set, then clears every view and
     * state reference, so the next showDocumentCreationDialog inflates a fresh dialog view.
     */
    public void onDestroyView() {
        sharedDialogDismiss();
        this.dialog = null;
        this.documentExtension = null;
        this.dialogView = null;
        this.fileNameWatcher = null;
        this.fileNameEdit = null;
        this.errorMessageView = null;
        this.createButton = null;
        this.documentFile = null;
        super.onDestroyView();
    }

    public void onPause() {
        TextView textView = this.fileNameEdit;
        // Both fields stay null until the dialog has been shown once, so these checks cover a
        // fragment that never opened it.
        if (textView != null && this.fileNameWatcher != null) {
            textView.removeTextChangedListener(this.fileNameWatcher);
        }
        super.onPause();
    }

    public void onResume() {
        super.onResume();
        TextView textView = this.fileNameEdit;
        if (textView != null && this.fileNameWatcher != null) {
            // Reattaches the watcher that onPause removed, pairing the two calls.
            textView.addTextChangedListener(this.fileNameWatcher);
        }
    }

    /**
     * Dismisses only a dialog that exists and is showing, so createDocument and onDestroyView can
     * call it in any state.
     */
    public void sharedDialogDismiss() {
        Dialog dialog2 = this.dialog;
        if (dialog2 != null && dialog2.isShowing()) {
            this.dialog.dismiss();
        }
    }

    public void showDocumentCreationDialog() {
        // Returns without doing anything once the activity is dead.
        if (!ActivityHelper.isActivityDead(getActivity())) {
            String str = null;
            LayoutInflater from = LayoutInflater.from(getActivity());
            // The dialog view is inflated and wired only on the first call; later calls reuse it
            // and just refresh the suggested name.
            if (this.dialogView == null) {
                View inflate = from.inflate(R.layout.photos_create_document_fragment_dialog, null);
                this.dialogView = inflate;
                this.errorMessageView = inflate.findViewById(R.id.photos_create_document_fragment_dialog_error_message);
                this.createButton = this.dialogView.findViewById(R.id.photos_create_document_fragment_dialog_create_document_button);
                this.fileNameEdit = this.dialogView.findViewById(R.id.photos_create_document_fragment_dialog_file_name);
                DocumentTextWatcher watcher = new DocumentTextWatcher(2, this);
                this.fileNameWatcher = watcher;
                this.fileNameEdit.addTextChangedListener(watcher);
            }
            TextView textView = this.fileNameEdit;
            DocumentExtension documentExtension2 = this.documentExtension;
            File file = AppDirectories.documentsDir;
            // Asks for a new document in the app storage directory, built from the extension's
            // default name and its extension.
            File createNewDocument = Document.createNewDocument(AppUtils.getStorageDir(BaseApplication.instance), documentExtension2.getDefaultName(), documentExtension2.getExtension());
            if (createNewDocument != null) {
                String name = createNewDocument.getName();
                // The suggested name drops everything from the last dot, so Report.xlsx becomes
                // Report. A name with no dot is used whole, and a null result clears the field.
                int lastIndexOf = name.lastIndexOf(".");
                str = lastIndexOf != -1 ? name.substring(0, lastIndexOf) : name;
            }
            textView.setText(str);
            // A new Dialog is built around the shared view on every call and stored so that
            // sharedDialogDismiss can close it.
            Dialog createdDialog = DialogHelper.createDialog((BaseActivity) getActivity(), this.dialogView, true, false);
            this.dialog = createdDialog;
            createdDialog.show();
        }
    }
}
