/*
 * Receives Tapjoy currency-balance callbacks: a successful response passes the total balance to
 * Ads.updateTapjoyCash for the script side, while a failure is only logged.
 */
package in.mellavo.common;

import android.util.Log;

import com.tapjoy.TJGetCurrencyBalanceListener;

class CustomCurrencyBalanceListener implements TJGetCurrencyBalanceListener {

    @Override
    public void onGetCurrencyBalanceResponse(String currencyName, int balance) 
    {
        Log.i("WordTrip", "callback currency");
        Log.i("WordTrip", "received " + currencyName + " total amount = " + balance);
        Ads.updateTapjoyCash(balance);
        
    }
    
    @Override
    public void onGetCurrencyBalanceResponseFailure(String error) 
    {
        Log.i("WordTrip", "error " + error);
    }
}
