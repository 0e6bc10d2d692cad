/*
 * ViewModel that holds the latest payment result for observers across configuration changes.
 */
package app.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.model.PaymentResult;

public final class ResultViewModel extends ViewModel {
    public final MutableLiveData<PaymentResult> resultLiveData = new MutableLiveData<>();
}
