package com.ibm.de.ish.photo.gui.core.activities.submission.model;

/**
 * Holds one scan row for the expandable list; all fields are mutable and stored without checks.
 */
public class SubmittedScanModel {
    private String title;
    private int epPic;
    private int eaPic;
    private String subTitle;

    /**
     * Constructs a submitted Scan model which is needed for the expandable list to show every scan.
     *
     * @param title    title of the Scan
     * @param subTitle subTitle is the Name of the scan
     * @param eaPic    represents the number of Photos needed to complete this submission [in/ex]
     * @param epPic    represents the required photos for this Submission
     */
    public SubmittedScanModel(String title, String subTitle, int eaPic, int epPic) {
        this.title = title;
        this.subTitle = subTitle;
        this.eaPic = eaPic;
        this.epPic = epPic;
    }

    public int getEaPic() {
        return this.eaPic;
    }

    public int getEpPic() {
        return this.epPic;
    }

    public String getSubTitle() {
        return this.subTitle;
    }

    public String getTitle() {
        return this.title;
    }

    public void setEaPic(int eaPic) {
        this.eaPic = eaPic;
    }

    public void setEpPic(int epPic) {
        this.epPic = epPic;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
