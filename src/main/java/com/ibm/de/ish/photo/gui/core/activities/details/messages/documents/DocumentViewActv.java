/*
 * Displays one supporting document as swipeable pages: an optional metadata page, followed by one
 * page per photo whose content comes from the SDK. The document comes from a JSON intent extra or
 * from the SupportingDocumentHolder singleton, which onDestroy clears. onCreate builds the
 * metadata page synchronously, collects the document's photo ids and requests their content in one
 * call. The success callback appends photo pages. Each change to the fragment list goes through
 * updatePager, which replaces the adapter and rebinds the numeric page indicator.
 */
package com.ibm.de.ish.photo.gui.core.activities.details.messages.documents;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.ibm.de.ish.photo.gui.core.AppResources;
import com.ibm.de.ish.photo.gui.core.activities.details.messages.documents.views.DocumentViewActvViews;
import com.ibm.de.ish.photo.gui.core.base.BaseCompactActivity;
import com.ibm.de.ish.photo.gui.core.base.ToolbarHelper;
import com.ibm.de.ish.photo.gui.core.common.adapters.FragmentListPagerAdapter;
import com.ibm.de.ish.photo.gui.core.error.ErrorHandler;
import com.ibm.de.ish.photo.gui.core.fragments.submission.MetadataFragment;
import com.ibm.de.ish.photo.gui.core.fragments.submission.PhotoFragment;
import com.ibm.de.ish.photo.gui.core.utils.GsonHolder;
import com.ibm.de.ish.photo.gui.core.utils.SupportingDocumentHolder;
import com.ibm.de.ish.photo.sdk.PhotoSDK;
import com.ibm.de.ish.photo.sdk.callbacks.PhotosCallback;
import com.ibm.de.ish.photo.sdk.callbacks.Response;
import com.ibm.de.ish.photo.sdk.error.PhotoSdkException;
import com.ibm.de.ish.photo.sdk.model.Barcode;
import com.ibm.de.ish.photo.sdk.model.Photo;
import com.ibm.de.ish.photo.sdk.network.bo.BoMetaInfo;
import com.ibm.de.ish.photo.sdk.network.bo.BoSupportingDocument;

import java.util.ArrayList;
import java.util.List;

public class DocumentViewActv extends BaseCompactActivity {
    private DocumentViewActvViews views;
    /**
     * Stays null when neither the JSON extra nor the holder provides a document.
     */
    private BoSupportingDocument document;
    private List<Fragment> fragments;

    /**
     * Replaced by the document's own list when that list is non-empty, after which both refer to
     * the same list object.
     */
    private List<BoMetaInfo> metaInfos;
    /**
     * Filled either from the barcode's metainfo list or with a single invoice-number entry built
     * in buildMetadataFragment.
     */
    private List<BoMetaInfo> barcodeMetaInfos;
    /**
     * All ids go to the SDK in a single getPhotosWithContent request.
     */
    private List<Integer> photoIds;
    private int submissionId;

    private int submissionInfoType;

    /**
     * Runs from the SDK success callback, which places the photo pages after the metadata page.
     * Photos without byte content are skipped, and the adapter is rebuilt once after the loop. For
     * example, a metadata page plus 3 photos, one of them empty, gives 3 pages. A null list leaves
     * the pager as it is.
     */
    private void addPhotoFragments(List<Photo> photos) {
        if (photos != null) {
            for (Photo photo : photos) {
                if (photo.getContentAsByte() != null) {
                    fragments.add(new PhotoFragment(photo.getContentAsByte()));
                }
            }
            updatePager();
        }
    }

    /**
     * initViews runs after this and replaces document with the holder's value when it holds one, so
     * a non-null holder value takes precedence over the JSON extra.
     */
    private void findViewStub() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String jsonString = extras.getString("EXTRA_SUPPORTING_DOC");

            if (!TextUtils.isEmpty(jsonString)) {
                 document = GsonHolder.getInstance().getGson().fromJson(jsonString,
                         BoSupportingDocument.class);
            }

            submissionId = extras.getInt("EXTRA_SUBMISSION_ID");
            submissionInfoType = extras.getInt("EXTRA_SUBMISSION_INFO_TYPE");
        }

    }

    private void initViews() {
        views = new DocumentViewActvViews(this);
        views.initItem();

        BoSupportingDocument heldDocument = SupportingDocumentHolder.getInstance().getDocument();
        if (heldDocument != null) {
            document = heldDocument;
        }

        // Creates empty lists so that later steps can add to them without null checks.
        fragments = new ArrayList<>();
        metaInfos = new ArrayList<>();
        barcodeMetaInfos = new ArrayList<>();
        photoIds = new ArrayList<>();
    }

    /**
     * Because this runs before collectPhotoIds, the metadata page, when it is added, is the first
     * entry in fragments. The pager is rebuilt even when no page was added.
     */
    private void buildMetadataFragment() {

        if (document != null) {
            if (document.getMetainfosList() != null && !document.getMetainfosList().isEmpty()) {
                metaInfos = document.getMetainfosList();
            }

            if (document != null && document.getBarcode() != null) {
                Barcode barcode = document.getBarcode();
                // Barcode metainfos take precedence; the invoice number is used only when the
                // barcode has no metainfos.
                if (barcode.getMetainfosList() != null && !barcode.getMetainfosList().isEmpty()) {
                    barcodeMetaInfos.addAll(barcode.getMetainfosList());
                } else if (!TextUtils.isEmpty(barcode.getInvoiceNumber())) {
                    BoMetaInfo invoiceNumber = new BoMetaInfo();

                    // The key is the lowercased label text and the description is the label
                    // itself, so both depend on the current string resources.
                    invoiceNumber.setKey(getString(AppResources.StringIds.nummer_label).toLowerCase());

                    invoiceNumber.setDescription(getString(AppResources.StringIds.nummer_label));

                    invoiceNumber.setValue(barcode.getInvoiceNumber());

                    barcodeMetaInfos.add(invoiceNumber);
                }
            }
        }


        // Any single condition is enough. For example, a document with no messages, no metainfo
        // list, no barcode and no key values still gets the page when submissionInfoType is 2. A
        // null document adds nothing.
        if (document != null && (document.hasMessages()
            || document.getMetainfosList() != null
            || hasBarcodeMetaInfos()
            || document.hasKeyValues()
            || submissionInfoType > 0)) {
            fragments.add(new MetadataFragment(document, metaInfos, barcodeMetaInfos,
                document.getKeyValueList(), submissionId, submissionInfoType));
        }

        updatePager();
    }

    /**
     * Java's && binds tighter than ||, so this is true when barcodeMetaInfos is non-empty, or when
     * the document has a barcode and a non-null document-level metainfo list.
     */
    private boolean hasBarcodeMetaInfos(){
        return (barcodeMetaInfos != null
            && !barcodeMetaInfos.isEmpty()
            || (document != null && document.getBarcode() != null &&
            document.getMetainfosList() != null));
    }

    /**
     * An empty id list makes no request. Failures go to ErrorHandler and leave the pager as it is.
     */
    private void fetchPhotos() {
        if (photoIds != null && !photoIds.isEmpty()) {
            PhotoSDK.getInstance().getPhotosWithContent(photoIds, new PhotosCallback() {
                @Override
                public void onFailure(PhotoSdkException exception) {
                    ErrorHandler.getInstance().handleSdkException(DocumentViewActv.this, exception);
                }

                @Override
                public void onSuccess(Response<List<Photo>> response) {
                    addPhotoFragments(response.getBody());
                }
            });
        }
    }

    /**
     * Unlike buildMetadataFragment, this also takes an empty metainfo list. Null photo entries are
     * skipped, and fetchPhotos then returns early if no ids were collected.
     */
    private void collectPhotoIds() {
        if (document != null) {
            if (document.getMetainfosList() != null) {
                metaInfos = document.getMetainfosList();
            }

            if (document != null && document.getPhotos() != null) {
                for (Photo photo : document.getPhotos()) {
                    if (photo != null) {
                        photoIds.add(photo.getId());
                    }

                }
            }
        }

        fetchPhotos();
    }

    /**
     * Guards against the asynchronous photo callback arriving after the activity is finishing or
     * destroyed. Each call builds a new adapter over the current list and rebinds the indicator to
     * it.
     */
    private void updatePager() {
        if (!isFinishing() && !isDestroyed()) {
            FragmentListPagerAdapter pagerAdapter =
                new FragmentListPagerAdapter(getSupportFragmentManager(), fragments);
            views.getViewPager().setAdapter(pagerAdapter);
            views.getPageIndicator().setViewPager(views.getViewPager());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentForActivity(AppResources.LayoutIds.document_view_actv);

        // The order sets the precedence and the page order: findViewStub reads the extra,
        // initViews then lets the holder override it, setupActionBar needs both views and
        // document, and the metadata page is built before photos are requested.
        findViewStub();
        initViews();
        setupActionBar();
        buildMetadataFragment();
        collectPhotoIds();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared holder so that a later launch uses its own intent extra instead of
        // this document.
        SupportingDocumentHolder.getInstance().setDocument(null);
    }

    public void setupActionBar() {
        setSupportActionBar(views.getToolbar());
        if (getSupportActionBar() != null) {
            ToolbarHelper.getInstance().init(this, views.getToolbar(), false);
            String title;
            // A document with a note gets the note title; otherwise it gets the generic documents
            // title.
            if (document.getNote() != null) {
                title = getString(AppResources.StringIds.note_toolbar_title);
            } else {
                title = getString(AppResources.StringIds.documents_view_toolbar_title);
            }
            ToolbarHelper.getInstance().setTitle(views.getToolbar(), title);

            // Toolbar: Left action button
            ToolbarHelper.getInstance().setLeftButtonVisibility(views.getToolbar(), View.VISIBLE);

            // Toolbar: Right action button
            ToolbarHelper.getInstance().hideRightActions(views.getToolbar(), View.INVISIBLE);
        }
    }

}
