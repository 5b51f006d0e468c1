package com.fennenex.busevents.tutorial;

/**
 * Bus event: the server confirmed that all the cash went to the bank (Bank's deposit-all button).
 */
public class OnBankDepositAllConfirmed {
}
