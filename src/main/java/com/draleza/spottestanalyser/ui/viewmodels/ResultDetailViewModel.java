/*
 * An empty ViewModel that adds nothing to its base class.
 */
package com.draleza.spottestanalyser.ui.viewmodels;

import androidx.lifecycle.ViewModel;

public class ResultDetailViewModel extends ViewModel {

}
