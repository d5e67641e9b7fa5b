package launcher;

import com.seldelin.shared.io.format.Document;

/**
 * Preferred app per document type.
 */
public final class LauncherRegistry {
    /** Rows {extension, package, label}; the six office rows come first. */
    public static final String[][] KNOWN_APPS = {
            {"doc", "com.microsoft.office.word", "Microsoft Word"},
            {"docx", "com.microsoft.office.word", "Microsoft Word"},
            {"xls", "com.microsoft.office.excel", "Microsoft Excel"},
            {"xlsx", "com.microsoft.office.excel", "Microsoft Excel"},
            {"ppt", "com.microsoft.office.powerpoint", "Microsoft PowerPoint"},
            {"pptx", "com.microsoft.office.powerpoint", "Microsoft PowerPoint"},
            {"pdf", "com.adobe.reader", "Adobe Acrobat Reader"},
    };

    /** The extension of the document format of that MIME type, null when unknown. */
    public static String getDocumentType(String mimeType) {
        Document document = Document.getByMimeType(mimeType);
        return document == null ? null : document.getExtension();
    }
}
