package com.ibm.de.ish.photo.gui.core.fragments.submission;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ibm.de.ish.photo.gui.core.AppResources;
import com.ibm.de.ish.photo.gui.core.activities.details.messages.news.NewsMessagesActv;
import com.ibm.de.ish.photo.gui.core.error.ErrorHandler;
import com.ibm.de.ish.photo.gui.core.fragments.submission.views.BarCodeFragmentViews;
import com.ibm.de.ish.photo.gui.core.password.PasswordPolicy;
import com.ibm.de.ish.photo.gui.core.utils.DateFormatUtils;
import com.ibm.de.ish.photo.gui.core.utils.ResourceStrings;
import com.ibm.de.ish.photo.sdk.PhotoSDK;
import com.ibm.de.ish.photo.sdk.callbacks.Response;
import com.ibm.de.ish.photo.sdk.callbacks.UnreadMessagesCallback;
import com.ibm.de.ish.photo.sdk.error.PhotoSdkException;
import com.ibm.de.ish.photo.sdk.model.KeyValue;
import com.ibm.de.ish.photo.sdk.network.bo.BoMetaInfo;
import com.ibm.de.ish.photo.sdk.network.bo.BoSupportingDocument;
import com.ibm.de.ish.photo.sdk.utils.StrUtils;

import java.text.DecimalFormat;
import java.util.List;

public class MetadataFragment extends Fragment {

    private Activity activity;
    private ViewGroup rootView;
    private BoSupportingDocument supportingDocument;
    private List<BoMetaInfo> supportMetaInfos;
    private List<BoMetaInfo> objectMetaInfos;
    private List<KeyValue> keyValues;
    private int submissionId;
    private int requestType;
    private BarCodeFragmentViews views;
    private DecimalFormat amountFormat;

    public MetadataFragment() {
    }

    public MetadataFragment(BoSupportingDocument supportingDocument, List<BoMetaInfo> supportMetaInfos, List<BoMetaInfo> objectMetaInfos, List<KeyValue> keyValues, int submissionId, int requestType) {
        this.supportingDocument = supportingDocument;
        this.supportMetaInfos = supportMetaInfos;
        this.objectMetaInfos = objectMetaInfos;
        this.submissionId = submissionId;
        this.keyValues = keyValues;
        this.requestType = requestType;
    }

    private void initViews() {
        views = new BarCodeFragmentViews(activity, rootView);
        views.initItems();

        amountFormat = new DecimalFormat("0.00");
    }

    private void fillKeyValues() {
        if(keyValues == null || keyValues.isEmpty()) {
            return;
        }

        views.getContainerKeyValues().setVisibility(View.VISIBLE);

        if(requestType == 210 || requestType == 200) {
            views.getTitleKeyValues().setText(getString(AppResources.StringIds.change_address_beleg_title));
        }
        else if(requestType == 220) {
            views.getTitleKeyValues().setText(getString(AppResources.StringIds.phone_call_request_beleg_title));
        }


        for(KeyValue keyValue : keyValues) {
            if(keyValue == null || StrUtils.isNullOrEmpty(keyValue.getKey())) {
                continue;
            }

            View metadataRow = activity.getLayoutInflater().inflate(AppResources.LayoutIds.metadata_item_row, null);
            TextView tvKey = (TextView) metadataRow.findViewById(AppResources.ViewIds.key);
            TextView tvValue = (TextView) metadataRow.findViewById(AppResources.ViewIds.value);

            tvKey.setText(ResourceStrings.getInstance(activity).getStringByName(keyValue.getKey()));
            tvValue.setText(keyValue.getValue());

            if(keyValue.getKey().equals("startTS")){
                tvValue.setText(DateFormatUtils.getInstance().reformatDate(keyValue.getValue(), "yyyy-MM-dd'T'HH:mmZ", "dd.MM.yy HH:mm"));
            }
            if(keyValue.getKey().equals("endTS")){
                tvValue.setText(DateFormatUtils.getInstance().reformatDate(keyValue.getValue(), "yyyy-MM-dd'T'HH:mmZ", "dd.MM.yy HH:mm"));
            }

            views.getContainerKeyValuesContent().addView(metadataRow);
        }
    }

    private void fillMetadata() {
        if(supportMetaInfos != null && !supportMetaInfos.isEmpty()) {
            views.getContainerSupport().setVisibility(View.VISIBLE);

            views.getContainerSupportMedatatada().removeAllViews();

            for(BoMetaInfo metaInfo : supportMetaInfos) {
                View metadataRow = activity.getLayoutInflater().inflate(AppResources.LayoutIds.metadata_item_row, null);
                TextView tvKey = (TextView) metadataRow.findViewById(AppResources.ViewIds.key);
                TextView tvValue = (TextView) metadataRow.findViewById(AppResources.ViewIds.value);

                tvKey.setText(metaInfo.getDescription());

                if(metaInfo.isTextType()) {
                    tvValue.setText(metaInfo.getValue());
                }
                else if(metaInfo.isNumberType()) {
                    tvValue.setText(metaInfo.getValue());
                }
                else if(metaInfo.isDateType()) {
                    tvValue.setText(DateFormatUtils.getInstance().reformatDate(metaInfo.getValue(), "yyy-MM-dd", "dd.MM.yyyy"));
                }
                else if(metaInfo.isAmountType()) {
                    double amount = Double.parseDouble(metaInfo.getValue());

                    String money = amountFormat.format(amount) + " €";
                    money = money.replace(".", ",");

                    tvValue.setText(money);
                }
                else {
                    tvValue.setText(metaInfo.getValue());
                }

                views.getContainerSupportMedatatada().addView(metadataRow);
            }
        }
        else {
            views.getContainerSupport().setVisibility(View.GONE);
        }

        if(objectMetaInfos != null && !objectMetaInfos.isEmpty()) {
            views.getContainerObject().setVisibility(View.VISIBLE);

            views.getContainerObjectMetadata().removeAllViews();

            for(BoMetaInfo metaInfo : objectMetaInfos) {
                View metadataRow = activity.getLayoutInflater().inflate(AppResources.LayoutIds.metadata_item_row, null);
                TextView tvKey = (TextView) metadataRow.findViewById(AppResources.ViewIds.key);
                TextView tvValue = (TextView) metadataRow.findViewById(AppResources.ViewIds.value);

                tvKey.setText(metaInfo.getDescription());

                if(metaInfo.isTextType()) {
                    tvValue.setText(metaInfo.getValue());
                }
                else if(metaInfo.isNumberType()) {
                    tvValue.setText(metaInfo.getValue());
                }
                else if(metaInfo.isDateType()) {
                    tvValue.setText(DateFormatUtils.getInstance().reformatDate(metaInfo.getValue(), "yyy-MM-dd", "dd.MM.yyyy"));
                }
                else if(metaInfo.isAmountType()) {
                    double amount = Double.parseDouble(metaInfo.getValue());

                    String money = amountFormat.format(amount) + " €";
                    money = money.replace(".", ",");

                    tvValue.setText(money);
                }
                else {
                    tvValue.setText(metaInfo.getValue());
                }

                views.getContainerObjectMetadata().addView(metadataRow);
            }
        }
        else {
            views.getContainerObject().setVisibility(View.GONE);
        }
    }

    private void fillNote() {
        if(supportingDocument.getNote() != null) {
            views.getNoteMemo().setText(supportingDocument.getNote().getMemo());
        }
    }

    private void updateDataVisibility() {
        if(supportingDocument.getNote() != null) {
            views.getNoteMemo().setVisibility(View.VISIBLE);
            views.getContainerNoData().setVisibility(View.GONE);
        }
        else if((supportMetaInfos != null && !supportMetaInfos.isEmpty()) || (objectMetaInfos != null && !objectMetaInfos.isEmpty()) || (keyValues != null && !keyValues.isEmpty())) {
            views.getContainerData().setVisibility(View.VISIBLE);
            views.getContainerNoData().setVisibility(View.GONE);
        }
        else {
            views.getContainerData().setVisibility(View.GONE);
            views.getContainerNoData().setVisibility(View.VISIBLE);
        }
    }

    private void loadUnreadMessages() {
        if(supportingDocument != null) {
            PhotoSDK.getInstance().areUnreadMessagesForSupportingDocumentItem(submissionId, supportingDocument.getReferenceID(), new UnreadMessagesCallback() {
                @Override
                public void onFailure(PhotoSdkException e) {
                    ErrorHandler.getInstance().handleSdkException(activity, e);
                }

                @Override
                public void onSuccess(Response<Boolean> result) {
                    if(result != null && result.getBody() != null && result.getBody()) {
                        views.getMessageIndicator().setVisibility(View.VISIBLE);
                    }
                    else {
                        views.getMessageIndicator().setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    private void setupNewsButton() {
        views.getNewsBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openNews();
            }
        });
    }

    private void openNews() {
        Intent intent = new Intent(activity, NewsMessagesActv.class);
        intent.putExtra("EXTRA_SUPPORTING_DOC_REFERENCE_ID", supportingDocument.getReferenceID());
        intent.putExtra("EXTRA_SUBMISSION_ID", submissionId);
        intent.putExtra("EXTRA_IS_DOCUMENT_MESSAGE", true);
        startActivity(intent);
        activity.overridePendingTransition(0, AppResources.AnimIds.activity_slide_left);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if(activity != null && isAdded() && supportingDocument != null) {
            fillMetadata();

            fillKeyValues();

            fillNote();
            updateDataVisibility();

            setupNewsButton();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(AppResources.LayoutIds.metadata_fragment, container, false);

        initViews();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();

        if(!PasswordPolicy.getInstance().passwordRequired) {
            loadUnreadMessages();
        }
    }
}
