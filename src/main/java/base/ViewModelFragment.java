package base;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.seldelin.shared.activity.BaseActivity;

/**
 * Fragment whose view model is shared at activity scope, with a navigation bar title and back
 * press hooks called by BaseActivity.
 */
public class ViewModelFragment<VM extends ViewModel> extends Fragment {
    public VM viewModel;
    public String title;

    public Class getViewModelClass() {
        return DefaultViewModel.class;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.viewModel = (VM) new ViewModelProvider(requireActivity()).get(getViewModelClass());
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).updateNavigationBar();
        }
    }

    /** True when this fragment handles the back press itself, in onBackPressed. */
    public boolean handleBackPressed() {
        return false;
    }

    public void onBackPressed() {
    }

    public View getFocusView() {
        return null;
    }

    /** Hook: hides (true) or shows an additional panel. */
    public void setPanelVisibility(int position, boolean hidden) {
    }

    public static class BaseViewModel extends ViewModel {
    }

    public static class DefaultViewModel extends BaseViewModel {
    }
}
