/*
 * Classifies barcode strings of two families, "eA" and "eP", and decides whether two barcodes
 * belong together. The third character of each barcode is its version digit. barcodesMatch uses
 * the second barcode to pick the version the first must have, and for higher versions it also
 * compares a reference or invoice number. Those numbers are cut from fixed positions defined in
 * Constants. Every check here keys on getBarcodeVersion, so each one needs a string of at least
 * three characters with a digit at index 2.
 */
package com.ibm.de.ish.photo.sdk.utils;

import com.ibm.de.ish.photo.sdk.bridge.BarcodeType;
import com.ibm.de.ish.photo.sdk.error.PhotoSdkException;

public class BarCodeUtils {

	/**
	 * The second barcode sets the expected partner, and only the version digit of barcode1 is
	 * tested here. The pairs are: eA v1 with v2; eA v2 with v3 plus equal references; eA v3 with
	 * v4 plus equal invoice numbers; eP v2 with v1; eP v3 with v2 plus equal references; eP v4
	 * with v3 plus equal invoice numbers. Any other version, or an unknown or null barcode2,
	 * yields false.
	 */
	public static boolean barcodesMatch(String barcode1, String barcode2) {
		boolean barcodesMatch = false;

		if (getBarcodeType(barcode2) == BarcodeType.EA) {
			switch (getBarcodeVersion(barcode2)) {
			case 1:
				barcodesMatch = getBarcodeVersion(barcode1) == Constants.eAv2;
				break;
			case 2:
				// Example: for barcode2 "eA2..." and barcode1 "eP3...", the references are chars 6
				// to 9 and chars 3 to 6, four characters each.
				if (getBarcodeVersion(barcode1) == Constants.eAv3
						&& BarCodeUtils.barcodesMatchByRef(barcode1, barcode2)) {
					barcodesMatch = true;
				}
				break;
			case 3:
				// The eA v3 invoice number is chars 6 to 11 and the eP v4 invoice number is chars
				// 83 to 88, six characters each.
				if (getBarcodeVersion(barcode1) == Constants.ePv4
						&& BarCodeUtils.barcodesMatchByInvoiceNo(barcode1,
								barcode2)) {
					barcodesMatch = true;
				}
				break;
			}
		} else if (getBarcodeType(barcode2) == BarcodeType.EP) {
			switch (getBarcodeVersion(barcode2)) {
			case 2:
				barcodesMatch = getBarcodeVersion(barcode1) == Constants.eAv1;
				break;
			case 3:
				if (getBarcodeVersion(barcode1) == Constants.eAv2
						&& BarCodeUtils.barcodesMatchByRef(barcode1, barcode2)) {
					barcodesMatch = true;
				}
				break;
			case 4:
				if (getBarcodeVersion(barcode1) == Constants.eAv3
						&& BarCodeUtils.barcodesMatchByInvoiceNo(barcode1,
								barcode2)) {
					barcodesMatch = true;
				}
				break;
			}
		}

		return barcodesMatch;
	}

	private static boolean barcodesMatchByRef(String barcode1, String barcode2) {
		return readRefFromBarcode(barcode1).equals(readRefFromBarcode(barcode2));
	}

	private static boolean barcodesMatchByInvoiceNo(String barcode1,
			String barcode2) {
		return readInvoiceNoFromBarcode(barcode1).equals(readInvoiceNoFromBarcode(barcode2));
	}

	/**
	 * Get type of a given barcode.
	 * 
	 * @return the type of barcode that can be EA, EP or UNKNOWN
	 */
	public static BarcodeType getBarcodeType(String barcode)
			throws PhotoSdkException {
		// A null barcode is reported as UNKNOWN instead of failing, so barcodesMatch never reads a
		// version from a null barcode2.
		if (barcode == null) {
			return BarcodeType.UNKNOWN;
		} else if (barcode.startsWith(Constants.EA_BARCODE_START_VALUE)) {
			return BarcodeType.EA;
		} else if (barcode.startsWith(Constants.EP_BARCODE_START_VALUE)) {
			return BarcodeType.EP;
		}

		return BarcodeType.UNKNOWN;
	}

	/**
	 * Reads the single character at index 2, so "eP4..." gives 4. A shorter string throws
	 * StringIndexOutOfBoundsException, and a non-digit there throws NumberFormatException.
	 */
	public static Integer getBarcodeVersion(final String barcode) {
		// extract version of String
		return Integer.parseInt(String.valueOf(barcode
				.charAt(Constants.BARCODE_VERSION_INDEX)));
	}

	/**
	 * Versions 4, 3 and 2 must be exactly 89, 97 and 83 characters long, and any other version is
	 * rejected.
	 */
	public static boolean isEpLengthCorrect(String barcode) {
		if (getBarcodeVersion(barcode) == Constants.ePv4) {
			return barcode.length() == Constants.epV4Length;
		} else if (getBarcodeVersion(barcode) == Constants.ePv3) {
			return barcode.length() == Constants.epV3Length;
		} else if (getBarcodeVersion(barcode) == Constants.ePv2) {
			return barcode.length() == Constants.epV2Length;
		} else {
			return false;
		}
	}

	/**
	 * The page is the three characters at [80,83) for v4 or [84,87) for v3, and it must equal
	 * "001". Version 2 has no fixed page slice, so it only has to end with "001".
	 */
	public static boolean isEpPageNumberAllowed(String barcodeString) {
		if (getBarcodeVersion(barcodeString) == Constants.ePv4) {
			String pageNo = barcodeString.substring(
					Constants.BARCODEV4_PAGE_NUMBER_INDEX_START,
					Constants.BARCODEV4_PAGE_NUMBER_INDEX_END);

			return pageNo.equals(Constants.acceptedEpPageNo);
		} else if (getBarcodeVersion(barcodeString) == Constants.ePv3) {
			String pageNo = barcodeString.substring(
					Constants.BARCODEV3_PAGE_NUMBER_INDEX_START,
					Constants.BARCODEV3_PAGE_NUMBER_INDEX_END);

			return pageNo.equals(Constants.acceptedEpPageNo);
		} else if (getBarcodeVersion(barcodeString) == Constants.ePv2) {
			return barcodeString.endsWith(Constants.acceptedEpPageNo);
		} else {
			return false;
		}
	}

	public static boolean isKnownEaVersion(final String barcode) {
		return Constants.knownEaVersions.contains(getBarcodeVersion(barcode));
	}

	public static boolean isKnownEpVersion(final String barcode) {
		return Constants.knownEpVersions.contains(getBarcodeVersion(barcode));
	}

	/**
	 * Read the invoice number from a given barcode.
	 * 
	 * @return the read invoice number or and empty string if no invoice number
	 *         could be read from the barcode
	 */
	public static String readInvoiceNoFromBarcode(String barcode) {
		String invoiceNo = "";
		// Only eP v4, eP v3 and eA v3 carry an invoice number, and any other barcode gives the
		// empty string. The prefix is tested before the version is read, and a null barcode throws
		// on startsWith.
		if (barcode.startsWith(Constants.EP_BARCODE_START_VALUE)
				&& getBarcodeVersion(barcode).equals(Constants.ePv4)) {
			invoiceNo = barcode
					.substring(Constants.EPV4_INVOICE_NUMBER_INDEX_START,
							Constants.EPV4_INVOICE_NUMBER_INDEX_END);
		} else if (barcode.startsWith(Constants.EP_BARCODE_START_VALUE)
				&& getBarcodeVersion(barcode).equals(Constants.ePv3)) {
			invoiceNo = barcode
					.substring(Constants.EPV3_INVOICE_NUMBER_INDEX_START,
							Constants.EPV3_INVOICE_NUMBER_INDEX_END);
		} else if (barcode.startsWith(Constants.EA_BARCODE_START_VALUE)
				&& getBarcodeVersion(barcode).equals(Constants.eAv3)) {
			invoiceNo = barcode
					.substring(Constants.EAV3_INVOICE_NUMBER_INDEX_START,
							Constants.EAV3_INVOICE_NUMBER_INDEX_END);
		}

		return invoiceNo;
	}

	/**
	 * Read the reference number from a given barcode.
	 * 
	 * @return the read reference number or and empty string if no reference
	 *         number could be read from the barcode
	 */
	private static String readRefFromBarcode(String barcode) {
		String refNo = "";
		// Only eA v2 and eP v3 carry a reference number, and every other barcode gives the empty
		// string.
		if (barcode.startsWith(Constants.EA_BARCODE_START_VALUE)
				&& getBarcodeVersion(barcode).equals(Constants.eAv2)) {
			refNo = barcode.substring(Constants.EAV2_REF_NUMBER_INDEX_START,
					Constants.EAV2_REF_NUMBER_INDEX_END);
		} else if (barcode.startsWith(Constants.EP_BARCODE_START_VALUE)
				&& getBarcodeVersion(barcode).equals(Constants.ePv3)) {
			refNo = barcode.substring(Constants.EPV3_REF_NUMBER_INDEX_START,
					Constants.EPV3_REF_NUMBER_INDEX_END);
		}

		return refNo;
	}

}
