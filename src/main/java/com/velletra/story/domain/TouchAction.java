package com.velletra.story.domain;

import java.util.Map;

/**
 * This is the base touch type, holding one image id. ListedTouchType holds a sequence instead. A
 * subclass TAG_NAME field hides the one here rather than overriding it, so TouchAction.TAG_NAME
 * stays "touch_t1".
 */
public class TouchAction {
    /**
     * The TAG name used inside a frame tag.
     */
    public static String TAG_NAME = "touch_t1";

    /**
     * The TAG name used inside a frame tag.
     */
    public static String TAG_NAME_LR = "touch_lr";

    /**
     * This enum helps leverage touch_action tag information. We are able to
     * tell what a touch_action does, whether it is a simple (hotspot) motion, or
     * a more complex one: the left/right swipe screen action.
     * 
     */
    public enum TouchActionType {
        LEFT_RIGHT, HOTSPOT
    }

    protected String charKey;
    protected Integer textId;
    protected Integer imageId;
    protected Integer hotspotConfigId;

    /**
     * Additional XML attributes for touch actions
     */
    private Map<String, String> params;
    /**
     * The TouchActionType the action exhibits. 
     */
    private TouchActionType touchActionType;

    public TouchAction(String charKey, Integer textId, Integer imageId, Integer hotspotConfigId, Map<String, String> params) {
        this.charKey = charKey;
        this.textId = textId;
        this.imageId = imageId;
        this.hotspotConfigId = hotspotConfigId;
        // Stored as given and may be null; the type check below allows for that.
        this.params = params;

        // HOTSPOT stays in place when params is null, when it has no "touch" key, or when the key
        // holds anything but "lr".
        this.touchActionType = TouchActionType.HOTSPOT;

        if (params != null) {
            if (params.get("touch") != null) {
                // The match is exact and case-sensitive: "lr" gives LEFT_RIGHT, while "LR" falls
                // back to HOTSPOT.
                touchActionType = params.get("touch").equals("lr") ? TouchActionType.LEFT_RIGHT : TouchActionType.HOTSPOT;
            }
        }

    }

    /**
     * @return The key of the character, if any.
     */
    public String getCharKey() {
        return charKey;
    }

    /**
     * @return The id of the hotspot configuration connected with this touch
     *         action.
     */
    public Integer getHotspotConfigId() {
        return hotspotConfigId;
    }

    /**
     * @return The image to be shown in the scene, and used for touch detection.
     */
    public Integer getImageId() {
        return imageId;
    }

    /**
     * @return The text id to be shown, if any.
     */
    public Integer getTextId() {
        return textId;
    }

    /**
     * @return The param map of the action. May contain simple keys such as
     *         "touch=lr/hotspot"
     */
    public Map<String, String> getParams() {
        return params;
    }

    /**
     * @see TouchActionType
     * @return The TouchActionType the action exhibits.
     */
    public TouchActionType getTouchActionType() {
        return touchActionType;
    }

    @Override
    public String toString() {
        return String.format("%s [char:%s, txt:%s, img:%s, hs:%s]", getClass().getSimpleName(), this.charKey, this.textId,
                this.imageId, this.hotspotConfigId);
    }
}
