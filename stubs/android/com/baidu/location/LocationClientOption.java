// Stand-in for the Baidu location SDK's options. Only the scan span changes what LocationClient does:
// the device's own coordinates are handed back whatever the mode, coordinate type and extras asked for.
package com.baidu.location;

public class LocationClientOption {

	public enum LocationMode {
		Hight_Accuracy
	}

	int scanSpan;

	public void setLocationMode(LocationMode mode) {
	}

	public void setCoorType(String coorType) {
	}

	// Milliseconds between fixes while started; below 1000 a start or request gives one fix only.
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
	}

	public void setNeedDeviceDirect(boolean needDeviceDirect) {
	}
}
