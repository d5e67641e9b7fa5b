package app.selector;

import base.ViewModelFragment;

/**
 * Declares no members of its own. Everything comes from ViewModelFragment.BaseViewModel.
 */
public class DocumentSelectorBase extends ViewModelFragment.BaseViewModel {
}
