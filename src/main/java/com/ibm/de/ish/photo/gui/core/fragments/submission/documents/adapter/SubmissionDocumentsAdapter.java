/*
 * Adapts a list of folders into a two-level expandable list where each folder is a group and its
 * supporting documents are the children. For each row, getGroupView and getChildView reuse a
 * recycled view through a holder kept in the view tag, then rebind it. Child binding runs in a
 * fixed order: the unread indicator and title, high-importance metadata, document content (barcode
 * or key-value metadata, up to three thumbnails plus an ellipsis, a note), orphan styling, and
 * finally a click listener that opens the document screen. The instance state shared across rows
 * is the DecimalFormat created at the start of each child bind, the memoExpanded flag used by
 * every note row, and the note callback, which setSubmissionNoteCallback has to supply before a
 * memo is toggled.
 */
package com.ibm.de.ish.photo.gui.core.fragments.submission.documents.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ibm.de.ish.photo.gui.core.AppResources;
import com.ibm.de.ish.photo.gui.core.activities.details.messages.documents.DocumentViewActv;
import com.ibm.de.ish.photo.gui.core.fragments.submission.documents.ISubmissionNoteCallback;
import com.ibm.de.ish.photo.gui.core.fragments.submission.documents.model.ChildDocHolder;
import com.ibm.de.ish.photo.gui.core.fragments.submission.documents.model.GroupHolder;
import com.ibm.de.ish.photo.gui.core.utils.DateFormatUtils;
import com.ibm.de.ish.photo.gui.core.utils.ResourceStrings;
import com.ibm.de.ish.photo.gui.core.utils.SupportingDocumentHolder;
import com.ibm.de.ish.photo.gui.core.utils.expandableText.ExpandListener;
import com.ibm.de.ish.photo.gui.core.utils.expandableText.ExpandableTextHelper;
import com.ibm.de.ish.photo.sdk.model.Barcode;
import com.ibm.de.ish.photo.sdk.model.KeyValue;
import com.ibm.de.ish.photo.sdk.model.Note;
import com.ibm.de.ish.photo.sdk.model.Photo;
import com.ibm.de.ish.photo.sdk.network.bo.BoFolder;
import com.ibm.de.ish.photo.sdk.network.bo.BoMetaInfo;
import com.ibm.de.ish.photo.sdk.network.bo.BoSupportingDocument;
import com.ibm.de.ish.photo.sdk.utils.StrUtils;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Row positions serve as IDs here, and hasStableIds reports false, so the list can't match rows by
 * ID across data changes.
 */
public class SubmissionDocumentsAdapter extends BaseExpandableListAdapter {

    /**
     * Backs both levels of the list, and updateAdapter replaces it. Every folder must return a
     * non-null supporting-document list, because getChildrenCount calls size on it directly.
     */
    private List<BoFolder> groups;
    private LayoutInflater inflater;
    private Activity activity;
    /**
     * This field and infoType are never read for display; the click listener only forwards them as
     * intent extras to DocumentViewActv.
     */
    private int submissionId;
    private int infoType;
    /**
     * Called from inside the note expand listener, so it has to be set before any memo is toggled.
     */
    private ISubmissionNoteCallback submissionNoteCallback;
    /**
     * One flag shared by all note rows; it starts true, so every memo opens expanded until a user
     * toggles one, and the rows bound after that take the new state.
     */
    private boolean memoExpanded=  true;
    /**
     * Rebuilt at the start of every bindChild, and the amount formatting in addSupportMetadata and
     * addBarcodeMetadata depends on it being set first.
     */
    private DecimalFormat decimalFormat;
    /**
     * Keeps the folder list by reference and gets the inflater from the activity's system
     * services, so rows are inflated with the activity's context.
     */
    public SubmissionDocumentsAdapter(Activity activity, List<BoFolder> groups, int submissionId, int infoType) {
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.activity = activity;
        this.groups = groups;
        this.submissionId = submissionId;
        this.infoType = infoType;

    }

    @Override
    public Object getChild(int groupPosition, int childPosition)
    {
        // Looks up the document by folder index and then child index; an out-of-range position
        // throws from List.get.
        return groups.get(groupPosition).getSupportingDocuments().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        // Child IDs are just the index within the folder, so the same IDs repeat in every folder.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, final boolean isLastChild, View convertView, ViewGroup parent)
    {
        final ChildDocHolder holder;
        // A recycled view without a tag is treated like a missing one and inflated fresh, so the
        // cast in the else branch only runs on views that this adapter tagged.
        if(convertView == null || convertView.getTag() == null ) {
            convertView = inflater.inflate(AppResources.LayoutIds.submission_doc_child_item, null);
            holder = new ChildDocHolder();
            findChildViews(convertView, holder);
            convertView.setTag(holder);
        } else {
            holder = (ChildDocHolder) convertView.getTag();
        }

        // Binding runs on every call because a recycled view still shows the previous row's
        // content until it is rebound.
        bindChild(groupPosition, childPosition, holder, convertView);

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition)
    {
        return groups.get(groupPosition).getSupportingDocuments().size();
    }

    @Override
    public Object getGroup(int groupPosition)
    {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount()
    {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition)
    {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
    {
        final GroupHolder holder;
        if(convertView == null || convertView.getTag() == null ) {
            // Inflating with a null parent means layout params from the XML root are not resolved
            // against the list.
            convertView = inflater.inflate(AppResources.LayoutIds.submission_doc_group_item, null);
            holder = new GroupHolder();
            findGroupViews(convertView, holder);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }
        // The group is bound before the arrow, and the arrow and divider are updated on every
        // call, reused views included.
        bindGroup(groupPosition, holder);
        updateGroupArrow(isExpanded, holder);

        return convertView;
    }

    @Override
    public boolean hasStableIds()
    {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        // Children report as selectable, but the document click is handled by the listener set on
        // the holder's parent view in bindClickListener.
        return true;
    }

    /**
     * Only folders flagged isRestructured show a title and folder metadata; for all other folders
     * both containers are set to GONE, so the header keeps just what sits outside them.
     */
    private void bindGroup(final int groupPosition, GroupHolder holder) {
        if(holder != null) {
            final BoFolder baseObj = (BoFolder) getGroup(groupPosition);
            if (baseObj.isRestructured) {
                BoFolder group = baseObj;
                holder.getTitle().setText(group.getName());
                holder.getContainerGroup().setVisibility(View.VISIBLE);
                holder.getContainerFolderMetadata().setVisibility(View.VISIBLE);
                // This may hide the metadata container again right after it was made visible, if
                // the folder has no meta infos.
                bindFolderMetadata(holder, group);
            } else {
                holder.getContainerGroup().setVisibility(View.GONE);
                holder.getContainerFolderMetadata().setVisibility(View.GONE);
            }
        }
    }

    /**
     * The order of calls matters. addSupportMetadata fills the support container first so that
     * addBarcodeMetadata can check its child count before adding a divider. bindDocumentContent
     * fills the photo container before applyOrphanStyle reads its child count. The listener is
     * attached last, capturing the current document.
     */
    private void bindChild(final int groupPosition, final int childPosition, ChildDocHolder holder, View root) {
        // The pattern gives exactly two decimals, so 12.5 formats as "12.50".
        decimalFormat = new DecimalFormat("0.00");
        if(holder != null) {
            final BoSupportingDocument supportDoc = ((BoFolder)getGroup(groupPosition)).getSupportingDocuments().get(childPosition);
            if(supportDoc != null) {

                // indicator
                if (supportDoc.hasUnreadMessages()) {
                    holder.indicator.setVisibility(View.VISIBLE);
                } else {
                    holder.indicator.setVisibility(View.GONE);
                }

                // A document that carries a note gets a fixed memo title instead of its own name.
                if (supportDoc.getNote() != null) {
                    holder.title.setText(activity.getString(AppResources.StringIds.note_submission_filled_memo_row_message));
                } else {
                    holder.title.setText(supportDoc.getName());
                }
                // metadata with highImportance
                addSupportMetadata(supportDoc, holder);

                bindDocumentContent(supportDoc, holder);

                applyOrphanStyle(supportDoc, root, holder);


                bindClickListener(holder,supportDoc);

            }
        }
    }

    /**
     * Each of the three flags controls the visibility of one container, so containers left empty
     * in this bind end up GONE.
     */
    private void bindDocumentContent(BoSupportingDocument supportDoc, ChildDocHolder holder) {
        boolean hasBarcodeMetadata = false;
        boolean hasPhotos = false;
        boolean hasNote = false;

        // The three containers are cleared on every bind, whatever the document holds.
        // The key-value branch clears just the metadata container itself. Containers that are not
        // refilled are hidden by the visibility flags below.
        holder.containerPhotos.removeAllViews();
        holder.containerMetadata.removeAllViews();
        holder.containerNote.removeAllViews();
        // The barcode, photo and note branch applies when any of the three is present (photos only
        // count when the list is non-empty); only if none is present does the key-value list get a
        // chance.
        if(supportDoc != null && (supportDoc.getBarcode() != null || (supportDoc.getPhotos() != null && supportDoc.getPhotos().size() > 0) || supportDoc.getNote() != null)) {

            // barcode metadata
            if(supportDoc.getBarcode() != null) {
                // The third argument is true whenever the photo list exists, even if it is empty,
                // and that routes the barcode cells into the support metadata container instead of
                // containerMetadata.
                addBarcodeMetadata(supportDoc.getBarcode(), holder, supportDoc.getPhotos() != null);
                hasBarcodeMetadata = true;
            }

            // photos
            if(supportDoc.getPhotos() != null) {
                for(Photo photo : supportDoc.getPhotos()) {
                    addPhotoThumbnail(photo, holder);
                    // The flag is set inside the loop, so an existing but empty photo list leaves
                    // it false and the photo container hidden.
                    hasPhotos = true;
                }
            }

            // note
            if(supportDoc.getNote() != null) {
                addNoteView(supportDoc.getNote(), holder);
                hasNote = true;

            }

        } else if(supportDoc.getKeyValueList() != null && !supportDoc.getKeyValueList().isEmpty()) {
            addKeyValueMetadata(supportDoc.getKeyValueList(), holder);
            // The key-value path reuses the barcode flag because it also fills containerMetadata.
            hasBarcodeMetadata = true;
        }
        if(hasBarcodeMetadata) {
            holder.containerMetadata.setVisibility(View.VISIBLE);
        } else {
            holder.containerMetadata.setVisibility(View.GONE);
        }

        if(hasPhotos) {
            holder.containerPhotos.setVisibility(View.VISIBLE);
        } else {
            holder.containerPhotos.setVisibility(View.GONE);
        }

        if(hasNote) {
            holder.containerNote.setVisibility(View.VISIBLE);
        } else {
            holder.containerNote.setVisibility(View.GONE);
        }
    }

    /**
     * An expanded group gets the down arrow and loses its divider; a collapsed group gets the
     * disclosure icon and shows the divider.
     */
    private void updateGroupArrow(boolean isExpanded, GroupHolder holder) {
        if (isExpanded) {
            holder.getArrow().setImageResource(AppResources.DrawableIds.btn_arrow_down);
            holder.getDivider().setVisibility(View.GONE);
        } else {
            holder.getArrow().setImageResource(AppResources.DrawableIds.table_disclosure);
            holder.getDivider().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Must run after bindDocumentContent, because the orphan branch decides between the photo
     * arrow and the metadata arrow from what is already in the photo container.
     */
    private void applyOrphanStyle(BoSupportingDocument doc, View parent, ChildDocHolder holder) {

        // style
        if(doc != null) {
            if (!doc.isOrphan) {
                parent.setBackgroundColor(activity.getResources()
                        .getColor(AppResources.ColorIds.submission_docs_unorfan_child_bg));
                holder.getContainerPhotoArrow().setVisibility(View.GONE);
                holder.getContainerMetadataArrow().setVisibility(View.GONE);
            } else  {
               parent.setBackgroundColor(activity.getResources()
                        .getColor(AppResources.ColorIds.submission_docs_orfan_child_bg));
                // The photo arrow takes precedence: if any thumbnail or ellipsis was added, the
                // metadata arrow stays hidden even when barcode meta infos exist.
                if(holder.getContainerPhotos().getChildCount() > 0) {
                    holder.getContainerPhotoArrow().setVisibility(View.VISIBLE);
                    holder.getContainerMetadataArrow().setVisibility(View.GONE);
                } else {
                    holder.getContainerPhotoArrow().setVisibility(View.GONE);
                    holder.getContainerMetadataArrow().setVisibility(View.GONE);

                    // With no barcode, both arrows stay GONE as set just above.
                    if(doc.getBarcode() != null) {
                        List<BoMetaInfo> infoList = doc.getBarcode().getMetainfosList();
                        if(infoList != null && !infoList.isEmpty()) {
                            holder.getContainerMetadataArrow().setVisibility(View.VISIBLE);
                        } else {
                            holder.getContainerMetadataArrow().setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    }

    /**
     * A new listener replaces the old one on every bind, so a recycled row always opens the
     * document it shows now.
     */
    private  void bindClickListener(final ChildDocHolder holder, final BoSupportingDocument doc) {

        holder.getParent().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Non-orphan documents always open. The document is handed over through the
                // SupportingDocumentHolder singleton, and the intent carries only the submission
                // id and info type.
                if(!doc.isOrphan) {
                    SupportingDocumentHolder.getInstance().setDocument(doc);
                    Intent intent = new Intent(activity, DocumentViewActv.class);
                    intent.putExtra("EXTRA_SUBMISSION_ID", submissionId);
                    intent.putExtra("EXTRA_SUBMISSION_INFO_TYPE", infoType);
                    activity.startActivity(intent);
                   // An enter animation of 0 means no animation for the new screen, while the
                   // current one exits with the slide-left animation.
                   activity.overridePendingTransition(0, AppResources.AnimIds.activity_slide_left);
                } else {
                    // An orphan opens only if there is something to show: photos, document meta
                    // infos, messages, cells already in the metadata container, or barcode meta
                    // infos. Otherwise the click does nothing.
                    if((doc.getPhotos() != null && !doc.getPhotos().isEmpty()) ||
                            (doc.getMetainfosList() != null && !doc.getMetainfosList().isEmpty()) || doc.hasMessages() || holder.getContainerMetadata().getChildCount() > 0 ||
                            (doc.getBarcode() != null && doc.getBarcode().getMetainfosList() != null && !doc.getBarcode().getMetainfosList().isEmpty())) {

                        SupportingDocumentHolder.getInstance().setDocument(doc);
                        Intent intent = new Intent(activity, DocumentViewActv.class);
                        intent.putExtra("EXTRA_SUBMISSION_ID", submissionId);
                        intent.putExtra("EXTRA_SUBMISSION_INFO_TYPE", infoType);
                        activity.startActivity(intent);
                        activity.overridePendingTransition(0, AppResources.AnimIds.activity_slide_left);
                    }
                }
            }
        });
    }

    /**
     * Runs once per newly inflated group view; after that the tagged holder saves repeated
     * findViewById calls.
     */
    private void findGroupViews(View convertView, GroupHolder holder) {
        if(convertView != null && holder != null) {
            holder.title = convertView.findViewById(AppResources.ViewIds.title);
            holder.arrow = convertView.findViewById(AppResources.ViewIds.arrow);
            holder.containerGroup = convertView.findViewById(AppResources.ViewIds.container_group);
            holder.containerFolderMetadata = convertView.findViewById(AppResources.ViewIds.container_folder_metadata);
            holder.divider = convertView.findViewById(AppResources.ViewIds.group_line);
        }
    }

    /**
     * Called only for fresh inflations; the child binding code reads all nine references without
     * checking for null.
     */
    private void findChildViews(View convertView, ChildDocHolder holder) {
        if(convertView != null && holder != null) {
            holder.indicator = convertView.findViewById(AppResources.ViewIds.indicator);
            holder.title = convertView.findViewById(AppResources.ViewIds.title);
            holder.containerSupportMetadata = convertView.findViewById(AppResources.ViewIds.container_support_metadata);
            holder.containerPhotos = convertView.findViewById(AppResources.ViewIds.container_photos);
            holder.containerMetadata = convertView.findViewById(AppResources.ViewIds.container_metadata);
            holder.containerNote = convertView.findViewById(AppResources.ViewIds.container_note);
            holder.parent = convertView.findViewById(AppResources.ViewIds.parent);
            holder.containerPhotoArrow = convertView.findViewById(AppResources.ViewIds.container_photo_arrow);
            holder.containerMetadataArrow = convertView.findViewById(AppResources.ViewIds.container_metadata_arrow);
        }

    }

    /**
     * The container is cleared first because a recycled header still holds the cells of the folder
     * it showed before.
     */
    private void bindFolderMetadata(GroupHolder holder, BoFolder bo) {
        holder.getContainerFolderMetadata().removeAllViews();
        if(bo != null && bo.getMetainfosList() != null && !bo.getMetainfosList().isEmpty()) {
            holder.getContainerFolderMetadata().setVisibility(View.VISIBLE);
            for (BoMetaInfo metaInfo : bo.getMetainfosList()) {
                View cell = activity.getLayoutInflater().inflate(AppResources.LayoutIds.submission_doc_metadata_item, null);
                TextView key = cell.findViewById(AppResources.ViewIds.key);
                TextView value = cell.findViewById(AppResources.ViewIds.value);
                key.setText(metaInfo.getDescription());
                value.setText(metaInfo.getValue());

                // Cells whose value is empty are dropped, but the container stays VISIBLE even if
                // every cell was dropped.
                if(!TextUtils.isEmpty(value.getText().toString())) {
                    holder.getContainerFolderMetadata().addView(cell);
                }
            }
        } else {
            holder.getContainerFolderMetadata().setVisibility(View.GONE);
        }

    }

    /**
     * Entries that are null or have an empty key are skipped. The label comes from a string
     * resource looked up by the key's name, not from the key text itself.
     */
    private void addKeyValueMetadata(List<KeyValue> keyValueList, ChildDocHolder holder) {
        if(keyValueList != null && !keyValueList.isEmpty()) {

            holder.containerMetadata.removeAllViews();

            for (KeyValue keyValue : keyValueList) {
                if(keyValue != null && !StrUtils.isNullOrEmpty(keyValue.getKey())) {
                    View cell = activity.getLayoutInflater().inflate(AppResources.LayoutIds.submission_doc_metadata_item, null);
                    TextView key = cell.findViewById(AppResources.ViewIds.key);
                    TextView value = cell.findViewById(AppResources.ViewIds.value);

                    key.setText(ResourceStrings.getInstance(activity).getStringByName(keyValue.getKey()));
                    value.setText(keyValue.getValue());

                    // Only the startTS and endTS values are reparsed, from an ISO-like pattern
                    // with a zone offset to day.month.two-digit-year and hours:minutes; all other
                    // values are shown as given.
                    if(keyValue.getKey().equals("startTS")) {
                        value.setText(DateFormatUtils.getInstance().reformatDate(keyValue.getValue(), "yyyy-MM-dd'T'HH:mmZ", "dd.MM.yy HH:mm") );
                    }
                    if(keyValue.getKey().equals("endTS")) {
                        value.setText(DateFormatUtils.getInstance().reformatDate(keyValue.getValue(), "yyyy-MM-dd'T'HH:mmZ", "dd.MM.yy HH:mm") );
                    }
                    holder.containerMetadata.addView(cell);
                }
            }
        }
    }
    /**
     * The divider is 1dp high with 5dp of margin above and below, converted to pixels with the
     * screen density; at density 2.0 that is 2px high with 10px margins. The height of 1 passed to
     * the constructor is overwritten.
     */
    private void addSupportDivider(ChildDocHolder holder) {
        View divider = new View(activity);
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
        dividerParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        dividerParams.height = (int) (1 * activity.getResources().getDisplayMetrics().density);
        dividerParams.bottomMargin = (int) (5 * activity.getResources().getDisplayMetrics().density);
        dividerParams.topMargin = (int) (5 * activity.getResources().getDisplayMetrics().density);
        divider.setLayoutParams(dividerParams);
        divider.setBackgroundColor(activity.getResources().getColor(AppResources.ColorIds.general_horizontal_line_delimiter_gray));
        holder.containerSupportMetadata.addView(divider);

    }

    /**
     * Same divider as addSupportDivider, but it goes into containerMetadata, the container used
     * when the barcode document has no photo list.
     */
    private void addMetadataDivider(ChildDocHolder holder) {
        View divider = new View(activity);
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
        dividerParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        dividerParams.height = (int) (1 * activity.getResources().getDisplayMetrics().density);
        dividerParams.bottomMargin = (int) (5 * activity.getResources().getDisplayMetrics().density);
        dividerParams.topMargin = (int) (5 * activity.getResources().getDisplayMetrics().density);
        divider.setLayoutParams(dividerParams);
        divider.setBackgroundColor(activity.getResources().getColor(AppResources.ColorIds.general_horizontal_line_delimiter_gray));
        holder.containerMetadata.addView(divider);

    }

    /**
     * Shows only meta infos flagged high importance, and drops any cell whose formatted value is
     * empty. It uses decimalFormat, so it relies on bindChild having created it.
     */
    public void addSupportMetadata(BoSupportingDocument bo, ChildDocHolder holder) {
        if(bo != null && holder != null) {
            List<BoMetaInfo> metaInfoList = bo.getMetainfosList();
            holder.containerSupportMetadata.removeAllViews();
            if(metaInfoList != null && !metaInfoList.isEmpty()) {
                for (BoMetaInfo info : metaInfoList) {
                    if(info.isHighImportance()) {
                        View cell = activity.getLayoutInflater().inflate(AppResources.LayoutIds.submission_doc_metadata_item, null);
                        TextView key = cell.findViewById(AppResources.ViewIds.key);
                        TextView value = cell.findViewById(AppResources.ViewIds.value);
                        key.setText(info.getDescription());

                        if(info.isTextType()) {
                            value.setText(info.getValue());
                        } else if(info.isNumberType()) {
                            value.setText(info.getValue());
                        } else if(info.isDateType()) {
                            // The date value is converted to day.month.four-digit-year display
                            // form through DateFormatUtils.
                            value.setText(DateFormatUtils.getInstance().reformatDate(info.getValue(), "yyy-MM-dd", "dd.MM.yyyy"));
                        } else if(info.isAmountType()) {
                            // The value is parsed as a double, formatted to two decimals, given a
                            // comma decimal separator and a trailing euro sign, so "1234.5"
                            // becomes "1234,50 €". A non-numeric value makes Double.parseDouble
                            // throw NumberFormatException, and nothing here catches it.
                            value.setText(decimalFormat.format(Double.parseDouble(info.getValue())).replace(".", ",") + " \u20ac");
                        } else {
                            value.setText(info.getValue());
                        }

                        if(!TextUtils.isEmpty(value.getText().toString())) {
                            holder.containerSupportMetadata.addView(cell);
                        }
                    }
                }
            }
        }

    }

    /**
     * hasPhotos selects the target container. A divider is added only if that container already
     * holds views, which separates these cells from the ones added before. Unlike
     * addSupportMetadata, this method keeps cells with empty values.
     */
    private void addBarcodeMetadata(Barcode barcode, ChildDocHolder holder, boolean hasPhotos) {
        if(barcode != null) {
            List<BoMetaInfo> metaInfoList = barcode.getMetainfosList();

            if(metaInfoList != null && !metaInfoList.isEmpty()) {

                if(hasPhotos) {
                    if(holder.containerSupportMetadata.getChildCount() != 0) {
                        addSupportDivider(holder);
                    }
                } else {
                    if(holder.containerMetadata.getChildCount() != 0) {
                        addMetadataDivider(holder);
                    }
                }
                for (BoMetaInfo info : metaInfoList) {
                    if(info.isHighImportance()) {
                    View cell = activity.getLayoutInflater().inflate(AppResources.LayoutIds.submission_doc_metadata_item, null);
                        TextView key = cell.findViewById(AppResources.ViewIds.key);
                        TextView value = cell.findViewById(AppResources.ViewIds.value);
                        key.setText(info.getDescription());

                        if(info.isTextType()) {
                            value.setText(info.getValue());
                        } else if(info.isNumberType()) {
                            value.setText(info.getValue());
                        } else if(info.isDateType()) {
                            value.setText(DateFormatUtils.getInstance().reformatDate(info.getValue(), "yyy-MM-dd", "dd.MM.yyyy"));
                        } else if(info.isAmountType()) {
                            value.setText(decimalFormat.format(Double.parseDouble(info.getValue())).replace(".", ",") + " \u20ac");
                        } else {
                            value.setText(info.getValue());
                        }

                        if(hasPhotos) {
                            holder.containerSupportMetadata.addView(cell);
                        } else {
                            holder.containerMetadata.addView(cell);
                        }
                    }
                }
            } else {
                // With no barcode meta infos, a single number cell is inserted at index 0 of the
                // support container, above the high-importance cells, whatever hasPhotos says.
                if(!TextUtils.isEmpty(barcode.getInvoiceNumber())) {
                    View cell = activity.getLayoutInflater().inflate(AppResources.LayoutIds.submission_doc_metadata_item, null);
                    TextView key = cell.findViewById(AppResources.ViewIds.key);
                    TextView value = cell.findViewById(AppResources.ViewIds.value);
                    key.setText(activity.getString(AppResources.StringIds.nummer_label));
                    value.setText(barcode.getInvoiceNumber());
                    holder.containerSupportMetadata.addView(cell, 0);
                }
            }
        }
    }

    /**
     * Relies on the photo container having been cleared for this bind. The first three photos
     * become thumbnails, the fourth adds one "..." entry, and any later photos are ignored; with
     * five photos the child counts go 0, 1, 2 (images), then 3 (ellipsis), and the fifth call sees
     * 4 and adds nothing.
     */
    private void addPhotoThumbnail(Photo photo, ChildDocHolder holder) {
        if(photo != null && holder != null) {
            View cell = activity.getLayoutInflater().inflate(AppResources.LayoutIds.submission_doc_photo_item, null);
            ImageView img = cell.findViewById(AppResources.ViewIds.image);

            if(holder.getContainerPhotos().getChildCount() < 4) {
                if(holder.getContainerPhotos().getChildCount() < 3) {
                    img.setImageBitmap(photo.getThumbnail());
                    holder.containerPhotos.addView(cell);
                } else {
                    TextView threeDots = new TextView(activity);
                    threeDots.setText("...");
                    // setTextSize with a single argument uses scaled pixels (sp).
                    threeDots.setTextSize(25);
                    threeDots.setTextColor(activity.getResources().getColor(AppResources.ColorIds.general_text_color));
                    holder.containerPhotos.addView(threeDots);
                }
            }
        }
    }

    /**
     * The memo starts in the shared memoExpanded state. Toggling it records the new state in that
     * field, so later binds keep it, and asks the callback to scroll the list to the bottom.
     */
    private void addNoteView(Note note, ChildDocHolder holder) {
        if(note != null && holder != null) {
            View cell = activity.getLayoutInflater().inflate(AppResources.LayoutIds.submission_doc_note_item, null);
            TextView memo = cell.findViewById(AppResources.ViewIds.text_submission_doc_note_memo);
            memo.setText(note.getMemo());
            final ExpandableTextHelper helper = new ExpandableTextHelper(memo, note.getMemo());
            helper.setExpandListener(new ExpandListener() {
                @Override
                public void onExpandChanged(boolean expanded) {
                    helper.setExpanded(expanded);
                    memoExpanded = expanded;
                    submissionNoteCallback.scrollToBottom();
                }
            });
            helper.setExpanded(memoExpanded);
            helper.attach();

            holder.containerNote.addView(cell);
        }
    }

    public void setSubmissionNoteCallback(ISubmissionNoteCallback submissionNoteCallback) {
        this.submissionNoteCallback = submissionNoteCallback;
    }

    /**
     * Swaps in the new folder list by reference and triggers a rebind of the visible rows; the old
     * list is no longer read.
     */
    public void updateAdapter(List<BoFolder> folders) {
        this.groups = folders;

        notifyDataSetChanged();
    }

}
