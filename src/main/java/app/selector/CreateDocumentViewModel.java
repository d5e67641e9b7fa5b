/*
 * Empty view model; its distinct class keys a separate ViewModelProvider instance.
 */
package app.selector;

import base.ViewModelFragment;

public class CreateDocumentViewModel extends ViewModelFragment.BaseViewModel {
}
