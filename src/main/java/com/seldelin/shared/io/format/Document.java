/*
 * Describes office, PDF and text formats, each by one extension, one MIME type and an editable
 * flag, and finds a constant from either key by a linear, case-insensitive scan. createNewDocument
 * picks a file name not yet present in a directory by counting up a numeric suffix through
 * AppUtils.newFile. documentExists checks for null before asking the file system.
 */
package com.seldelin.shared.io.format;

import utils.AppUtils;

import java.io.File;

/**
 * Document formats, with their MIME type and whether apps open them for editing.
 */
public enum Document {
    DOC("doc", "application/msword", true),
    DOCX("docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document", true),
    XLS("xls", "application/vnd.ms-excel", true),
    XLSX("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", true),
    PPT("ppt", "application/vnd.ms-powerpoint", true),
    PPTX("pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation", true),
    PDF("pdf", "application/pdf", false),
    TXT("txt", "text/plain", false);

    private final String extension;
    private final String mimeType;
    /**
     * True for the six Word, Excel and PowerPoint constants; PDF and TXT are false.
     */
    private final boolean editable;

    Document(String extension, String mimeType, boolean editable) {
        this.extension = extension;
        this.mimeType = mimeType;
        this.editable = editable;
    }

    public String getExtension() {
        return extension;
    }

    public boolean isEditable() {
        return editable;
    }

    /** Case-insensitive; null when unknown or null. */
    public static Document getByMimeType(String mimeType) {
        for (Document document : values()) {
            if (document.mimeType.equalsIgnoreCase(mimeType)) {
                return document;
            }
        }
        return null;
    }

    /** Case-insensitive; null when unknown or null. */
    public static Document getByExtension(String extension) {
        for (Document document : values()) {
            // Extensions are stored without a leading dot, so "PDF" finds PDF but ".pdf" returns
            // null.
            if (document.extension.equalsIgnoreCase(extension)) {
                return document;
            }
        }
        return null;
    }

    public static boolean documentExists(File file) {
        return file != null && file.exists();
    }

    /** The first free name among "name.ext", "name (1).ext", "name (2).ext"...; null without dir. */
    public static File createNewDocument(File dir, String name, String extension) {
        if (dir == null) {
            return null;
        }
        // The bare name is tried first, and the loop starts counting only if it exists. With name
        // "Report", the candidates are newFile(dir, "Report", ext), then "Report (1)", then
        // "Report (2)", stopping at the first whose exists() is false.
        File file = AppUtils.newFile(dir, name, extension);
        for (int i = 1; file.exists(); i++) {
            file = AppUtils.newFile(dir, name + " (" + i + ")", extension);
        }
        return file;
    }
}
