package com.velletra.story.domain;

import java.util.List;
import java.util.Map;

public class ListedTouchType extends TouchAction {
    /**
     * The TAG name used inside a frame tag.
     */
    public static String TAG_NAME = "touch_t2";
    
    private List<Integer> imageSequence;
    
    public ListedTouchType(String charKey, Integer textId, List<Integer> imageSequence, 
            Integer hotspotConfigId, Map<String, String> params) {
        // The single image id is always null for this type, so getImageId returns null. The images
        // come from imageSequence instead.
        super(charKey, textId, null, hotspotConfigId, params);
        this.imageSequence = imageSequence;
    }
    
    /**
     * @return The sequence of image ids to be displayed in order when switching to
     * this animation.
     */
    public List<Integer> getImageSequence() {
        return imageSequence;
    }
    
    @Override
    public String toString() {
        return String.format("%s [char:%s, txt:%s, img:%s, hs:%s]", getClass().getSimpleName(), this.charKey, this.textId, this.imageSequence, this.hotspotConfigId);
    }
}
