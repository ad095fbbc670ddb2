/*
 * Holds one segment record: a group ID, a sequence number, a last-segment flag, a string payload,
 * a topic and a numeric id. SerializedName ties four fields to JSON names, with the flag read from
 * lastSegment, while id and topic carry no annotation. The class is a plain holder and makes no
 * checks on the values it is given.
 */
package ish.de.ibm.com.bluepostboxsdk.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Segment implements Serializable
{
    private int id;
    @SerializedName("groupID")
    private String groupID;
    @SerializedName("segmentSequence")
    private int segmentSequence;
    /**
     * The JSON name is lastSegment, while the field and its accessors use isLastSegment.
     */
    @SerializedName("lastSegment")
    private boolean isLastSegment;
    @SerializedName("segmentData")
    private String segmentData;
    private String topic;
    
    /**
     * Leaves every field at its default: null strings, 0 numbers and false.
     */
    public Segment()
    {
    }
    
    public Segment(int id, String groupID, int segmentSequence, boolean isLastSegment, String segmentData, String topic)
    {
        this.id = id;
        this.groupID = groupID;
        this.segmentSequence = segmentSequence;
        this.isLastSegment = isLastSegment;
        this.segmentData = segmentData;
        this.topic = topic;
    }
    
    /**
     * Same as the six-argument form but without id, which stays 0 until setId is called.
     */
    public Segment(String groupID, int segmentSequence, boolean isLastSegment, String segmentData, String topic)
    {
        this.groupID = groupID;
        this.segmentSequence = segmentSequence;
        this.isLastSegment = isLastSegment;
        this.segmentData = segmentData;
        this.topic = topic;
    }
    
    public String getGroupID()
    {
        return groupID;
    }
    
    public int getId()
    {
        return id;
    }
    
    public String getSegmentData()
    {
        return segmentData;
    }
    
    public int getSegmentSequence()
    {
        return segmentSequence;
    }
    
    public String getTopic()
    {
        return topic;
    }
    
    public boolean isLastSegment()
    {
        return isLastSegment;
    }
    
    public void setGroupID(String groupID)
    {
        this.groupID = groupID;
    }
    
    public void setId(int id)
    {
        this.id = id;
    }
    
    public void setIsLastSegment(boolean isLastSegment)
    {
        this.isLastSegment = isLastSegment;
    }
    
    public void setSegmentData(String segmentData)
    {
        this.segmentData = segmentData;
    }
    
    public void setSegmentSequence(int segmentSequence)
    {
        this.segmentSequence = segmentSequence;
    }
    
    public void setTopic(String topic)
    {
        this.topic = topic;
    }
}
