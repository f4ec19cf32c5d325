/*
 * Plain mutable record for one purchasable bundle, handed to FrameWork.buyNativeBundle.
 */
package com.welvoto.framework;

public class NativePaymentBundle {
	public String name;
	public String description;
	public int crys;
	public int cost; //rubls
	public String costText;
}
