/*
 * Callback an adapter calls with the position of a tapped item.
 */
package com.draleza.spottestanalyser.adapters;

public interface AdpaterItemClickListener {
    public void onItemClicked(int position);
}
