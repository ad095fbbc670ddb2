package com.ibm.de.ish.photo.sdk.bridge.validation;

import com.ibm.de.ish.photo.sdk.database.BarcodeDao;
import com.ibm.de.ish.photo.sdk.database.PhotoGroupDao;
import com.ibm.de.ish.photo.sdk.database.SubmissionDao;
import com.ibm.de.ish.photo.sdk.bridge.BarcodeType;
import com.ibm.de.ish.photo.sdk.error.PhotoSdkException;
import com.ibm.de.ish.photo.sdk.model.Barcode;
import com.ibm.de.ish.photo.sdk.utils.BarCodeUtils;

import java.util.Iterator;

/**
 * Static checks run before data is stored. Any failure throws a PhotoSdkException, and returning
 * normally means the input passed.
 */
public class BarcodeValidator {
    /**
     * Validate submission id and photo group id, if they are valid then continue
     */
    public static void checkSubmissionAndPhotoGroup(int submissionId, int photoGroupId) {
        // -1 means that no submission was given, so only a real id is looked up.
        if (submissionId != -1 && !SubmissionDao.getInstance().exists(submissionId)) {
            throw PhotoSdkException.nonexistentSubmissionException();
        }

        if (photoGroupId != -1 && !PhotoGroupDao.getInstance().exists(photoGroupId)){
            throw PhotoSdkException.nonexistentPhotoGroupException();
        }

        // A photo group can only be added under a submission. A group id without a submission id
        // is rejected even if the group exists, but the existence checks above run first.
        if (submissionId == -1 && photoGroupId != -1) {
            throw PhotoSdkException.addPhotoGroupToNonexistentDocumentException();
        }
    }

    // Barcodes validation checks:
    // 1) If first scanned (or submission complete) ea -> if unknown version -> barcode unknown exception

    // 2) If first scanned ep -> if already scanned -> barcode already scanned exception
    // 3) If first scanned ep -> if page number not allowed -> barcode page number NOT allowed exception
    // 4) If first scanned ep -> if length incorrect -> barcode EP length incorrect exception
    // 4.1) If first scanned ep -> if unknown version -> barcode unknown exception

    // 5) If not first scanned -> determine type of latest barcode:
    // 6) If scanned ea -> latest barcode must be ep -> else Scan EP exception
    // 6.1) If scanned ea -> unknown ea version -> barcode unknown exception
    // 6.2) If scanned ea -> doesn't match latest barcode -> barcode mismatch

    // 7) If scanned ep -> latest barcode must be ea -> else Scan EA exception
    // 8) If scanned ep -> same checks as for a first scanned ep
    // 9) If scanned ep -> doesn't match latest barcode -> barcode mismatch

    /**
     * Core barcode validation function which implements all checks
     * @throws PhotoSdkException
     */
    public static void validateBarcode(int submissionId, String barcode) throws PhotoSdkException {

        // This type check comes first, so every later branch can treat a barcode that is not EA as
        // EP.
        if (BarCodeUtils.getBarcodeType(barcode) == BarcodeType.UNKNOWN) {
            throw PhotoSdkException.barcodeUnknownException();
        }
        // first scanned or submission already complete
        if (isSubmissionComplete(submissionId) || BarcodeDao.getInstance().getLatestBarcode(submissionId) == null) {
            // This branch is reached when the submission has no barcode yet or its latest barcode
            // is complete, so a new EA/EP pair starts here.
            if (BarCodeUtils.getBarcodeType(barcode) == BarcodeType.EA) {
                if (!BarCodeUtils.isKnownEaVersion(barcode)) {
                    throw PhotoSdkException.barcodeUnknownException();
                }
            } else {
                // The duplicate check looks at every barcode of the submission, not only the
                // latest one.
                if (isBarcodeAlreadyScanned(barcode, submissionId)) {
                    throw PhotoSdkException.barcodeAlreadyScannedException();
                }

                if (!BarCodeUtils.isEpPageNumberAllowed(barcode)) {
                    throw PhotoSdkException.barcodePageNoNotAllowedException();
                }

                if (!BarCodeUtils.isEpLengthCorrect(barcode)) {
                    throw PhotoSdkException.barcodeEpLengthIncorrectException();
                }

                if (!BarCodeUtils.isKnownEpVersion(barcode)) {
                    throw PhotoSdkException.barcodeUnknownException();
                }
            }
        } else {
            // not first scanned, there is already an entry for the submission
            if (BarCodeUtils.getBarcodeType(barcode) == BarcodeType.EA) {
                // check if latest barcode is EP
                if (BarCodeUtils.getBarcodeType(getBarcodeCode(submissionId)) != BarcodeType.EP) {
                    // EA and EP must alternate: a scanned EA must follow a latest barcode whose
                    // code is EP.
                    throw PhotoSdkException.scanEpException();
                } else {
                    // scanned barcode is EA, latest barcode is EP
                    // check if known EA version
                    if (!BarCodeUtils.isKnownEaVersion(barcode)) {
                        throw PhotoSdkException.barcodeUnknownException();
                    }

                    // The match is checked only after the EA's own version is accepted, so an
                    // unknown EA reports unknown rather than mismatch.
                    if (!BarCodeUtils.barcodesMatch(barcode, getBarcodeCode(submissionId))) {
                        throw PhotoSdkException.barcodeMismatchException();
                    }
                }
            } else {
                // scanned barcode is EP
                if (BarCodeUtils.getBarcodeType(getBarcodeCode(submissionId)) != BarcodeType.EA) {
                    // This mirrors the EA branch: an EP that continues a submission needs a latest
                    // code of type EA.
                    throw PhotoSdkException.scanEaException();
                } else {
                    // scanned barcode is EP, latest barcode is EA
                    if (isBarcodeAlreadyScanned(barcode, submissionId)) {
                        throw PhotoSdkException.barcodeAlreadyScannedException();
                    }

                    if (!BarCodeUtils.isEpPageNumberAllowed(barcode)) {
                        throw PhotoSdkException.barcodePageNoNotAllowedException();
                    }

                    if (!BarCodeUtils.isEpLengthCorrect(barcode)) {
                        throw PhotoSdkException.barcodeEpLengthIncorrectException();
                    }

                    if (!BarCodeUtils.isKnownEpVersion(barcode)) {
                        throw PhotoSdkException.barcodeUnknownException();
                    }

                    if (!BarCodeUtils.barcodesMatch(barcode, getBarcodeCode(submissionId))) {
                        throw PhotoSdkException.barcodeMismatchException();
                    }
                }
            }
        }
    }

    /**
     * Check if submission is done
     */
    private static boolean isSubmissionComplete(int submissionId) {
        // The submission counts as complete only when its latest barcode says so. No barcode at
        // all means not complete.
        return BarcodeDao.getInstance().getLatestBarcode(submissionId) != null
                && BarcodeDao.getInstance().getLatestBarcode(submissionId).isComplete();
    }

    /**
     * Check if barcode is already scanned for the submission
     */
    private static boolean isBarcodeAlreadyScanned(String epCode, int submissionId) {
        // The scanned code is compared only with stored EP codes. Null EP codes are skipped, and
        // an empty list gives false.
        if (!BarcodeDao.getInstance().getBarcodesBySubmissionId(submissionId).isEmpty()) {
            Iterator<Barcode> iterator = BarcodeDao.getInstance().getBarcodesBySubmissionId(submissionId).iterator();
            while (iterator.hasNext()) {
                Barcode barcode = iterator.next();
                if (barcode.getEpCode() != null && barcode.getEpCode().equals(epCode)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Get EA code or else EP code of the latest barcode
     */
    private static String getBarcodeCode(int submissionId) {
        // The EA code wins over the EP code, and null or empty strings count as absent. Returns
        // null when there is no latest barcode or neither code is set.
        if (BarcodeDao.getInstance().getLatestBarcode(submissionId) != null) {
            if(BarcodeDao.getInstance().getLatestBarcode(submissionId).getEaCode() != null
                    && !(BarcodeDao.getInstance().getLatestBarcode(submissionId).getEaCode().isEmpty())) {
                return BarcodeDao.getInstance().getLatestBarcode(submissionId).getEaCode();
            }

            if (BarcodeDao.getInstance().getLatestBarcode(submissionId).getEpCode() != null
                    && !(BarcodeDao.getInstance().getLatestBarcode(submissionId).getEpCode().isEmpty())) {
                return BarcodeDao.getInstance().getLatestBarcode(submissionId).getEpCode();
            }
        }
        return null;
    }
}
