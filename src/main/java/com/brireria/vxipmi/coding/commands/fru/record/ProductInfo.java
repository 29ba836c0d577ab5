/*
 * Decodes a product info area of a FRU inventory into seven fixed text fields, then custom ones,
 * all read by FruRecord.
 */
package com.brireria.vxipmi.coding.commands.fru.record;

/**
 * The product info area of a FRU inventory.
 */
public class ProductInfo extends FruRecord {

	public ProductInfo(byte[] data, int start) {
		// Fields start at byte 3 of the area, and the first seven are the fixed ones that the
		// getters below return.
		super(data, start, 3, 7);
	}

	public String getProductManufacturer() {
		return field(0);
	}

	public String getProductName() {
		return field(1);
	}

	public String getProductModelNumber() {
		return field(2);
	}

	public String getProductVersion() {
		return field(3);
	}

	public String getProductSerialNumber() {
		return field(4);
	}

	public String getAssetTag() {
		return field(5);
	}

	public String getProductFruFileId() {
		return field(6);
	}

	public String[] getCustomProductInfo() {
		return customFields();
	}
}
