/*
 * Callback an adapter calls with the position of a long-pressed item.
 */
package com.draleza.spottestanalyser.adapters;

public interface AdpaterItemLongClickListener {
    public void onItemLongClicked(int position);
}
