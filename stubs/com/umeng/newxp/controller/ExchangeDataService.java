// Stand-in for the Umeng app-exchange SDK's data service, which no registry serves; it holds nothing.
package com.umeng.newxp.controller;

public class ExchangeDataService {
}
