/*
 * Supplies the row-parity flag that AppUtils.setRowBackground uses to shade alternate rows of the
 * selector grid, working out the row from a cell position and the fragment's cached column count.
 */
package app.selector2;

import android.widget.GridView;

import com.seldelin.shared.applications.fragment.SharedApplicationsSelectorFragment;

import java.util.function.BooleanSupplier;

public final class GridParityCondition implements BooleanSupplier {
    public final int position;
    public final SharedApplicationsSelectorFragment sharedApplicationsSelectorFragment;

    public GridParityCondition(int position, SharedApplicationsSelectorFragment fragment) {
        this.position = position;
        this.sharedApplicationsSelectorFragment = fragment;
    }

    // True when the item sits on an even row of the grid
    @Override // java.util.function.BooleanSupplier
    public final boolean getAsBoolean() {
        SharedApplicationsSelectorFragment fragment = this.sharedApplicationsSelectorFragment;
        if (fragment.numColumns == -1) {
            fragment.numColumns = ((GridView) fragment.binding.gridView).getNumColumns();
        }
        // With 3 columns, position 4 is on row 1, giving false, and position 7 is on row 2, giving
        // true.
        return (this.position / fragment.numColumns) % 2 == 0;
    }
}
