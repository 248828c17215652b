package com.solvalio.scanning.events;

/**
 * Told how a scan goes: started, cancelled, failed, and when the scan window closes.
 */
public interface ScanListener {

	public void onScanStarted();

	public void onScanCancelled();

	public void onScanError();

	public void onClose();
}
