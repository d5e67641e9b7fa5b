package com.seldelin.shared.storage;

/**
 * The document kinds the app creates, with their extension and proposed file name.
 */
public enum DocumentExtension {
    WORD("docx", "Document"),
    EXCEL("xlsx", "Spreadsheet"),
    POWER_POINT("pptx", "Presentation");

    private final String extension;
    private final String defaultName;

    DocumentExtension(String extension, String defaultName) {
        this.extension = extension;
        this.defaultName = defaultName;
    }

    public String getExtension() {
        return extension;
    }

    public String getDefaultName() {
        return defaultName;
    }
}
