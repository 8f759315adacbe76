package com.apptimize;

/** An instant update or a winner the dashboard applied; handed to the app by InstantUpdateFetcher. */
public class ApptimizeInstantUpdateOrWinnerInfo {
}
