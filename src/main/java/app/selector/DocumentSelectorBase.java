package app.selector;

import app.fragments.ViewModelFragment;

/**
 * Declares no members of its own. Everything comes from ViewModelFragment.Base.
 */
public class DocumentSelectorBase extends ViewModelFragment.Base {
}
