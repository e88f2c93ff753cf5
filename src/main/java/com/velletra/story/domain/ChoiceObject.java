package com.velletra.story.domain;

/**
 * Reflects a possible choice from the story.
 *
 */
public class ChoiceObject {
    
    /**
     * The XML tag name.
     */
    public static final String TAG_NAME = "choice";
    
    private Integer textId;
    /**
     * Either id may be null and is stored unchecked. SceneObject.getFrameObject returns null for a
     * nextFrameId that no frame in the scene holds.
     */
    private Integer nextFrameId;
    
    /**
     * Constructor.
     * @param textId The id of the text describing the choice.
     * @param nextFrameId The frame to continue with in this timeline.
     */
    public ChoiceObject(Integer textId, Integer nextFrameId) {
        this.textId = textId;
        this.nextFrameId = nextFrameId;
    }
    
    /**
     * @return The frame id following this choice.
     */
    public Integer getNextFrameId() {
        return nextFrameId;
    }
    
    /**
     * @return The id of the text describing the choice.
     */
    public Integer getTextId() {
        return textId;
    }

    @Override
    public String toString() {
        return String.format("%s [txt:%s, next:%s]", getClass().getSimpleName(), this.textId, this.nextFrameId);
    }    
}
