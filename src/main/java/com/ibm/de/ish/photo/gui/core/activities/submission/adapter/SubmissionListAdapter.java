/*
 * Presents an expandable list in which each group is one BoSupportingDocument and each group has
 * exactly one child. getGroupView chooses a row layout from the document's content in the order
 * barcode, then photos, then note, inflates it on every call, stores its holder in a shared field,
 * and bindDocument fills that holder right away. The single child row holds a GridView whose
 * SubmissionGridAdapter is built from the document's photos, plus an add-page entry outside single
 * mode. Clicks on rows and thumbnails are forwarded to the note and photo callbacks or to delete
 * dialogs in SubmissionItemsActions, so setPhotoCallback and setNoteCallback must be called before
 * updateAdapter or any user interaction.
 */
package com.ibm.de.ish.photo.gui.core.activities.submission.adapter;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ibm.de.ish.photo.gui.core.AppResources;
import com.ibm.de.ish.photo.gui.core.activities.submission.INoteCallback;
import com.ibm.de.ish.photo.gui.core.activities.submission.IPhotoCallback;
import com.ibm.de.ish.photo.gui.core.activities.submission.actions.SubmissionItemsActions;
import com.ibm.de.ish.photo.gui.core.settings.AppConfig;
import com.ibm.de.ish.photo.gui.core.utils.expandableText.ExpandListener;
import com.ibm.de.ish.photo.gui.core.utils.expandableText.ExpandableTextHelper;
import com.ibm.de.ish.photo.sdk.model.Barcode;
import com.ibm.de.ish.photo.sdk.model.Note;
import com.ibm.de.ish.photo.sdk.model.Photo;
import com.ibm.de.ish.photo.sdk.network.bo.BoSupportingDocument;

import java.util.ArrayList;
import java.util.List;

public class SubmissionListAdapter extends BaseExpandableListAdapter {
    private Activity activity;
    private IPhotoCallback photoCallback;
    private INoteCallback noteCallback;
    private List<BoSupportingDocument> documents;
    private LayoutInflater inflater;
    /**
     * Holds the holder of the most recently inflated row of each kind; getGroupView overwrites it
     * and bindDocument reads it in the same call.
     */
    private BarcodeHolder barcodeHolder;
    private PhotoGroupHolder photoGroupHolder;
    private NoteHolder noteHolder;

    /**
     * Shared by all note rows and starting expanded; the expand listener records the user's choice
     * here and every later bind of a note reapplies it, so the state survives rebinding.
     */
    private boolean memoExpanded = true;

    public SubmissionListAdapter(Activity activity, List<BoSupportingDocument> documents) {
        this.activity = activity;
        this.documents = documents;
        inflater = LayoutInflater.from(activity);
    }

    /**
     * {@inheritDoc}
     */
    public Object getChild(int groupPosition, int childPosition) {
        // Returns the whole document, not a photo, since each group's single child shows that
        // document's photo grid.
        return documents.get(groupPosition);
    }

    /**
     * {@inheritDoc}
     */
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * {@inheritDoc}
     */
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View cell = convertView;
        // A group position equal to the list size binds nothing and returns convertView as given,
        // which may be null.
        if (groupPosition != documents.size()) {
            final BoSupportingDocument document = documents.get(groupPosition);
            ChildHolder holder;
            // A recycled cell without a tag is treated like a new one and replaced by a fresh
            // inflation.
            if ((cell == null) || (cell.getTag() == null)) {
                cell = inflater.inflate(AppResources.LayoutIds.submit_photo_group_row_child, null);
                holder = new ChildHolder();
                initChildHolder(cell, holder);
                cell.setTag(holder);
            } else {
                holder = (ChildHolder) cell.getTag();
            }
            bindChild(holder, document);
        }
        return cell;
    }

    /**
     * {@inheritDoc}
     */
    public int getChildrenCount(int groupPosition) {
        // Each document has exactly one child, the photo grid row.
        return 1;
    }

    /**
     * {@inheritDoc}
     */
    public Object getGroup(int groupPosition) {
        return documents.get(groupPosition);
    }

    /**
     * {@inheritDoc}
     */
    public int getGroupCount() {
        return documents.size();
    }

    /**
     * {@inheritDoc}
     */
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * {@inheritDoc}
     */
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View rowView = convertView;
        // convertView is never reused here; a new row and holder are inflated on each call, and if
        // the document has no barcode, no photos and no note, convertView is returned unchanged.
        final BoSupportingDocument document = documents.get(groupPosition);

        // The order sets priority: a document with a barcode is shown as a barcode row even when
        // it also has photos or a note.
        if (document.getBarcode() != null) {
            barcodeHolder = new BarcodeHolder();
            rowView = inflater.inflate(AppResources.LayoutIds.submit_barcode_row, parent, false);

            setupBarcodeRow(rowView, barcodeHolder);
        } else if ((document.getPhotos() != null) && (document.getPhotos().size() > 0)) {
            photoGroupHolder = new PhotoGroupHolder();
            rowView = inflater.inflate(AppResources.LayoutIds.submit_photo_group_row, parent, false);

            setupPhotoGroupRow(rowView, photoGroupHolder);
            // The arrow reflects the expanded state passed in by the list on this draw.
            setArrow(photoGroupHolder, isExpanded);
        } else if (document.getNote() != null) {
            noteHolder = new NoteHolder();
            rowView = inflater.inflate(AppResources.LayoutIds.submit_note_row, parent, false);

            setupNoteRow(rowView, noteHolder);
        }

        bindDocument(groupPosition, document);

        return rowView;
    }

    /**
     * Relies on the holder fields that getGroupView has just set and tests content in the same
     * order, so each document is bound into the row that was inflated for it.
     */
    private void bindDocument(int groupPosition, BoSupportingDocument document) {
        if (document != null) {
            if ((barcodeHolder != null) && (document.getBarcode() != null)) {
                bindBarcode(groupPosition, document.getBarcode());
            } else if ((photoGroupHolder != null) && (document.getPhotos() != null) && (document.getPhotos().size() > 0)) {
                bindPhotoGroup(groupPosition, document.getPhotos());
            } else if ((noteHolder != null) && (document.getNote() != null)) {
                bindNote(groupPosition, document.getNote());
            }
        }
    }

    private void bindPhotoGroup(int groupPosition, List<Photo> photos) {
        if ((photoGroupHolder != null) && (photos != null)) {
            // Row numbers are 1-based: group 0 shows "1.".
            photoGroupHolder.nrCrt.setText((groupPosition + 1) + ".");
            // Picks the plural string above one photo: 3 photos give the document_with text, then
            // 3, then the pages text; 1 photo uses the page text.
            if (photos.size() > 1) {
                photoGroupHolder.title.setText(activity.getString(AppResources.StringIds.document_with) + " " + photos.size()
                        + " " + activity.getString(AppResources.StringIds.pages));
            } else {
                photoGroupHolder.title.setText(activity.getString(AppResources.StringIds.document_with) + " " + photos.size()
                        + " " + activity.getString(AppResources.StringIds.page));
            }
        }
    }

    private void bindBarcode(int groupPosition, Barcode barcode) {
        if ((barcodeHolder != null) && (barcode != null)) {
            barcodeHolder.nrCrt.setText((groupPosition + 1) + ".");
            barcodeHolder.title.setText(activity.getString(AppResources.StringIds.document));

            // The subtitle shows only a non-null, non-empty invoice number and is removed from
            // layout otherwise.
            if ((barcode.getInvoiceNumber() != null) && (barcode.getInvoiceNumber().length() > 0)) {
                barcodeHolder.subTitle.setText(barcode.getInvoiceNumber());
                barcodeHolder.subTitle.setVisibility(View.VISIBLE);
            } else {
                barcodeHolder.subTitle.setVisibility(View.GONE);
            }
            // Both checkboxes are display-only and checked when the matching code is non-empty;
            // TextUtils.isEmpty treats null as empty.
            barcodeHolder.eaCheckBox.setEnabled(false);
            barcodeHolder.epCheckBox.setEnabled(false);
            if (!TextUtils.isEmpty(barcode.getEaCode())) {
                barcodeHolder.eaCheckBox.setChecked(true);
            } else {
                barcodeHolder.eaCheckBox.setChecked(false);
            }
            if (!TextUtils.isEmpty(barcode.getEpCode())) {
                barcodeHolder.epCheckBox.setChecked(true);
            } else {
                barcodeHolder.epCheckBox.setChecked(false);
            }
        }
    }

    private void bindNote(final int groupPosition, final Note note) {
        if ((noteHolder != null) && (note != null)) {
            // getMemo must return non-null here; an empty memo sets only the empty-message title
            // and leaves the memo view untouched.
            if (note.getMemo().isEmpty()) {
                noteHolder.titleView.setText(AppResources.StringIds.note_submission_empty_memo_row_message);
            } else {
                noteHolder.titleView.setText(AppResources.StringIds.note_submission_filled_memo_row_message);
                noteHolder.memoView.setText(note.getMemo());

                // A new helper is built on each bind; when the user toggles it, the listener
                // applies the state, stores it in the shared memoExpanded, and asks noteCallback
                // to scroll to the bottom.
                final ExpandableTextHelper expandableTextHelper = new ExpandableTextHelper(noteHolder.memoView, note.getMemo());
                expandableTextHelper.setExpandListener(new ExpandListener() {
                    public void onExpandChanged(boolean isExpanded) {
                        expandableTextHelper.setExpanded(isExpanded);

                        memoExpanded = isExpanded;
                        noteCallback.scrollToBottom();
                    }
                });
                // The shared state is applied before attach so the helper starts in the last state
                // the user chose.
                expandableTextHelper.setExpanded(memoExpanded);
                expandableTextHelper.attach();

                noteHolder.memoView.setVisibility(View.VISIBLE);
            }
            noteHolder.titleView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Looks up documents.get(groupPosition) at click time, so the click acts on
                    // whatever document sits at that index in the current list.
                    noteCallback.onNoteMemoClickAction(documents.get(groupPosition)
                            .getReferenceID(), documents.get(groupPosition).getNote().getMemo());
                }
            });
            noteHolder.memoView.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View v) {
                    SubmissionItemsActions.getInstance().deleteNoteMemoDialog(activity, noteCallback, activity.getString(AppResources.StringIds.remove_entry), documents.get(groupPosition));
                    // Returning false leaves the long-click event unconsumed.
                    return false;
                }
            });
        }
    }

    /**
     * {@inheritDoc}
     */
    public boolean hasStableIds() {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Copies the photos into a new list so the appended add entry never enters the document
     * itself; requires getPhotos to be non-null.
     */
    private List<Photo> buildPhotoList(BoSupportingDocument document) {
        List<Photo> photos = new ArrayList<Photo>();
        for (int i = 0; i < document.getPhotos().size(); i++) {
            photos.add(document.getPhotos().get(i));
        }

        if (!AppConfig.isSingleMode()) {
            // add plus entry in the end of grid view
            Photo scan = new Photo();
            // The add entry is marked by id -1 and the owning document's id, with a fixed icon as
            // its thumbnail; with 3 photos the grid gets 4 cells and index 3, being last, gets the
            // grid adapter's 90dp sizing.
            scan.setPhotoGroupID(document.getId());
            scan.setId(-1);
            scan.setThumbnail(BitmapFactory.decodeResource(activity.getResources(), AppResources.DrawableIds.icon_add_page_2));
            photos.add(scan);
        }
        return photos;
    }

    /**
     * {@inheritDoc}
     */
    public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);
    }

    /**
     * {@inheritDoc}
     */
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
    }

    private void setupBarcodeRow(View rowView, BarcodeHolder holder) {
        bindBarcodeViews(rowView, holder);

        rowView.setTag(holder);
    }

    private void initChildHolder(View rowView, ChildHolder holder) {
        if ((rowView != null) && (holder != null)) {
            holder.gridView = (GridView) rowView.findViewById(AppResources.ViewIds.gridView);
        }
    }

    private void setupPhotoGroupRow(View rowView, PhotoGroupHolder holder) {
        bindPhotoGroupViews(rowView, holder);

        rowView.setTag(holder);
    }

    private void setupNoteRow(View rowView, NoteHolder holder) {
        bindNoteViews(rowView, holder);

        rowView.setTag(holder);
    }

    private void bindChild(ChildHolder holder, final BoSupportingDocument document) {
        if ((holder != null) && (document != null)) {
            loadGridPhotos(holder, document);
            bindGridListeners(holder, document);
        }
    }

    private void bindGrid(ChildHolder holder, List<Photo> photos) {
        // A new grid adapter is built on every bind; only a non-empty list is attached to the grid
        // and shown.
        SubmissionGridAdapter adapter = new SubmissionGridAdapter(activity, photos);

        boolean showGrid = true;
        if ((photos != null) && (photos.size() > 0)) {
            holder.gridView.setAdapter(adapter);
        } else {
            if (adapter != null) {
                adapter.updateAdapter(photos);
            }
            // For a null or empty list the grid keeps whatever adapter it had and is hidden with
            // GONE.
            showGrid = false;
        }

        if (showGrid) {
            holder.gridView.setVisibility(View.VISIBLE);
        } else {
            holder.gridView.setVisibility(View.GONE);
        }
    }

    private void setArrow(PhotoGroupHolder holder, boolean isExpanded) {
        if (holder != null) {
            // Shows the down arrow while expanded and the disclosure icon while collapsed.
            if (isExpanded && (holder != null)) {
                holder.arrow.setImageResource(AppResources.DrawableIds.btn_arrow_down);
            } else {
                holder.arrow.setImageResource(AppResources.DrawableIds.table_disclosure);
            }
        }
    }

    private void bindBarcodeViews(View rowView, BarcodeHolder holder) {
        if ((holder != null) && (rowView != null)) {
            holder.nrCrt = (TextView) rowView.findViewById(AppResources.ViewIds.nr);
            holder.title = (TextView) rowView.findViewById(AppResources.ViewIds.title);
            holder.subTitle = (TextView) rowView.findViewById(AppResources.ViewIds.subtitle);
            holder.eaCheckBox = (CheckBox) rowView.findViewById(AppResources.ViewIds.ea_checkbox);
            holder.epCheckBox = (CheckBox) rowView.findViewById(AppResources.ViewIds.ep_checkbox);
            holder.submitScanRow = (LinearLayout) rowView.findViewById(AppResources.ViewIds.submit_scan_row);
        }
    }

    private void bindPhotoGroupViews(View rowView, PhotoGroupHolder holder) {
        if ((holder != null) && (rowView != null)) {
            holder.nrCrt = (TextView) rowView.findViewById(AppResources.ViewIds.nr);
            holder.title = (TextView) rowView.findViewById(AppResources.ViewIds.title);
            holder.submitFotoRow = (LinearLayout) rowView.findViewById(AppResources.ViewIds.submit_foto_row);
            holder.arrow = (ImageView) rowView.findViewById(AppResources.ViewIds.arrow);
        }
    }

    private void bindNoteViews(View rowView, NoteHolder holder) {
        if ((holder != null) && (rowView != null)) {
            holder.titleView = (TextView) rowView.findViewById(AppResources.ViewIds.text_submission_note_title);
            holder.memoView = (TextView) rowView.findViewById(AppResources.ViewIds.text_submission_note_memo);
        }
    }

    /**
     * A document with no photos yields an empty list, which makes bindGrid hide the grid;
     * otherwise the list from buildPhotoList is used.
     */
    private void loadGridPhotos(ChildHolder holder, BoSupportingDocument document) {
        List<Photo> photos = new ArrayList<Photo>();
        if ((document.getPhotos() != null) && (document.getPhotos().size() > 0)) {
            photos = buildPhotoList(document);
        } else if (photos != null) {
            photos.clear();
        }
        bindGrid(holder, photos);
    }

    /**
     * Asks for a new photo only when the document already has at least one photo.
     */
    private void notifyNewPhoto(BoSupportingDocument document) {
        if ((photoCallback != null) && (document != null) && (document.getPhotos() != null) && (document.getPhotos().size() > 0)) {
            photoCallback.onNewPhotoAction(document.getReferenceID());
        }
    }

    private void bindGridListeners(ChildHolder holder, final BoSupportingDocument document) {
        if (holder != null) {
            holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A position equal to the photo count is the add entry that buildPhotoList
                    // appends last: with 3 photos, tapping index 3 requests a new photo and
                    // indexes 0 to 2 report that photo's index. In single mode there is no add
                    // entry, so taps only reach photo indexes.
                    if (position == document.getPhotos().size()) {
                        notifyNewPhoto(document);
                    } else if ((photoCallback != null) && (document.getPhotos() != null) && (document.getPhotos().size() > 0)) {
                        photoCallback.onPhotoClickAction(document.getReferenceID(), position);
                    }
                }
            });

            holder.gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    // Long-clicking a thumbnail opens a delete dialog with that photo and this
                    // adapter; long-clicking the add entry does nothing, yet the event is consumed
                    // either way.
                    if (position != document.getPhotos().size()) {
                        // long click on the photo thumb
                        SubmissionItemsActions.getInstance().deletePhotoThumbDialog(activity, photoCallback, activity.getString(AppResources.StringIds.remove_entry), document.getPhotos().get(position), SubmissionListAdapter.this);
                    }
                    return true;
                }
            });
        }
    }

    public void setNoteCallback(INoteCallback noteCallback) {
        this.noteCallback = noteCallback;
    }

    public void setPhotoCallback(IPhotoCallback photoCallback) {
        this.photoCallback = photoCallback;
    }

    /**
     * Swaps the list, notifies the list view, and then tells photoCallback about the new list so
     * it can update button visibility; photoCallback must already be set.
     */
    public void updateAdapter(List<BoSupportingDocument> documents) {
        this.documents = documents;
        this.notifyDataSetChanged();

        this.photoCallback.updateButtonsVisibility(documents);
    }

    /**
     * View references for a barcode row, filled by bindBarcodeViews and stored as that row's tag.
     */
    public class BarcodeHolder {
        public TextView title;
        public TextView subTitle;
        public TextView nrCrt;
        public CheckBox eaCheckBox;
        public CheckBox epCheckBox;
        public LinearLayout submitScanRow;
    }

    /**
     * View references for a photo group row, including the arrow that shows the expanded state.
     */
    public class PhotoGroupHolder {
        public TextView title;
        public TextView nrCrt;
        public LinearLayout submitFotoRow;
        public ImageView arrow;
    }

    /**
     * View references for a note row: the clickable title and the memo text that can be expanded.
     */
    private class NoteHolder {
        private TextView titleView;
        private TextView memoView;
    }

    /**
     * Cached GridView of a child row, stored as the cell tag so a recycled cell is rebound without
     * a new lookup.
     */
    public class ChildHolder {
        public GridView gridView;
    }
}
