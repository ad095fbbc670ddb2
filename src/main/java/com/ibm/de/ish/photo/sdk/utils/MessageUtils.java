/*
 * Turns a photo group or a supporting document into a flat list of (reference type, identifier)
 * pairs, using the REFERENCE_TYPE codes from Constants. Both methods return an empty list for null
 * input rather than null. Neither removes duplicates, so the same item id can appear several
 * times.
 */
package com.ibm.de.ish.photo.sdk.utils;

import com.ibm.de.ish.photo.sdk.database.PhotoGroupDao;
import com.ibm.de.ish.photo.sdk.model.Photo;
import com.ibm.de.ish.photo.sdk.model.PhotoGroup;
import com.ibm.de.ish.photo.sdk.network.bo.BoSupportingDocument;

import java.util.ArrayList;
import java.util.List;

public class MessageUtils {

	/**
	 * Returns a List of {@link MessageContextPair}s for a given photo group:
	 * the item id of the group and the parts of its not restructured photos.
	 */
	public static List<MessageContextPair> getMessageContextPairsForPhotoGroup(
			final PhotoGroup photoGroup) {
		List<MessageContextPair> messageContextPairs = new ArrayList<MessageContextPair>();

		if (photoGroup != null) {
			List<String> itemIds = new ArrayList<String>();

			itemIds.add(photoGroup.getItemID());

			// The group's own item id always comes first, followed by one partID pair per photo in
			// list order.
			messageContextPairs.add(new MessageContextPair(
					Constants.REFERENCE_TYPE_itemID, photoGroup.getItemID()));

			for (Photo photo : photoGroup.getPhotos()) {
				// Null photos and restructured photos add nothing to the list.
				if (photo != null && !photo.getIsRestructured()) {
					String partId = photo.getPartID();
					messageContextPairs.add(new MessageContextPair(
							Constants.REFERENCE_TYPE_partID, partId));

					itemIds.add(partId);
				}
			}
		}

		return messageContextPairs;
	}

	/**
	 * Returns a List of {@link MessageContextPair}s for a given
	 * {@link BoSupportingDocument}.
	 */
	public static List<MessageContextPair> getMessageContextPairsForSupportingDocument(
			final BoSupportingDocument supportingDocument) {
		List<MessageContextPair> messageContextPairs = new ArrayList<MessageContextPair>();

		// The order is fixed: the document's server id, then the barcode item id, then pairs for
		// each photo, then the note item id. The barcode and note pairs are added only when
		// present.
		if (supportingDocument != null) {
			/* supporting document */
			messageContextPairs
					.add(new MessageContextPair(
							Constants.REFERENCE_TYPE_supportingDocumentID,
							String.valueOf(supportingDocument.getServerID())));

			/* barcode */
			if (supportingDocument.getBarcode() != null) {
				messageContextPairs
						.add(new MessageContextPair(
								Constants.REFERENCE_TYPE_itemID,
								supportingDocument.getBarcode().getItemID()));
			}

			/* photos */
			if (supportingDocument.getPhotos() != null) {
				// Each non-null photo adds its partID, then its server id as a page reference. It
				// also adds its group's item id when PhotoGroupDao finds the group, so one photo
				// yields two or three pairs. Two photos of the same group therefore add that item
				// id twice.
				for (Photo photo : supportingDocument.getPhotos()) {
					if (photo != null) {
						/* photo part */
						messageContextPairs.add(new MessageContextPair(
								Constants.REFERENCE_TYPE_partID, photo
										.getPartID()));

						/* page */
						messageContextPairs.add(new MessageContextPair(
								Constants.REFERENCE_TYPE_pageID, photo
										.getServerID()));

						/* photo group */
						final PhotoGroup photoGroup = PhotoGroupDao
								.getInstance().getPhotoGroupById(
										photo.getPhotoGroupID());
						if (photoGroup != null) {
							messageContextPairs.add(new MessageContextPair(
									Constants.REFERENCE_TYPE_itemID,
									photoGroup.getItemID()));
						}
					}
				}
			}

			/* note */
			if (supportingDocument.getNote() != null) {
				messageContextPairs
						.add(new MessageContextPair(
								Constants.REFERENCE_TYPE_itemID,
								supportingDocument.getNote().getItemID()));
			}
		}

		return messageContextPairs;
	}

	/**
	 * Holds a type code and an identifier, both set once in the constructor with no setters. The
	 * constructor takes the type first, then the identifier.
	 */
	public static class MessageContextPair {

		private String contextIdentifier;
		private int contextIdentifierType;

		public MessageContextPair(final int contextIdentifierType,
				final String contextIdentifier) {
			this.contextIdentifier = contextIdentifier;
			this.contextIdentifierType = contextIdentifierType;
		}

		public String getContextIdentifier() {
			return this.contextIdentifier;
		}

		public int getContextIdentifierType() {
			return this.contextIdentifierType;
		}
	}
}
