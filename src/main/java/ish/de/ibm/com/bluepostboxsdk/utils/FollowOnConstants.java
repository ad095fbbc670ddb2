package ish.de.ibm.com.bluepostboxsdk.utils;

public class FollowOnConstants {
    /**
     * Part of the additional info keys that carry the tags of a follow-on.
     */
    public static final String TAGS = "BP_FOLLOW_ON_TAGS";
}
