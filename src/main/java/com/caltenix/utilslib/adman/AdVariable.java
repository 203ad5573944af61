package com.caltenix.utilslib.adman;

/**
 * An ad unit of an adapter: the kind of ad, the network's unit id and an extra value.
 */
public class AdVariable {
	public final int adType;
	public final String unitId;
	public final String extra;

	public AdVariable(int adType, String unitId, String extra) {
		this.adType = adType;
		this.unitId = unitId;
		this.extra = extra;
	}
}
